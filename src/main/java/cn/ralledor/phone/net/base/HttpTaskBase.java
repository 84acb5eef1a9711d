package cn.ralledor.phone.net.base;

import cn.ralledor.phone.net.BaseNetTask;

/**
 * 网络请求任务的抽象基类
 */
public abstract class HttpTaskBase extends BaseNetTask {

}
