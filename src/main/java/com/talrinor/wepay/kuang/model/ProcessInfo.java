/*
 * Current step and its display data. The flags say whether a birthday, a payment password, or
 * setting a password applies.
 */
package com.talrinor.wepay.kuang.model;

/**
 * 服务器返回的当前付款步骤
 */
public class ProcessInfo {
    public String processCode;
    public String merchantShortName;
    public String bankCardMessage;
    public String mobileMessage;
    /**
     * ChooseBankFragment marks the listed card whose id equals this value as selected.
     */
    public String bankCardId;
    public String securityCardHolderIdCard;
    public String securityCardHolderName;
    public String signFailMessage;
    public String token;
    public String payResultTitle;
    public String payResultMessage;
    public String errorFlag;
    public boolean needInputBirthday;
    public boolean canUsePayPwd;
    public boolean canSetPayPwd;
}
