/*
 * Holds a station's ticket sale start and end times, its names, id and address, and implements
 * Parcelable. Identity rests only on stationorgid: hashCode is the id cast to int, and equals
 * compares hash codes. Two objects with the same id are therefore equal whatever their other
 * fields hold.
 */
package cn.ralledor.phone.coach.ticket.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能 客运站信息(站点实体)
 *
 */

public class SellTimer implements Parcelable {
	/** 售票结束时间 **/
	private String sellendtime;
	/** 售票开始时间 **/
	private String sellstarttime;
	/** 客运站简称 **/
	private String busshortname;
	/** 客运站名字 **/
	private String busname;
	/** 客运站编号 **/
	private long stationorgid;
	/** 地址 **/
	private String address = "";

    public String getSellendtime() {
        return sellendtime;
    }

    public void setSellendtime(String sellendtime) {
        this.sellendtime = sellendtime;
    }

    public String getSellstarttime() {
        return sellstarttime;
    }

    public void setSellstarttime(String sellstarttime) {
        this.sellstarttime = sellstarttime;
    }

    public String getBusshortname() {
		return busshortname;
	}

	public void setBusshortname(String busshortname) {
		this.busshortname = busshortname;
	}

	public String getBusname() {
		return busname;
	}

	public void setBusname(String busname) {
		this.busname = busname;
	}

	public long getStationorgid() {
		return stationorgid;
	}

	public void setStationorgid(long stationorgid) {
		this.stationorgid = stationorgid;
	}

	/**
	 * address starts as an empty string, so it is non-null unless it is set to null.
	 */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
	}

	@Override
	public int hashCode() {
		return (int) stationorgid;
	}

	/**
	 *  判断是否同一个车站（只看车站编号）
	 */
	@Override
	public boolean equals(Object o) {
		// Calls hashCode on the argument, so a null argument throws NullPointerException, and any
		// object whose hashCode equals this id compares equal.
		return o.hashCode() == hashCode();
	}
}
