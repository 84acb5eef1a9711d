/*
 * Serializable record of one ticket order as the app holds it: route, schedule, departure, prices,
 * time limits, passenger contact, statuses and the order's tickets. Nearly every value, prices,
 * times and flags included, is kept as a string. Most fields are public and can be read directly
 * or through getter and setter pairs that hold no logic. status is the one private field apart
 * from serialVersionUID, so it is reachable only through getStatus and setStatus.
 */
package cn.ralledor.phone.coach.order.bean;

import cn.ralledor.phone.coach.ticket.bean.Ticket;

import java.io.Serializable;
import java.util.ArrayList;

public class Orders implements Serializable{

	/**
	 * A fixed version id keeps Java serialization accepting streams written before compatible
	 * field changes; changing it makes previously serialized Orders fail to load.
	 */
	private static final long serialVersionUID = 1L;

	public long id;
	public String createtimenew;
	public String departname;
	public String reachname;
	public String orderno;
	public String schedulecode;
	public String rundistance;
	public String departdate;
	public String departtime;
	/**
	 * Boxed Short, so it stays null until set, and unboxing it then throws NullPointerException.
	 */
	public Short ticketcount;
	/**
	 * A primitive int, so it reads 0 when never set rather than null.
	 */
	public int insurenum;
	public String price;
	public String serviceprice;
	public String premium;
	public String totalprice;
	public String expiretime;
	public String gatewayprice;
	public String totalremaintime;
	public String paytimeleft;
	/**
	 * Holds the text "false" by default, not a boolean, so any check on it has to compare strings.
	 */
	public String isEffective="false";
	public String passengerphone;
	public String passengeremail;
	public String seattype;
	public String orderStatus;
	public String paystatus;
	private String status;
	
	/**
	 * Null until set; serializing an Orders also serializes this list and every Ticket in it.
	 */
	public ArrayList<Ticket> ticket;

	/**
	 * amount starts as "0" and islotter as "1"; the other string fields start null.
	 */
	public String amount="0";
	public String islotter="1";//是否中奖标志
	public String message;
	
	
	public String getIslotter() {
		return islotter;
	}
	public void setIslotter(String islotter) {
		this.islotter = islotter;
	}
	public String getIsEffective() {
		return isEffective;
	}
	public void setIsEffective(String isEffective) {
		this.isEffective = isEffective;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getRundistance() {
		return rundistance;
	}
	public void setRundistance(String rundistance) {
		this.rundistance = rundistance;
	}
	public String getPaytimeleft() {
		return paytimeleft;
	}
	public void setPaytimeleft(String paytimeleft) {
		this.paytimeleft = paytimeleft;
	}
	public String getPassengerphone() {
		return passengerphone;
	}
	public void setPassengerphone(String passengerphone) {
		this.passengerphone = passengerphone;
	}
	public String getPassengeremail() {
		return passengeremail;
	}
	public void setPassengeremail(String passengeremail) {
		this.passengeremail = passengeremail;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public int getInsurenum() {
		return insurenum;
	}
	public void setInsurenum(int insurenum) {
		this.insurenum = insurenum;
	}
	public String getPaystatus() {
		return paystatus;
	}
	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSeattype() {
		return seattype;
	}
	public void setSeattype(String seattype) {
		this.seattype = seattype;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getTotalremaintime() {
		return totalremaintime;
	}
	public void setTotalremaintime(String totalremaintime) {
		this.totalremaintime = totalremaintime;
	}
	/**
	 * Returns the stored list itself, so edits made through it change this order.
	 */
	public ArrayList<Ticket> getTicket() {
		return ticket;
	}
	public void setTicket(ArrayList<Ticket> ticket) {
		this.ticket = ticket;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getCreatetimenew() {
		return createtimenew;
	}
	public void setCreatetimenew(String createtimenew) {
		this.createtimenew = createtimenew;
	}
	public String getDepartname() {
		return departname;
	}
	public void setDepartname(String departname) {
		this.departname = departname;
	}
	public String getReachname() {
		return reachname;
	}
	public void setReachname(String reachname) {
		this.reachname = reachname;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getSchedulecode() {
		return schedulecode;
	}
	public void setSchedulecode(String schedulecode) {
		this.schedulecode = schedulecode;
	}
	public String getDepartdate() {
		return departdate;
	}
	public void setDepartdate(String departdate) {
		this.departdate = departdate;
	}
	public String getDeparttime() {
		return departtime;
	}
	public void setDeparttime(String departtime) {
		this.departtime = departtime;
	}
	public Short getTicketcount() {
		return ticketcount;
	}
	public void setTicketcount(Short ticketcount) {
		this.ticketcount = ticketcount;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getServiceprice() {
		return serviceprice;
	}
	public void setServiceprice(String serviceprice) {
		this.serviceprice = serviceprice;
	}
	public String getPremium() {
		return premium;
	}
	public void setPremium(String premium) {
		this.premium = premium;
	}
	public String getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}
	public String getExpiretime() {
		return expiretime;
	}
	public void setExpiretime(String expiretime) {
		this.expiretime = expiretime;
	}
	public String getGatewayprice() {
		return gatewayprice;
	}
	public void setGatewayprice(String gatewayprice) {
		this.gatewayprice = gatewayprice;
	}
}
