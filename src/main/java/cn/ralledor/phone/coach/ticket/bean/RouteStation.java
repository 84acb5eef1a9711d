/*
 * Pairs a station name with a full fare held as a double; it is serializable but declares no
 * version id, so the JVM derives one from the class's shape.
 */
package cn.ralledor.phone.coach.ticket.bean;

import java.io.Serializable;

//“fullprice”:”总票价”,”stationname”:”车站名称”
public class RouteStation implements Serializable {
    public double getFullprice() {
        return fullprice;
    }

    public String getStationname() {
        return stationname;
    }

    public void setFullprice(double fullprice) {
        this.fullprice = fullprice;
    }

    public void setStationname(String stationname) {
        this.stationname = stationname;
    }

    private double fullprice;
    private String stationname;
}
