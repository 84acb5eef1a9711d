/*
 * Describes one bus line entry as plain strings: city name and code, station name and code, a url,
 * an IP string and a start name.
 */
package cn.ralledor.phone.coach.ticket.bean;

public class BusLine {

    private String cityname, citycode, url, startname,
            IP,stationcode,station;

    public String getCitycode() {
        return citycode;
    }

    public String getCityname() {
        return cityname;
    }

    public String getIP() {
        return IP;
    }

    public String getStartname() {
        return startname;
    }

    public String getStationcode() {
        return stationcode;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getUrl() {
        return url;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public void setIP(String iP) {
        IP = iP;
    }

    public void setStartname(String startname) {
        this.startname = startname;
    }

    public void setStationcode(String stationcode) {
        this.stationcode = stationcode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns startname alone, so any display built from toString shows the start name, or null
     * when it was never set.
     */
    @Override
    public String toString() {
        return startname;
    }

}
