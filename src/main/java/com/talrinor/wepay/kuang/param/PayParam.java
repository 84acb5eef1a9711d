/*
 * Fields shared by both confirm requests. PayController fills them after choosing the password or
 * the SMS subclass.
 */
package com.talrinor.wepay.kuang.param;

import com.talrinor.network.protocol.RequestParam;

/**
 * 确认付款
 */
public class PayParam extends RequestParam {
    public String orderId;
    /** 已绑定卡的id，新卡时为null */
    public String uiBankCardId;
    public String uiCvv2;
    public String uiValidDate;
    /** 新卡信息，已绑定卡时为null */
    public BankCardParam cardParam;
    /** yyyyMMdd */
    public String birthday;
}
