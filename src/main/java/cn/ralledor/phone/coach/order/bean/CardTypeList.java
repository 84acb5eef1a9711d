/*
 * Serializable holder pairing a card type id with its display value, readable both as public
 * fields and through plain getters and setters.
 */
package cn.ralledor.phone.coach.order.bean;

import java.io.Serializable;

public class CardTypeList implements Serializable {

	public String cardtypeid;
	public String cardtypeval;
	public String getCardtypeid() {
		return cardtypeid;
	}
	public void setCardtypeid(String cardtypeid) {
		this.cardtypeid = cardtypeid;
	}
	public String getCardtypeval() {
		return cardtypeval;
	}
	public void setCardtypeval(String cardtypeval) {
		this.cardtypeval = cardtypeval;
	}
	
}
