/*
 * Holds one pushed message: its text, title, push, detail and delete times and an int first, plus
 * a public SlideView field that callers set directly.
 */
package cn.ralledor.phone.app.bean;

import cn.ralledor.phone.app.view.SlideView;

public class PushMessage {
	/**
	 * Public and without accessors, and not included in toString.
	 */
	public SlideView slideView;
	private String pushMsg;

	private String title;

	private String pushTime;

	private String detailTime, deleteTime;

	private int first;

	public String getDeleteTime() {
		return deleteTime;
	}

	public String getDetailTime() {
		return detailTime;
	}

	public int getFirst() {
		return first;
	}

	public String getPushMsg() {
		return pushMsg;
	}

	public String getPushTime() {
		return pushTime;
	}

	public String getTitle() {
		return title;
	}

	public void setDeleteTime(String deleteTime) {
		this.deleteTime = deleteTime;
	}

	public void setDetailTime(String detailTime) {
		this.detailTime = detailTime;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public void setPushMsg(String pushMsg) {
		this.pushMsg = pushMsg;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Prints only the message text and push time, e.g. PushMessage [pushMsg=Hello, pushTime=null]
	 * when no time was set; the title and the other times are left out.
	 */
	@Override
	public String toString() {
		return "PushMessage [pushMsg=" + pushMsg + ", pushTime=" + pushTime
				+ "]";
	}
}
