package cn.ralledor.phone.user.bean;

/**
 * 会员（登录用户）信息，按字段保存在PreferencesStore中
 */
public class VipUser {
	private String userid;
	private String clienttoken;
	private String sex;

	public VipUser() {
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getClienttoken() {
		return clienttoken;
	}

	public void setClienttoken(String clienttoken) {
		this.clienttoken = clienttoken;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
