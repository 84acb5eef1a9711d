package cn.ralledor.phone.user.server;

import cn.ralledor.phone.app.util.TextMessageHandler;

/**
 * 注册、激活请求结果回到界面的Handler：1 开始加载，2 结束加载（由{@link TextMessageHandler}处理）
 */
public abstract class UiHandler extends TextMessageHandler {

}
