/*
 * Holds one bus's ticket-selling window, with the start and end times as strings, the bus names
 * and a station organisation id, as an Android Parcelable; equality and hashing depend only on
 * stationorgid.
 */
package cn.ralledor.jxphone.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SellTimer implements Parcelable {
    private String busname;
    private String busshortname;
    private String sellendtime; //截止售票时间
    private String sellstarttime;//开始售票时间
    private int stationorgid;


    public String getBusname() {
        return busname;
    }

    public String getBusshortname() {
        return busshortname;
    }

    public String getSellendtime() {
        return sellendtime;
    }

    public String getSellstarttime() {
        return sellstarttime;
    }

    public int getStationorgid() {
        return stationorgid;
    }

    public void setBusname(String busname) {
        this.busname = busname;
    }

    public void setBusshortname(String busshortname) {
        this.busshortname = busshortname;
    }

    public void setSellendtime(String sellendtime) {
        this.sellendtime = sellendtime;
    }

    public void setSellstarttime(String sellstarttime) {
        this.sellstarttime = sellstarttime;
    }

    public void setStationorgid(int stationorgid) {
        this.stationorgid = stationorgid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Returns the station id itself as the hash, so timers sharing a stationorgid fall in the same
     * bucket whatever their names or times.
     */
    @Override
    public int hashCode() {
        return stationorgid;
    }

    /**
     * Compares hash codes only: two timers with stationorgid 7 are equal even with different bus
     * names, and any object whose hashCode is 7 also matches.
     */
    @Override
    public boolean equals(Object o) {
        return o.hashCode() == hashCode();
    }
}
