/*
 * Starts a signed payment for a WY card chosen by its list index.
 */
package com.talrinor.wepay.kuang.param;

import com.talrinor.network.protocol.RequestParam;

/**
 * “网银+”卡签约付款
 */
public class WyCardParam extends RequestParam {
    public String orderId;
    public int wyBankCardIndex;
}
