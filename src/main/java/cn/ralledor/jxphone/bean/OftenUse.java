/*
 * Carries one saved traveller's details as strings and lets them cross Android component
 * boundaries as a Parcelable. writeToParcel writes the fields to a Parcel, and the package-private
 * constructor reads them back in exactly the same order; CREATOR hands that constructor to the
 * platform. Identity in equals and hashCode rests only on the card id, so two records with
 * different names but the same card id count as the same.
 */
package cn.ralledor.jxphone.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

@SuppressLint("ParcelCreator")
public class OftenUse implements Parcelable {
    private String id, name, cardtype, cardid, mobile, email, vipid,flag;

    /**
     * These defaults of "1" hold only for objects built with the no-argument constructor; the
     * Parcel constructor overwrites them with whatever was written, including null.
     */
    private String premiumcount = "1";// 保险份数

    private String premiumstate = "1";// 保险状态

    private String tickettype = "1";// 票种

    public OftenUse() {
    }

    /**
     * Reads eleven strings in the same sequence writeToParcel writes them; swapping any two reads,
     * or adding a field to one method only, shifts every later value into the wrong field.
     */
    OftenUse(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.cardtype = in.readString();
        this.cardid = in.readString();
        this.mobile = in.readString();
        this.email = in.readString();
        this.vipid = in.readString();
        this.premiumcount = in.readString();
        this.premiumstate = in.readString();
        this.tickettype = in.readString();
        this.flag = in.readString();
    }

    public static final Parcelable.Creator<OftenUse> CREATOR = new Parcelable.Creator<OftenUse>() {
        public OftenUse createFromParcel(Parcel in) {
            return new OftenUse(in);
        }

        public OftenUse[] newArray(int size) {
            return new OftenUse[size];
        }
    };

    /**
     * Zero means the parcelled form holds no file descriptors, which fits writeToParcel writing
     * only strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares card ids only: if the other card id is "A1" and this one is also "A1" the result is
     * true, whatever the names; an argument that is not an OftenUse, or whose card id is null or
     * empty, gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof OftenUse) {
            String cid = ((OftenUse) o).getCardid();
            if (!TextUtils.isEmpty(cid)) {
                return cid.equals(cardid);
            }
        }
        return false;
    }

    public String getCardid() {
        return cardid;
    }

    public String getCardtype() {
        return cardtype;
    }

    public String getEmail() {
        return email;
    }

    public String getFlag() {
        return flag;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getPremiumcount() {
        return premiumcount;
    }

    public String getPremiumstate() {
        return premiumstate;
    }

    public String getTickettype() {
        return tickettype;
    }

    public String getVipid() {
        return vipid;
    }

    @Override
    public int hashCode() {
        return cardid.hashCode();
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public void setCardtype(String cardtype) {
        this.cardtype = cardtype;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPremiumcount(String premiumcount) {
        this.premiumcount = premiumcount;
    }

    public void setPremiumstate(String premiumstate) {
        this.premiumstate = premiumstate;
    }

    public void setTickettype(String tickettype) {
        this.tickettype = tickettype;
    }

    public void setVipid(String vipid) {
        this.vipid = vipid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cardtype);
        dest.writeString(cardid);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(vipid);
        dest.writeString(premiumcount);
        dest.writeString(premiumstate);
        dest.writeString(tickettype);
        dest.writeString(flag);
    }

}
