/*
 * Holds thirteen descriptive strings for one entry, among them name, short name, address, hotline,
 * route, running begin and end times, the sale flag, introduction and sale-day count. It is
 * Parcelable so the whole object can travel through a Parcel. writeToParcel and the
 * package-private constructor must list the fields in the same order, and CREATOR hands that
 * constructor to the platform when a Parcel is unpacked.
 */
package cn.ralledor.phone.coach.ticket.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Citys implements Parcelable {

    private String id;

    private String busname;

    private String address;

    private String stationhotline;

    private String message;

    private String updateTime;

    private String busroute;

    private String busshortname;

    private String runbegintime;

    private String runendtime;

    private String iscansell;//该城市是否可购票城市

    private String introduction;

    /**
     * Kept as a string, so a caller needing a number of days must parse it and handle null.
     */
    private String selldaynum;

    public String getSelldaynum() {
        return selldaynum;
    }

    public void setSelldaynum(String selldaynum) {
        this.selldaynum = selldaynum;
    }

    /**
     * Leaves every field null; used when an instance is filled by setters rather than from a
     * Parcel.
     */
    public Citys() {
    }

    /**
     * Reads the thirteen strings in the exact order writeToParcel writes them, ending with
     * selldaynum; a field added to one side only would shift or drop values.
     */
    Citys(Parcel in) {
        this.id = in.readString();
        this.busname = in.readString();
        this.address = in.readString();
        this.stationhotline = in.readString();
        this.message = in.readString();
        this.updateTime = in.readString();
        this.busroute = in.readString();
        this.busshortname = in.readString();
        this.runbegintime = in.readString();
        this.runendtime = in.readString();
        this.iscansell = in.readString();
        this.introduction = in.readString();
        this.selldaynum = in.readString();

    }

    /**
     * Zero: nothing in the parcelled form is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public String getBusname() {
        return busname;
    }

    public String getBusroute() {
        return busroute;
    }

    public String getBusshortname() {
        return busshortname;
    }

    public String getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getIscansell() {
        return iscansell;
    }

    public String getMessage() {
        return message;
    }

    public String getRunbegintime() {
        return runbegintime;
    }

    public String getRunendtime() {
        return runendtime;
    }

    public String getStationhotline() {
        return stationhotline;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBusname(String busname) {
        this.busname = busname;
    }

    public void setBusroute(String busroute) {
        this.busroute = busroute;
    }

    public void setBusshortname(String busshortname) {
        this.busshortname = busshortname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setIscansell(String iscansell) {
        this.iscansell = iscansell;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRunbegintime(String runbegintime) {
        this.runbegintime = runbegintime;
    }

    public void setRunendtime(String runendtime) {
        this.runendtime = runendtime;
    }

    public void setStationhotline(String stationhotline) {
        this.stationhotline = stationhotline;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns busname only, so a Citys shown through toString appears as its name, or null when
     * none was set.
     */
    @Override
    public String toString() {
        return busname;
    }

    /**
     * A null field is written as a null string, which readString returns as null, so unset fields
     * come back unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(busname);
        dest.writeString(address);
        dest.writeString(stationhotline);
        dest.writeString(message);
        dest.writeString(updateTime);
        dest.writeString(busroute);
        dest.writeString(busshortname);
        dest.writeString(runbegintime);
        dest.writeString(runendtime);
        dest.writeString(iscansell);
        dest.writeString(introduction);
        dest.writeString(selldaynum);
    }

    /**
     * Parcelable requires this exact name; newArray just allocates an array of nulls of the given
     * size.
     */
    public static final Parcelable.Creator<Citys> CREATOR = new Parcelable.Creator<Citys>() {
        public Citys createFromParcel(Parcel in) {
            return new Citys(in);
        }

        public Citys[] newArray(int size) {
            return new Citys[size];
        }
    };
}
