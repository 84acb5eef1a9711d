/*
 * New-card request. BankCardFragment always fills the card and mobile fields, and fills holder,
 * ID, CVV2 and expiry only on the full form. PayController sets orderId and may flip uiUseSms.
 */
package com.talrinor.wepay.kuang.param;

import com.talrinor.network.protocol.RequestParam;

/**
 * 新卡付款：先提交卡号和银行预留手机号（uiUseSms为false），服务器要求时再补充银行卡信息
 */
public class BankCardParam extends RequestParam {
    public String orderId;
    public String uiBankCardNum;
    public String uiCardHolderMobile;
    public String uiBankCodeEn;
    public String uiBankCardType;
    public String uiCardHolderName;
    public String uiCardHolderIdCard;
    public String uiCvv2;
    /** MMYY */
    public String uiValidDate;
    /** true: 发送短信验证码 */
    public boolean uiUseSms;
}
