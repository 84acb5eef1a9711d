/*
 * A card as shown to the user and used in payment requests. Two getters expose whether CVV2 or
 * expiry must be supplied.
 */
package com.talrinor.wepay.kuang.model;

/**
 * 银行卡：卡类型、银行，及付款时是否需补充CVV2和有效期
 */
public class BankCardInfo {
    public String bankCardNum4;
    public String bankName;
    /** DEBIT/CREDIT */
    public String bankCardType;
    public String bankCodeEn;
    public String bankCardId;
    /** WY: 网银+, JD */
    public String bankCardSource;
    public boolean needCompleteCVV;
    public boolean needUpdateValid;

    public boolean getCreditCVV() {
        return needCompleteCVV;
    }

    public boolean getCreditValid() {
        return needUpdateValid;
    }

    /** 例如 "招商银行信用卡(8888)" */
    public String getCardInfoString() {
        // A missing name or missing last four digits becomes empty, and any type other than CREDIT
        // or CC reads as a debit card. For example, a null name, type CC and digits 1234 give
        // 信用卡(1234).
        return (bankName == null ? "" : bankName) + (CardTypes.isCreditCard(bankCardType) ? "信用卡" : "储蓄卡")
                + (bankCardNum4 == null ? "" : "(" + bankCardNum4 + ")");
    }
}
