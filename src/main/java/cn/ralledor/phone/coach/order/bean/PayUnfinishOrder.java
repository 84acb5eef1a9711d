/*
 * Holds five String values (remainTime, netName, netAddress, isEffective and amount), each read
 * and replaced through its own getter and setter, with no checks or conversion.
 */
package cn.ralledor.phone.coach.order.bean;

public class PayUnfinishOrder {
	/**
	 * Fields start as empty strings, so the getters return "" until a setter stores something
	 * else.
	 */
	String remainTime = "", netName = "", netAddress = "", isEffective = "", amount = "";

	public String getIsEffective() {
		return isEffective;
	}

	/**
	 * Kept as text like amount, so callers compare or parse the string themselves.
	 */
	public void setIsEffective(String isEffective) {
		this.isEffective = isEffective;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getNetAddress() {
		return netAddress;
	}

	public String getNetName() {
		return netName;
	}

	public String getRemainTime() {
		return remainTime;
	}

	public void setNetAddress(String netAddress) {
		this.netAddress = netAddress;
	}

	public void setNetName(String netName) {
		this.netName = netName;
	}

	/**
	 * Passing null replaces the starting empty string, after which getRemainTime returns null.
	 */
	public void setRemainTime(String remainTime) {
		this.remainTime = remainTime;
	}

}
