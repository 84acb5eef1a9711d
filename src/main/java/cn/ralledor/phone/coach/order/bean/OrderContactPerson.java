/*
 * Holds the contact details given with a coach order, all as strings, including the
 * issavepassenger flag, each set and read through a plain accessor.
 */
package cn.ralledor.phone.coach.order.bean;

public class OrderContactPerson {

	private String passengername, passengerphone, passengeremail,passengeridnum
			,issavepassenger;

	public String getIssavepassenger() {
		return issavepassenger;
	}

	/**
	 * The accessor pair uses Idnum with a capital I, so the property name derived from these
	 * methods is passengerIdnum while the field is passengeridnum.
	 */
	public String getPassengerIdnum() {
		return passengeridnum;
	}

	public String getPassengeremail() {
		return passengeremail;
	}

	public String getPassengername() {
		return passengername;
	}

	public String getPassengerphone() {
		return passengerphone;
	}

	public void setIssavepassenger(String issavepassenger) {
		this.issavepassenger = issavepassenger;
	}
	public void setPassengerIdnum(String passengeridnum) {
		this.passengeridnum = passengeridnum;
	}

	public void setPassengeremail(String passengeremail) {
		this.passengeremail = passengeremail;
	}

	public void setPassengername(String passengername) {
		this.passengername = passengername;
	}

	public void setPassengerphone(String passengerphone) {
		this.passengerphone = passengerphone;
	}
}
