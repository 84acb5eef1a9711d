package cn.ralledor.phone.coach.help.bean;

/**
 * 公告，也保存在数据库表中
 */
public class NoticeBean {
	private String title;
	private String url;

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
}
