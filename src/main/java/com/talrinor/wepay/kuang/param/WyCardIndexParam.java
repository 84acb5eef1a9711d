/*
 * Switches a WY card, identified by its list index, between SMS and password verification.
 */
package com.talrinor.wepay.kuang.param;

import com.talrinor.network.protocol.RequestParam;

/**
 * “网银+”卡换验证方式
 */
public class WyCardIndexParam extends RequestParam {
    public String orderId;
    public int wyBankCardIndex;
    public boolean uiUseSms;
}
