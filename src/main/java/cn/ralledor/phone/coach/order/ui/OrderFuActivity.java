/*
 * Base for the order list screen; subclasses supply loadOrders, and every message given to setMsg
 * reaches onLoginStateChanged after the base handling.
 */
package cn.ralledor.phone.coach.order.ui;

import cn.ralledor.phone.app.ui.BaseActivity;

/**
 * 订单列表的宿主界面：两个OrderFragment（全部/待点评）通过{@link #loadOrders(int, String)}请求订单，
 * 登录界面登录后通过setMsg(user, 50|51)通知{@link #onLoginStateChanged(Object, int)}
 */
public abstract class OrderFuActivity extends BaseActivity {

	/**
	 * 加载订单列表
	 * 
	 * @param pageNo
	 *            页码
	 * @param type
	 *            "0" 全部订单, "1" 待点评订单
	 */
	public abstract void loadOrders(int pageNo, String type);

	/**
	 * 登录状态改变的回调
	 */
	public void onLoginStateChanged(Object result, int code) {
	}

	@Override
	public void setMsg(Object msg, int messageType) {
		super.setMsg(msg, messageType);
		// Called for every message type, so overrides must check the code themselves.
		onLoginStateChanged(msg, messageType);
	}
}
