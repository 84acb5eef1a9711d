/*
 * Groups a name, city, province and id with a list of strings, and is serializable so it can be
 * passed as one object.
 */
package cn.ralledor.jxphone.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OpenTraffic implements Serializable {
	private static final long serialVersionUID = 1L;
	private String busname;
	private String cityname;
	private String id;
	/**
	 * The setter stores the caller's list itself, so later changes to that list show through
	 * getOpenshiinfo.
	 */
	private ArrayList<String> openshiinfo;
	private String province;

	public String getBusname() {
		return busname;
	}

	public String getCityname() {
		return cityname;
	}

	public String getId() {
		return id;
	}

	public ArrayList<String> getOpenshiinfo() {
		return openshiinfo;
	}

	public String getProvince() {
		return province;
	}

	public void setBusname(String busname) {
		this.busname = busname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOpenshiinfo(ArrayList<String> openshiinfo) {
		this.openshiinfo = openshiinfo;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
