/*
 * Serializable record of one sold ticket, covering bus and seat data, passenger contact details,
 * notification flags, state values and money amounts, all exposed through plain getters and
 * setters. The only derived value is showETicket, which is true only when toiseticket holds the
 * string "1". No setter validates or converts its input, and no rule ties one field to another.
 */
package cn.ralledor.phone.coach.ticket.bean;

import java.io.Serializable;

public class Ticket implements Serializable {

	/**
	 * The fixed serialVersionUID lets a serialized Ticket be read back after compatible field
	 * changes. Changing the value makes earlier serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String scheduletype;
	private String id;// 票编号
	private String busno;// 车牌
	private String bustype;// 车辆类型
	/**
	 * seatno is a Short, so it stays null until set, and unboxing an unset value into a short
	 * throws NullPointerException.
	 */
	private Short seatno;// 座位号
	private String busbrand;// 车型
	/**
	 * The Double amounts are binary floating point, so sums such as 0.1 + 0.2 are not exactly 0.3.
	 * Any total built from these fields needs rounding before display.
	 */
	private Double premium;// 保费
	private String ticketno;// 网络票号
	private Long vipid;// vip卡号
	private String username;// 乘车人姓名
	private String userphone;// 乘车人电话
	private String useremail;// 乘车人邮箱
	private String useridcard;// 乘车人身份证
	/**
	 * ismailsend and issmssend are primitives and read false until set, unlike the boxed fields,
	 * which read null.
	 */
	private boolean ismailsend;// 是否发送邮件
	private boolean issmssend;// 是否发送短信
	/**
	 * state holds the raw value, while stateval is set separately. Nothing here keeps the two in
	 * step.
	 */
	private String state;
	private String stateval;// 票状态汉字描述
	private String freeflag;// 是否免费
	private Long distance;
	private Double returncost;
	private Double price;// 票面价格
	private Double stationprice;// 车站票面价格
	private Double chargecoat;
	private String payorderno;
	private String type;
	private String tickettypeval;
	private String seattype;
	private String passengephone;
	private String toiseticket;
	/**
	 * isaddschedule is a primitive int and reads 0 until set.
	 */
	private int isaddschedule;
	/**
	 * iscanrefund is a primitive boolean and reads false until set.
	 */
	private boolean iscanrefund;

	public String getToiseticket() {
		return toiseticket;
	}

	public void setToiseticket(String toiseticket) {
		this.toiseticket = toiseticket;
	}

	public int getIsaddschedule() {
		return isaddschedule;
	}

	/**
	 * "1".equals(...) tolerates a null toiseticket. "1" gives true, while null, "0" or "01" give
	 * false.
	 */
	public boolean showETicket() {
		return "1".equals(toiseticket);
	}

	public void setIsaddschedule(int isaddschedule) {
		this.isaddschedule = isaddschedule;
	}

	public String getStateval() {
		return stateval;
	}

	public void setStateval(String stateval) {
		this.stateval = stateval;
	}

	/**
	 * The getter name follows the bean pattern of "is" plus the property name, which gives
	 * isIscanrefund.
	 */
	public boolean isIscanrefund() {
		return iscanrefund;
	}

	public void setIscanrefund(boolean iscanrefund) {
		this.iscanrefund = iscanrefund;
	}

	public String getScheduletype() {
		return scheduletype;
	}

	public void setScheduletype(String scheduletype) {
		this.scheduletype = scheduletype;
	}

	public String getPassengephone() {
		return passengephone;
	}

	public void setPassengephone(String passengephone) {
		this.passengephone = passengephone;
	}

	public String getSeattype() {
		return seattype;
	}

	public void setSeattype(String seattype) {
		this.seattype = seattype;
	}

	public String getTickettypeval() {
		return tickettypeval;
	}

	public void setTickettypeval(String tickettypeval) {
		this.tickettypeval = tickettypeval;
	}

	public Double getStationprice() {
		return stationprice;
	}

	public void setStationprice(Double stationprice) {
		this.stationprice = stationprice;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Short getSeatno() {
		return seatno;
	}

	public void setSeatno(Short seatno) {
		this.seatno = seatno;
	}

	public String getBustype() {
		return bustype;
	}

	public void setBustype(String bustype) {
		this.bustype = bustype;
	}

	public String getBusbrand() {
		return busbrand;
	}

	public void setBusbrand(String busbrand) {
		this.busbrand = busbrand;
	}

	public String getBusno() {
		return busno;
	}

	public void setBusno(String busno) {
		this.busno = busno;
	}

	public Double getPremium() {
		return premium;
	}

	public void setPremium(Double premium) {
		this.premium = premium;
	}

	public String getTicketno() {
		return ticketno;
	}

	public void setTicketno(String ticketno) {
		this.ticketno = ticketno;
	}

	public Long getVipid() {
		return vipid;
	}

	public void setVipid(Long vipid) {
		this.vipid = vipid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public String getUseremail() {
		return useremail;
	}

	public void setUseremail(String useremail) {
		this.useremail = useremail;
	}

	public String getUseridcard() {
		return useridcard;
	}

	public void setUseridcard(String useridcard) {
		this.useridcard = useridcard;
	}

	/**
	 * Returns a primitive, so it reads false when the flag was never set.
	 */
	public boolean getIssmssend() {
		return issmssend;
	}

	public void setIssmssend(boolean issmssend) {
		this.issmssend = issmssend;
	}

	/**
	 * Like getIssmssend, this uses a get prefix instead of is and returns false by default.
	 */
	public boolean getIsmailsend() {
		return ismailsend;
	}

	public void setIsmailsend(boolean ismailsend) {
		this.ismailsend = ismailsend;
	}

	/**
	 * Returns null until setDistance is called; callers doing arithmetic must check before
	 * unboxing.
	 */
	public Long getDistance() {
		return distance;
	}

	public void setDistance(Long distance) {
		this.distance = distance;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFreeflag() {
		return freeflag;
	}

	public void setFreeflag(String freeflag) {
		this.freeflag = freeflag;
	}

	public Double getChargecoat() {
		return chargecoat;
	}

	public void setChargecoat(Double chargecoat) {
		this.chargecoat = chargecoat;
	}

	public Double getReturncost() {
		return returncost;
	}

	public void setReturncost(Double returncost) {
		this.returncost = returncost;
	}

	public String getPayorderno() {
		return payorderno;
	}

	public void setPayorderno(String payorderno) {
		this.payorderno = payorderno;
	}

	/**
	 * Returns null until setPrice is called, so any arithmetic on it needs a null check before
	 * unboxing.
	 */
	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

}
