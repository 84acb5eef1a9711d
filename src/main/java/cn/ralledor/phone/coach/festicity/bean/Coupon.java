/*
 * Read-only coupon record: every field has a getter and none has a setter, so nothing in this
 * class changes a coupon once it is filled. The id is a long, while the amount and both status
 * codes are ints.
 */
package cn.ralledor.phone.coach.festicity.bean;

/**
 * 优惠券（红包）：金额、来源、领取与到期时间、是否过期（0 未过期）、状态（0 可用）
 */
public class Coupon {
	private long couponid;
	private int couponamount;
	private String awardmodel;
	private String createtime;
	private String validtime;
	private int isouttime;
	private int status;

	public long getCouponid() {
		return couponid;
	}

	public int getCouponamount() {
		return couponamount;
	}

	public String getAwardmodel() {
		return awardmodel;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getValidtime() {
		return validtime;
	}

	public int getIsouttime() {
		return isouttime;
	}

	public int getStatus() {
		return status;
	}
}
