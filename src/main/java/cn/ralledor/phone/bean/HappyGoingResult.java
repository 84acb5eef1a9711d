/*
 * A plain data holder for one hot-line entry: HotLineRepository fills a list of these from the
 * JSON array returned by the hot-line request, and that list reaches the caller's Handler as the
 * message object. Gson sets the public fields by matching JSON keys to field names, so a renamed
 * field is silently left null. Every value, including the price and the date, stays a string.
 */
package cn.ralledor.phone.bean;

import java.io.Serializable;

public class HappyGoingResult implements Serializable{
	/**
	 * Fixed, so adding or removing fields does not by itself make earlier serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	public String businesscode;//业务编号
	public String businessname;//业务名称
	public String startcode;//出发城市
	public String reachcode;//到达城市
	public String departtype;//班次类型
	public String routenamealias;//线路别名
	public String citycode;//热线城市编号
	public String departdate;//发车日期
	public String stationcode;//热线站点
	public String showstartname;//显示出发地名称
	public String showendname;//显示到达地名称
	/**
	 * Kept as text exactly as received; code that sorts or compares prices must parse it and
	 * handle a null or non-numeric value.
	 */
	public String minprice;//最小票价

	public String getBusinesscode() {
		return businesscode;
	}

	public String getBusinessname() {
		return businessname;
	}

	public void setBusinessname(String businessname) {
		this.businessname = businessname;
	}

	public void setBusinesscode(String businesscode) {
		this.businesscode = businesscode;
	}

	public String getStartcode() {
		return startcode;
	}
	public void setStartcode(String startcode) {
		this.startcode = startcode;
	}
	public String getReachcode() {
		return reachcode;
	}
	public void setReachcode(String reachcode) {
		this.reachcode = reachcode;
	}
	public String getDeparttype() {
		return departtype;
	}
	public void setDeparttype(String departtype) {
		this.departtype = departtype;
	}
	public String getRoutenamealias() {
		return routenamealias;
	}
	public void setRoutenamealias(String routenamealias) {
		this.routenamealias = routenamealias;
	}
	public String getCitycode() {
		return citycode;
	}
	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}
	public String getDepartdate() {
		return departdate;
	}
	public void setDepartdate(String departdate) {
		this.departdate = departdate;
	}
	public String getStationcode() {
		return stationcode;
	}
	public void setStationcode(String stationcode) {
		this.stationcode = stationcode;
	}
	public String getShowstartname() {
		return showstartname;
	}
	public void setShowstartname(String showstartname) {
		this.showstartname = showstartname;
	}
	public String getShowendname() {
		return showendname;
	}
	public void setShowendname(String showendname) {
		this.showendname = showendname;
	}
	public String getMinprice() {
		return minprice;
	}
	public void setMinprice(String minprice) {
		this.minprice = minprice;
	}
}
