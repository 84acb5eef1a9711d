/*
 * Member record made of plain string fields, each with a getter and setter that neither checks nor
 * converts values; even coded values such as sex stay text.
 */
package cn.ralledor.phone.user.bean;

/**
 * 会员（登录用户）信息，按字段保存在PreferencesStore中（字段名即保存的键）
 */
public class VipUser {
	private String userid;// 会员ID
	private String username;// 登录账号（手机号、邮箱或第三方昵称）
	private String email;// 邮箱
	private String phonenum;// 绑定手机号
	/**
	 * "2" and "-1" both mean not given, so a check for an unset sex must accept either, as well as
	 * null.
	 */
	private String sex;// 性别：0女，1男，2或-1不填写
	private String usernickname;// 昵称
	private String cardtype;// 证件类型
	private String realname;// 真实姓名
	private String idnum;// 证件号码
	private String clienttoken;// 会话令牌
	private String activecheck;// 激活校验

	/**
	 * Public no-argument constructor; every field starts null until set.
	 */
	public VipUser() {
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUsernickname() {
		return usernickname;
	}

	public void setUsernickname(String usernickname) {
		this.usernickname = usernickname;
	}

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getIdnum() {
		return idnum;
	}

	public void setIdnum(String idnum) {
		this.idnum = idnum;
	}

	public String getClienttoken() {
		return clienttoken;
	}

	public void setClienttoken(String clienttoken) {
		this.clienttoken = clienttoken;
	}

	public String getActivecheck() {
		return activecheck;
	}

	public void setActivecheck(String activecheck) {
		this.activecheck = activecheck;
	}
}
