package com.talrinor.wepay.kuang.param;

/**
 * 新卡付款：补充银行卡信息
 */
public class BankCardParam extends CardNumParam {
    public String uiBankCodeEn;
    public String uiBankCardType;
    public String uiCardHolderName;
    public String uiCardHolderIdCard;
    public String uiCvv2;
    /** MMYY */
    public String uiValidDate;
}
