/*
 * Sets a payment password after a payment, using an order id and a token.
 */
package com.talrinor.wepay.kuang.param;

import com.talrinor.network.protocol.RequestParam;

/**
 * 付款成功后设置支付密码
 */
public class SetPwdParam extends RequestParam {
    public String orderId;
    public String token;
    public String payPwd;
}
