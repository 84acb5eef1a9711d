/*
 * Stores descriptive strings about the client, such as its type, computer info, OS info and
 * browser name and version, read and written through plain accessors.
 */
package cn.ralledor.phone.app.bean;

public class ClientInfo {
    private String clienttype, computerinfo, osinfo;
    /**
     * Only these two start as empty strings; the other three stay null until set, so code reading
     * them must allow for null on those three.
     */
    private String browsername="", browserversion="";

    public String getBrowsername() {
        return browsername;
    }

    public String getBrowserversion() {
        return browserversion;
    }

    public String getClienttype() {
        return clienttype;
    }

    public String getComputerinfo() {
        return computerinfo;
    }

    public String getOsinfo() {
        return osinfo;
    }

    public void setBrowsername(String browsername) {
        this.browsername = browsername;
    }

    public void setBrowserversion(String browserversion) {
        this.browserversion = browserversion;
    }

    public void setClienttype(String clienttype) {
        this.clienttype = clienttype;
    }

    public void setComputerinfo(String computerinfo) {
        this.computerinfo = computerinfo;
    }

    public void setOsinfo(String osinfo) {
        this.osinfo = osinfo;
    }
}
