/*
 * Holds one ticket order: its number, status strings, schedule, departure and arrival names,
 * contact details, prices and the list of tickets it covers, each read and written through a plain
 * accessor. Money amounts and times are kept as strings exactly as set, so any sum or comparison
 * needs the caller to parse them first. It declares no constructor and does no validation, so any
 * field may be left null or zero.
 */
package cn.ralledor.jxphone.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Orders implements Serializable {

	/**
	 * A fixed value keeps Java serialization from rejecting stored or passed objects merely
	 * because fields were added; fields missing from the stream are left at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Short, so an unset count is null rather than 0, and unboxing it into a short would
	 * throw.
	 */
	private Short ticketcount;// 订单下购票总投数
	/**
	 * Primitive long, so an unset id reads as 0, not null.
	 */
	private long id;// Id
	/**
	 * Each of these string fields stays null until its setter is called.
	 */
	private String expiretime, totalremaintime, orderno, totalprice,
			serviceprice, gatewayprice, price, orderStatus, paystatus, status,
			message, paytimeleft, schedulecode, departdate, departtime,
			departname, reachname, premium, seattype,passengerphone,passengeremail,createtimenew;
	/**
	 * The setter keeps the list reference it is given and the getter hands back that same list, so
	 * edits through either are seen by both sides.
	 */
	private ArrayList<Ticket> ticket;
	/**
	 * Primitive int, so it reads 0 until setInsurenum is called.
	 */
	private int insurenum;
	
	public String getCreatetimenew() {
		return createtimenew;
	}

	public String getDepartdate() {
		return departdate;
	}

	public String getDepartname() {
		return departname;
	}

	public String getDeparttime() {
		return departtime;
	}

	public String getExpiretime() {
		return expiretime;
	}

	public String getGatewayprice() {
		return gatewayprice;
	}

	public long getId() {
		return id;
	}

	public int getInsurenum() {
		return insurenum;
	}

	public String getMessage() {
		return message;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getOrderno() {
		return orderno;
	}

	public String getPassengeremail() {
		return passengeremail;
	}

	public String getPassengerphone() {
		return passengerphone;
	}

	public String getPaystatus() {
		return paystatus;
	}

	public String getPaytimeleft() {
		return paytimeleft;
	}

	public String getPremium() {
		return premium;
	}

	public String getPrice() {
		return price;
	}

	public String getReachname() {
		return reachname;
	}

	public String getSchedulecode() {
		return schedulecode;
	}

	public String getSeattype() {
		return seattype;
	}

	public String getServiceprice() {
		return serviceprice;
	}

	public String getStatus() {
		return status;
	}

	public ArrayList<Ticket> getTicket() {
		return ticket;
	}

	public Short getTicketcount() {
		return ticketcount;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public String getTotalremaintime() {
		return totalremaintime;
	}

	public void setCreatetimenew(String createtimenew) {
		this.createtimenew = createtimenew;
	}

	public void setDepartdate(String departdate) {
		this.departdate = departdate;
	}

	public void setDepartname(String departname) {
		this.departname = departname;
	}

	public void setDeparttime(String departtime) {
		this.departtime = departtime;
	}

	public void setExpiretime(String expiretime) {
		this.expiretime = expiretime;
	}

	public void setGatewayprice(String gatewayprice) {
		this.gatewayprice = gatewayprice;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setInsurenum(int insurenum) {
		this.insurenum = insurenum;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public void setPassengeremail(String passengeremail) {
		this.passengeremail = passengeremail;
	}

	public void setPassengerphone(String passengerphone) {
		this.passengerphone = passengerphone;
	}

	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}

	public void setPaytimeleft(String paytimeleft) {
		this.paytimeleft = paytimeleft;
	}

	public void setPremium(String premium) {
		this.premium = premium;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setReachname(String reachname) {
		this.reachname = reachname;
	}

	public void setSchedulecode(String schedulecode) {
		this.schedulecode = schedulecode;
	}

	public void setSeattype(String seattype) {
		this.seattype = seattype;
	}

	public void setServiceprice(String serviceprice) {
		this.serviceprice = serviceprice;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTicket(ArrayList<Ticket> ticket) {
		this.ticket = ticket;
	}

	public void setTicketcount(Short ticketcount) {
		this.ticketcount = ticketcount;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	public void setTotalremaintime(String totalremaintime) {
		this.totalremaintime = totalremaintime;
	}

}
