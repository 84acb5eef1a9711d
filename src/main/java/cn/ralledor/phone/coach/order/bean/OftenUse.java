/*
 * Models a frequent passenger's identity, card, contact, insurance and ticket settings, all as
 * strings, so it can travel between Android components as a Parcelable. The parcel constructor
 * reads the twelve fields in the same order writeToParcel writes them, and the copy constructor
 * duplicates those same twelve through the setters. Equality and hashing rest on id, while
 * compareTo reports every pair as equal.
 */
package cn.ralledor.phone.coach.order.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

@SuppressLint("ParcelCreator")
public class OftenUse implements Parcelable,Comparable<OftenUse> {

	private String id;// 常用旅客id
	private String name;// 常用旅客姓名
	/**
	 * New instances start with card type "1", ticket type "1", and "0" for insurance count,
	 * insurance state and flag; both the copy and parcel constructors overwrite these, with null
	 * when the source holds null.
	 */
	private String cardtype = "1";// 常用旅客证件类型
	private String cardtypeval;//证件类型
	private String cardid;// 常用旅客证件号码
	private String mobile;
	private String email;
	private String vipid;
	private String premiumcount="0";//保险份数 
	private String premiumstate="0";//保险的状态
	private String tickettype="1";//票类型
	private String flag="0";

	public OftenUse() {
		super();
	}

	/**
	 * Copies field by field; a null argument throws NullPointerException at the first getter call.
	 */
	public OftenUse(OftenUse use) {
		super(); 
		setCardid(use.getCardid());
		setCardtype(use.getCardtype());
		setCardtypeval(use.getCardtypeval());
		setEmail(use.getEmail());
		setFlag(use.getFlag());
		setId(use.getId());
		setMobile(use.getMobile());
		setName(use.getName());
		setPremiumcount(use.getPremiumcount());
		setPremiumstate(use.getPremiumstate());
		setTickettype(use.getTickettype());
		setVipid(use.getVipid());
	}

	public String getVipid() {
		return vipid;
	}

	public void setVipid(String vipid) {
		this.vipid = vipid;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getTickettype() {
		return tickettype;
	}

	public void setTickettype(String tickettype) {
		this.tickettype = tickettype;
	}
	
	public String getPremiumcount() {
		return premiumcount;
	}

	public void setPremiumcount(String premiumcount) {
		this.premiumcount = premiumcount;
	}

	public String getPremiumstate() {
		return premiumstate;
	}

	public void setPremiumstate(String premiumstate) {
		this.premiumstate = premiumstate;
	}
	
	public String getCardtypeval() {
		return cardtypeval;
	}

	public void setCardtypeval(String cardtypeval) {
		this.cardtypeval = cardtypeval;
	}

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public String getMobile() {
		return mobile;
	};

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// PARCEL要用了字段
	public static final Parcelable.Creator<OftenUse> CREATOR = new Parcelable.Creator<OftenUse>() {
		@Override
		public OftenUse createFromParcel(Parcel source) {
			return new OftenUse(source);
		}

		@Override
		public OftenUse[] newArray(int size) {
			return new OftenUse[size];
		}
	};

	/**
	 * Must read exactly the fields writeToParcel writes, in the same order; adding, dropping or
	 * moving one on only one side shifts every later value into the wrong field.
	 */
	private OftenUse(Parcel source) {
		id = source.readString();
		name = source.readString();
		cardtype = source.readString();
		cardtypeval = source.readString();
		cardid = source.readString();
		mobile = source.readString();
		email = source.readString();
		vipid = source.readString();
		premiumcount = source.readString();
		premiumstate = source.readString();
		tickettype = source.readString();
		flag = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(cardtype);
		dest.writeString(cardtypeval);
		dest.writeString(cardid);
		dest.writeString(mobile);
		dest.writeString(email);
		dest.writeString(vipid);
		dest.writeString(premiumcount);
		dest.writeString(premiumstate);
		dest.writeString(tickettype);
		dest.writeString(flag);
	}

	@Override
	public int compareTo(OftenUse another) {
		// Every pair compares equal, so a stable sort such as Collections.sort leaves the list in
		// its original order.
		return 0;
	}

	@Override
	public int hashCode() {
		// Hashes on id alone, which fits equals, since equal objects share an id; a null id hashes
		// to 0.
		return id != null ? id.hashCode() : 0;
	}

	@Override
	public boolean equals(Object o) {
		// Equal only when the argument has a non-empty name and a non-null id equal to this id;
		// this object's own name is never checked. An argument with id "7" and an empty name is
		// unequal even to an object with id "7", and an object with a null id equals nothing,
		// itself included, so lookups such as List.contains miss it.
		if (o instanceof OftenUse) {
			OftenUse s = (OftenUse) o;
			String s_name = s.getName();
			String s_id = s.getId();
			if (TextUtils.isEmpty(s_name)) {
				return false;
			}
			return s_id != null ? s_id.equals(this.id) : false;
		} else
			return false;
	}

}
