/*
 * Carries a message, a count and two lists, one of OftenUse and one of CardTypeList entries, with
 * plain accessors and no logic linking them.
 */
package cn.ralledor.phone.coach.order.bean;

import java.util.ArrayList;

public class OftenUseChange {
    private String message;

    /**
     * Set independently of the list, so it need not equal the list's size. The list itself may be
     * null.
     */
    private int count;

    private ArrayList<OftenUse> oftenUses;

    private ArrayList<CardTypeList> cardTypeLists;

    /**
     * Returns the stored list itself, not a copy, so changes through it show up here; the setters
     * likewise keep the caller's list as given.
     */
    public ArrayList<CardTypeList> getCardTypeLists() {
        return cardTypeLists;
    }

    public void setCardTypeLists(ArrayList<CardTypeList> cardTypeLists) {
        this.cardTypeLists = cardTypeLists;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<OftenUse> getOftenUses() {
        return oftenUses;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOftenUses(ArrayList<OftenUse> oftenUses) {
        this.oftenUses = oftenUses;
    }
}
