/*
 * Carries one schedule record, mostly string fields set and read through getters and setters, and
 * implements Parcelable so Android can pass it between components. writeToParcel flattens the
 * record: strings in a fixed order, residualnumber as a string, paixunprice, paixundepartdate and
 * stationorgid as raw numbers, then eight later fields packed into one string array. CREATOR calls
 * the Parcel constructor, which reads everything back in that same sequence. equals and hashCode
 * look only at stationorgid, so hash-based collections treat records that share that value as the
 * same entry.
 */
package cn.ralledor.phone.coach.ticket.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. Adding,
 * removing or reordering a field on one side shifts every later read.
 */
public class WebScheduleVo implements Parcelable {

    private String id;
    private String code;
    private String departdate;
    private String departtime;
    private String price;
    /**
     * Defaults to 0 under the no-argument constructor; it is the only int field and travels
     * through the parcel as text, so 0 goes out as "0" and parses back to 0.
     */
    private int residualnumber;
    private String departstation;
    private String reachstation;
    private String seattype;
    private String reachcity;
    private String bustype; //车种 如（中卧,四高速,二等卧,双层卧,高一,最高级..）
    /**
     * Unlike the string fields, this double and the long below travel as raw values via
     * writeDouble and writeLong.
     */
    private double paixunprice;
    /**
     * Held as a long, separate from the string departdate; nothing in this class converts one into
     * the other or keeps them in step.
     */
    private long paixundepartdate;
    private String runTime;//里程运行时间
    private String rundistance;//里程运行距离
    private String flag;//预售标志
    private String iscansell;//是否可卖
    private String enable;//线路可用性
    private String discountprice;//特惠价
    private String passedstationshow;//途经站显示
    /**
     * Public, so code can change it without calling setStationorgid; since hashCode reads only
     * this field, it must not change while the object is stored in a HashSet or used as a HashMap
     * key, or lookups will miss it.
     */
    public long stationorgid;
    private String busname;//客户名称
    private String busshortname;//客户快捷名称
    private String sellendtime; //截止售票时间
    private String sellstarttime;//开始售票时间
    /**
     * Also public, yet unlike stationorgid it is not written on its own but as the second element
     * of the string array at the end of the parcel.
     */
    public String isaddschedule;
    /**
     * These seven fields also ride in that trailing array; the array order in writeToParcel, not
     * this declaration order, is what the constructor's index reads depend on.
     */
    private String centerscheduleplanid, isaddrefundmsg, islineschedule, scheduletype, iseffective, amount, address;

    public String getCenterscheduleplanid() {
        return centerscheduleplanid;
    }

    public void setCenterscheduleplanid(String centerscheduleplanid) {
        this.centerscheduleplanid = centerscheduleplanid;
    }

    public String getIsaddschedule() {
        return isaddschedule;
    }

    public void setIsaddschedule(String isaddschedule) {
        this.isaddschedule = isaddschedule;
    }

    public String getIsaddrefundmsg() {
        return isaddrefundmsg;
    }

    public void setIsaddrefundmsg(String isaddrefundmsg) {
        this.isaddrefundmsg = isaddrefundmsg;
    }

    public String getIslineschedule() {
        return islineschedule;
    }

    public void setIslineschedule(String islineschedule) {
        this.islineschedule = islineschedule;
    }

    public String getScheduletype() {
        return scheduletype;
    }

    public void setScheduletype(String scheduletype) {
        this.scheduletype = scheduletype;
    }

    public String getIseffective() {
        return iseffective;
    }

