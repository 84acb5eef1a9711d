/*
 * Stores five string values for one station and hands them back unchanged through one getter and
 * one setter per field, with no validation or conversion; callers may fill it by calling the
 * setters in any order.
 */
package cn.ralledor.phone.coach.ticket.bean;

/**
 * Plain holder; every field stays null until set. No equals or hashCode, so instances compare by
 * identity.
 */
public class StationMessage {
    private String cityname;
    private String jp;
    private String qp;
    private String stationcode;
    private String name;

    public String getName() {
        return name;
    }

    /**
     * No trimming or checks happen, so an empty string stays distinct from null.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getCityname() {
        return cityname;
    }

    public String getJp() {
        return jp;
    }

    public String getQp() {
        return qp;
    }

    public String getStationcode() {
        return stationcode;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public void setJp(String jp) {
        this.jp = jp;
    }

    public void setQp(String qp) {
        this.qp = qp;
    }

    public void setStationcode(String stationcode) {
        this.stationcode = stationcode;
    }
}
