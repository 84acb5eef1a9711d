/*
 * Holds the update details from a version check as plain strings with getters and setters:
 * version, download url, description, name and an important-tip text. Every field stays null until
 * it is set.
 */
package cn.ralledor.phone.app.bean;

/**
 * 版本升级信息
 */
public class UpdataInfo {
	private String version;
	private String url;
	private String description;
	private String name;
	private String importanttip;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImportanttip() {
		return importanttip;
	}

	public void setImportanttip(String importanttip) {
		this.importanttip = importanttip;
	}
}