    public void setIseffective(String iseffective) {
        this.iseffective = iseffective;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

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

    public long getStationorgid() {
        return stationorgid;
    }

    /**
     * Changing this value changes hashCode, and with it which other schedules equals reports as
     * equal.
     */
    public void setStationorgid(long stationorgid) {
        this.stationorgid = stationorgid;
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

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDepartdate() {
        return departdate;
    }

    public String getDeparttime() {
        return departtime;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns 0 when no count was ever set or parsed.
     */
    public int getResidualnumber() {
        return residualnumber;
    }

    public String getDepartstation() {
        return departstation;
    }

    public String getReachstation() {
        return reachstation;
    }

    public String getSeattype() {
        return seattype;
    }

    public String getReachcity() {
        return reachcity;
    }

    public String getBustype() {
        return bustype;
    }

    /**
     * A double kept apart from the string price; no code here derives one from the other.
     */
    public double getPaixunprice() {
        return paixunprice;
    }

    public long getPaixundepartdate() {
        return paixundepartdate;
    }

    public String getRunTime() {
        return runTime;
    }

    public String getRundistance() {
        return rundistance;
    }

    public String getFlag() {
        return flag;
    }

    public String getIscansell() {
        return iscansell;
    }

    public String getEnable() {
        return enable;
    }

    public String getDiscountprice() {
        return discountprice;
    }

    public String getPassedstationshow() {
        return passedstationshow;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDepartdate(String departdate) {
        this.departdate = departdate;
    }

    public void setDeparttime(String departtime) {
        this.departtime = departtime;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setResidualnumber(int residualnumber) {
        this.residualnumber = residualnumber;
    }

    public void setDepartstation(String departstation) {
        this.departstation = departstation;
    }

    public void setReachstation(String reachstation) {
        this.reachstation = reachstation;
    }

    public void setSeattype(String seattype) {
        this.seattype = seattype;
    }

    public void setReachcity(String reachcity) {
        this.reachcity = reachcity;
    }

    public void setBustype(String bustype) {
        this.bustype = bustype;
    }

    public void setPaixunprice(double paixunprice) {
        this.paixunprice = paixunprice;
    }

    public void setPaixundepartdate(long paixundepartdate) {
        this.paixundepartdate = paixundepartdate;
    }

    public void setRunTime(String runTime) {
        this.runTime = runTime;
    }

    public void setRundistance(String rundistance) {
        this.rundistance = rundistance;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setIscansell(String iscansell) {
        this.iscansell = iscansell;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setDiscountprice(String discountprice) {
        this.discountprice = discountprice;
    }

    public void setPassedstationshow(String passedstationshow) {
        this.passedstationshow = passedstationshow;
    }

    @Override
    public boolean equals(Object o) {
        // Equal whenever hash codes match, so two schedules with the same stationorgid are equal
        // regardless of code, date or time.
        return o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits. For example, 4294967297L and 1L both give 1 and so
        // count as equal.
        return (int) stationorgid;
    }

    @Override
    public int describeContents() {
        // Zero reports that the flattened form holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order fixes the layout: eleven strings with residualnumber sixth, a double, a
        // long, seven strings, the long stationorgid, then an eight-element string array.
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(departdate);
        dest.writeString(departtime);
        dest.writeString(price);
        // residualnumber is sent as a decimal string, so 12 becomes "12". The constructor parses
        // it back, so both sides must keep this form.
        dest.writeString(residualnumber + "");
        dest.writeString(departstation);
        dest.writeString(reachstation);
        dest.writeString(seattype);
        dest.writeString(reachcity);
        dest.writeString(bustype);
        // Written raw, so the reader must call readDouble and then readLong at this same point.
        dest.writeDouble(paixunprice);
        dest.writeLong(paixundepartdate);
        dest.writeString(runTime);
        dest.writeString(rundistance);
        dest.writeString(flag);
        dest.writeString(iscansell);
        dest.writeString(enable);
        dest.writeString(discountprice);
        dest.writeString(passedstationshow);
        // stationorgid goes last among the single values, just before the array.
        dest.writeLong(stationorgid);
        // Packs eight fields into one array that always has length eight; isaddschedule is second
        // here though it is declared apart, and the constructor reads by these exact indexes.
        dest.writeStringArray(new String[]{centerscheduleplanid, isaddschedule, isaddrefundmsg, islineschedule, scheduletype, iseffective, amount, address});
    }


    /**
     * Android looks this field up by the exact name CREATOR to rebuild instances, so it must stay
     * public static with that name.
     */
    public static final Parcelable.Creator<WebScheduleVo> CREATOR = new Parcelable.Creator<WebScheduleVo>() {

        @Override
        public WebScheduleVo createFromParcel(Parcel source) {
            // Hands the parcel to the package-private constructor, which consumes values in write
            // order.
            return new WebScheduleVo(source);
        }

        @Override
        public WebScheduleVo[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new WebScheduleVo[size];
        }
    };

    /**
     * Used only by CREATOR. It reads the fields in the exact order writeToParcel wrote them.
     */
    WebScheduleVo(Parcel in) {
        // Reads pair one to one with the writes in writeToParcel, type for type, so a read of the
        // wrong type at any position garbles that field and every one after it.
        id = in.readString();
        code = in.readString();
        departdate = in.readString();
        departtime = in.readString();
        price = in.readString();
        // This read must stay sixth to match the writer. Integer.parseInt throws
        // NumberFormatException if the string is not a decimal int.
        residualnumber = Integer.parseInt(in.readString());
        departstation = in.readString();
        reachstation = in.readString();
        seattype = in.readString();
        reachcity = in.readString();
        bustype = in.readString();
        paixunprice = in.readDouble();
        paixundepartdate = in.readLong();
        runTime = in.readString();
        rundistance = in.readString();
        flag = in.readString();
        iscansell = in.readString();
        enable = in.readString();
        discountprice = in.readString();
        passedstationshow = in.readString();
        // Restoring stationorgid before the array means the copy's hashCode equals the sender's,
        // so the copy and the original compare equal.
        stationorgid = in.readLong();
        // Indexes 0 to 7 below match the writer's array; because the writer always sends eight
        // elements, each index is present.
        String[] added = in.createStringArray();
        centerscheduleplanid = added[0];
        // Index 1 holds isaddschedule, matching its second place in the writer's array rather than
        // its place among the field declarations.
        isaddschedule = added[1];
        isaddrefundmsg = added[2];
        islineschedule = added[3];
        scheduletype = added[4];
        iseffective = added[5];
        amount = added[6];
        address = added[7];
    }

    /**
     * Leaves strings null and numbers 0 until the setters fill them.
     */
    public WebScheduleVo() {

    }
}
