/*
 * Request to pay with a bound card identified by id, with optional CVV2, expiry and SMS choice.
 */
package com.talrinor.wepay.kuang.param;

import com.talrinor.network.protocol.RequestParam;

/**
 * 已绑定的银行卡付款
 */
public class BoundCardParam extends RequestParam {
    public String orderId;
    public String uiBankCardId;
    public String uiCvv2;
    /** MMYY */
    public String uiValidDate;
    public boolean uiUseSms;
}
