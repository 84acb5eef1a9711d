/*
 * Read-only result of a phone binding check holding three flags; the fixed serialVersionUID keeps
 * serialized copies readable while the fields stay the same.
 */
package cn.ralledor.phone.user.bean;

import java.io.Serializable;

/**
 * 绑定手机校验结果（user/checkphoneverifycode的返回）：活动是否开启、是否抽中、是否已领到优惠券
 */
public class JihuoResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean isopen;
	private boolean lottery;
	private boolean gotcoupon;

	public boolean isIsopen() {
		return isopen;
	}

	public boolean isLottery() {
		return lottery;
	}

	public boolean isGotcoupon() {
		return gotcoupon;
	}
}
