/*
 * Notice record whose identity is its id alone. equals and hashCode ignore every other field,
 * including the local read flag. A stored notice therefore matches a freshly fetched one with the
 * same id, even if its title or read state differs.
 */
package cn.ralledor.phone.coach.help.bean;

/**
 * 公告，也保存在数据库表中（已读的公告）
 */
public class NoticeBean {
	private String id;
	private String title;
	private String url;
	private String overview;
	private String updatetime;
	// 是否已读，只在本地使用：1 已读，0 未读
	private int hasRead;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getOverview() {
		return overview;
	}

	public void setOverview(String overview) {
		this.overview = overview;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getHasRead() {
		return hasRead;
	}

	public void setHasRead(int hasRead) {
		this.hasRead = hasRead;
	}

	/**
	 * 同一条公告：服务器的公告编号相同（数据库中读出的和新取到的比较）
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NoticeBean)) {
			return false;
		}
		String otherId = ((NoticeBean) o).id;
		// Two notices with null ids count as equal, matching hashCode's 0 for a null id.
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
