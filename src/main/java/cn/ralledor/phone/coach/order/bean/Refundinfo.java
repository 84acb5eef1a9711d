/*
 * Holds the amounts and check results of one ticket refund, and is serializable so it can be
 * passed as a single object. Amounts are boxed Doubles that stay null until set, while the int ids
 * default to 0 and FLAG to 1.
 */
package cn.ralledor.phone.coach.order.bean;

import java.io.Serializable;

public class Refundinfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * An instance field, final and set to zero, with no setter; getREFUNDRATE therefore returns
	 * 0.0 for every instance.
	 */
	private final Double REFUNDRATE = 0.00;// 退款手续费比例
	private String premium, ticketid, starttime, fromend, orderno,
			checkmess, checkresult, subcode;
	private Double oriprice, refundMONEY, REFUNDcost, refundinsure;
	/**
	 * Boxed Boolean, so getIssame returns null until set, not false.
	 */
	private Boolean issame;
	/**
	 * TicketId here is an int distinct from the String ticketid above; getTicketId and getTicketid
	 * differ only in case and return different fields.
	 */
	private int TicketId, FLAG = 1, OrderId;

	public Refundinfo() {
	}

	public String getSubcode() {
		return subcode;
	}

	public void setSubcode(String subcode) {
		this.subcode = subcode;
	}

	public String getCheckmess() {
		return checkmess;
	}

	public String getCheckresult() {
		return checkresult;
	}

	public int getFLAG() {
		return FLAG;
	}

	public String getFromend() {
		return fromend;
	}

	public Boolean getIssame() {
		return issame;
	}

	public int getOrderId() {
		return OrderId;
	}

	public String getOrderno() {
		return orderno;
	}

	public Double getOriprice() {
		return oriprice;
	}

	public String getPremium() {
		return premium;
	}

	public Double getREFUNDRATE() {
		return REFUNDRATE;
	}

	public Double getREFUNDcost() {
		return REFUNDcost;
	}

	public Double getRefundMONEY() {
		return refundMONEY;
	}

	public Double getRefundinsure() {
		return refundinsure;
	}

	public String getStarttime() {
		return starttime;
	}

	public int getTicketId() {
		return TicketId;
	}

	public String getTicketid() {
		return ticketid;
	}

	public void setCheckmess(String checkmess) {
		this.checkmess = checkmess;
	}

	public void setCheckresult(String checkresult) {
		this.checkresult = checkresult;
	}

	/**
	 * Overwrites the default of 1 given at the declaration.
	 */
	public void setFLAG(int flag) {
		this.FLAG = flag;
	}

	public void setFromend(String fromend) {
		this.fromend = fromend;
	}

	public void setIssame(Boolean issame) {
		this.issame = issame;
	}

	public void setOrderId(int orderId) {
		OrderId = orderId;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public void setOriprice(Double oriprice) {
		this.oriprice = oriprice;
	}

	public void setPremium(String premium) {
		this.premium = premium;
	}

	public void setREFUNDcost(Double refundcost) {
		REFUNDcost = refundcost;
	}

	public void setRefundMONEY(Double refundMONEY) {
		this.refundMONEY = refundMONEY;
	}

	public void setRefundinsure(Double refundinsure) {
		this.refundinsure = refundinsure;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setTicketId(int ticketId) {
		TicketId = ticketId;
	}

	public void setTicketid(String ticketid) {
		this.ticketid = ticketid;
	}
}
