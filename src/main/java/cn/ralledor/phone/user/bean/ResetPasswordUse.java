/*
 * Mutable account record found by user name during password reset, with a public no-argument
 * constructor and a getter and setter per field.
 */
package cn.ralledor.phone.user.bean;

/**
 * 忘记密码时按用户名查到的账号：用户ID、是否已激活、绑定的手机号
 */
public class ResetPasswordUse {
	private String userId;
	/**
	 * A primitive, so it reads false until set.
	 */
	private boolean active;
	private String phoneNum;

	public ResetPasswordUse() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
