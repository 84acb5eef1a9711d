/*
 * Holds ticket-list filter settings: an on-sale flag starting false, a time in minutes starting at
 * 15, and a boarding station starting at -1.
 */
package cn.ralledor.phone.coach.ticket.bean;

public class TicksFilter {

    private boolean onSale = false;
    /**
     * A byte holds -128 to 127, so setTime((byte) 200) stores -56.
     */
    private byte time = 15;//分钟
    private int station = -1;//上车地点

    public int getStation() {
        return station;
    }

    public byte getTime() {
        return time;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public void setOnSale(boolean onSale) {
        this.onSale = onSale;
    }

    public void setStation(int station) {
        this.station = station;
    }

    public void setTime(byte time) {
        this.time = time;
    }

}
