/*
 * Stores one city entry with its sort key, start name, the short fields sf, qp and jp, a url, an
 * IP string and a city code, all as strings read and written through accessors.
 */
package cn.ralledor.phone.coach.ticket.bean;

public class CityMessage {

    private String cityNameSort, startname, sf, qp, url, IP, citycode;

    /**
     * Protected, unlike the other fields, so subclasses and classes in this package can read and
     * write jp directly without the accessors.
     */
    protected String jp;

    public String getCityNameSort() {
        return cityNameSort;
    }

    public String getCitycode() {
        return citycode;
    }

    public String getIP() {
        return IP;
    }

    public String getJp() {
        return jp;
    }

    public String getQp() {
        return qp;
    }

    public String getSf() {
        return sf;
    }

    public String getStartname() {
        return startname;
    }

    public String getUrl() {
        return url;
    }

    public void setCityNameSort(String cityNameSort) {
        this.cityNameSort = cityNameSort;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public void setIP(String iP) {
        IP = iP;
    }

    public void setJp(String jp) {
        this.jp = jp;
    }

    public void setQp(String qp) {
        this.qp = qp;
    }

    public void setSf(String sf) {
        this.sf = sf;
    }

    public void setStartname(String startname) {
        this.startname = startname;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Renders the entry as its startname only, or null if it was never set.
     */
    @Override
    public String toString() {
        return startname;
    }
}
