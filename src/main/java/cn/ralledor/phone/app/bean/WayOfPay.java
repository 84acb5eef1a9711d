/*
 * Read-only payment gateway record. It has only getters, so its fields change only through
 * serialization or reflection.
 */
package cn.ralledor.phone.app.bean;

import java.io.Serializable;

/**
 * 支付方式（ticket/createPhoneGetways/0 的返回）：网关id、名称、支付类型（1 支付宝，2/5 银联，6 微信，
 * 9 京东，10 翼支付）、提示文字颜色与活动提示
 */
public class WayOfPay implements Serializable {
	/**
	 * Serializable matches sender and receiver by this fixed id.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private int paytradename;
	private String getwaycolor;
	private String getwaydecription;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPaytradename() {
		return paytradename;
	}

	public String getGetwaycolor() {
		return getwaycolor;
	}

	public String getGetwaydecription() {
		return getwaydecription;
	}
}
