/*
 * Supported bank, with flags for which card types it accepts and whether its credit cards need
 * CVV2 or expiry.
 */
package com.talrinor.wepay.kuang.model;

/**
 * 支持的银行
 */
public class BankInfo {
    public String bankName;
    public String rank;
    public String bankCodeEn;
    public String bankLogo;
    public String bankServiceTel;
    public String creditCardAgreementUrl;
    public boolean supportCredit;
    public boolean supportDebit;
    public boolean creditNeedCvv;
    public boolean creditNeedValid;
}
