package cn.ralledor.phone.app.bean;

/**
 * 首页控件显示配置
 */
public class HomeControlShowResult {
}
