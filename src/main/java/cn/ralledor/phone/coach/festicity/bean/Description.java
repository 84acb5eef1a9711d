/*
 * Mutable holder of the strings that describe a banner or activity popup, each field with a plain
 * getter and setter and no checks.
 */
package cn.ralledor.phone.coach.festicity.bean;

/**
 * 轮播图、活动弹出框的描述信息
 */
public class Description {
	private String image;
	private String title;
	private String url;
	private String des;
	/**
	 * show and shareShow are strings, not booleans; this class does not interpret their values.
	 */
	private String show;
	private String sharetitle;
	private String shareShow;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getSharetitle() {
		return sharetitle;
	}

	public void setSharetitle(String sharetitle) {
		this.sharetitle = sharetitle;
	}

	public String getShareShow() {
		return shareShow;
	}

	public void setShareShow(String shareShow) {
		this.shareShow = shareShow;
	}
}
