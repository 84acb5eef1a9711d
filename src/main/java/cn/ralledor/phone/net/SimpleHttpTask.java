package cn.ralledor.phone.net;

/**
 * 网络请求任务的抽象基类
 */
public abstract class SimpleHttpTask extends BaseNetTask {

}
