/*
 * Serializable holder of shared content: title, text and link, plus an activity name that can be
 * set but has no getter here.
 */
package cn.ralledor.phone.coach.festicity.bean;

/**
 * 分享内容
 */
public class ShareBean implements java.io.Serializable {
	private String title;
	private String content;
	private String shareurl;
	private String activename;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public void setActivename(String activename) {
		this.activename = activename;
	}
}
