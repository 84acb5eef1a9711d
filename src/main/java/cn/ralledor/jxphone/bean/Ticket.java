/*
 * Holds the data of one ticket as a mutable bean with a plain getter and setter per field: ticket
 * and payment order numbers, passenger name, identity card and contact details, seat, bus and
 * price figures, and flags for SMS and mail sending. It implements Serializable, and every field
 * type is String or a boxed number or Boolean, all of which serialize themselves, so a whole
 * ticket can go through Java serialization without custom code.
 */
package cn.ralledor.jxphone.bean;

import java.io.Serializable;

/**
 * 票的实体对象
 *
 */
public class Ticket implements Serializable {

    /**
     * Fixed version id for serialization; changing it makes tickets serialized under the old value
     * fail to read back with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String state;
    private String ticketno;
    private String payorderno;
    /**
     * Number and flag fields use wrapper types rather than primitives, so each stays null until
     * its setter is called, and unboxing an unset one, as in long v = getVipid(), throws
     * NullPointerException.
     */
    private Long vipid;
    private String username;
    private String type;
    private String useridcard;
    private String seattype;
    private String passengephone;
    /**
     * Short keeps the seat number within -32768 to 32767; a larger int must be cast and wraps, so
     * (short) 40000 becomes -25536.
     */
    private Short seatno;
    private Double stationprice;
    private Double premium;
    private String busbrand;
    private Double returncost;
    private Double chargecoat;
    /**
     * Test these two flags with Boolean.TRUE.equals(...) or a null check, because a ticket built
     * without setIssmssend or setIsmailsend returns null here rather than false.
     */
    private Boolean issmssend;
    private Boolean ismailsend;
    private String useremail;
    private String bustype;
    private Long distance;
    private String busno;
    private String userphone;
    private String tickettypeval;
    private String freeflag;

    /**
     * 返回ID
     */
    public String getId() {
        return id;
    }

    public String getBusbrand() {
        return busbrand;
    }

    public String getBusno() {
        return busno;
    }

    public String getBustype() {
        return bustype;
    }

    public Double getChargecoat() {
        return chargecoat;
    }

    public Long getDistance() {
        return distance;
    }

    public String getFreeflag() {
        return freeflag;
    }

    public Boolean getIsmailsend() {
        return ismailsend;
    }

    public Boolean getIssmssend() {
        return issmssend;
    }

    public String getPassengephone() {
        return passengephone;
    }

    public String getPayorderno() {
        return payorderno;
    }

    public Double getPremium() {
        return premium;
    }

    public Double getReturncost() {
        return returncost;
    }

    public Short getSeatno() {
        return seatno;
    }

    public String getSeattype() {
        return seattype;
    }

    public String getState() {
        return state;
    }

    public Double getStationprice() {
        return stationprice;
    }

    public String getTicketno() {
        return ticketno;
    }

    public String getTickettypeval() {
        return tickettypeval;
    }

    public String getType() {
        return type;
    }

    public String getUseremail() {
        return useremail;
    }

    public String getUseridcard() {
        return useridcard;
    }

    public String getUsername() {
        return username;
    }

    public String getUserphone() {
        return userphone;
    }

    public Long getVipid() {
        return vipid;
    }

    /**
     * Setters store the given value as is with no checks, so null, empty strings and negative
     * amounts are all accepted and later read back unchanged.
     */
    public void setBusbrand(String busbrand) {
        this.busbrand = busbrand;
    }

    public void setBusno(String busno) {
        this.busno = busno;
    }

    public void setBustype(String bustype) {
        this.bustype = bustype;
    }

    public void setChargecoat(Double chargecoat) {
        this.chargecoat = chargecoat;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public void setFreeflag(String freeflag) {
        this.freeflag = freeflag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsmailsend(Boolean ismailsend) {
        this.ismailsend = ismailsend;
    }

    public void setIssmssend(Boolean issmssend) {
        this.issmssend = issmssend;
    }

    public void setPassengephone(String passengephone) {
        this.passengephone = passengephone;
    }

    public void setPayorderno(String payorderno) {
        this.payorderno = payorderno;
    }

    public void setPremium(Double premium) {
        this.premium = premium;
    }

    public void setReturncost(Double returncost) {
        this.returncost = returncost;
    }

    public void setSeatno(Short seatno) {
        this.seatno = seatno;
    }

    public void setSeattype(String seattype) {
        this.seattype = seattype;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStationprice(Double stationprice) {
        this.stationprice = stationprice;
    }

    public void setTicketno(String ticketno) {
        this.ticketno = ticketno;
    }

    public void setTickettypeval(String tickettypeval) {
        this.tickettypeval = tickettypeval;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUseremail(String useremail) {
        this.useremail = useremail;
    }

    public void setUseridcard(String useridcard) {
        this.useridcard = useridcard;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    public void setVipid(Long vipid) {
        this.vipid = vipid;
    }

}
