/*
 * Confirm request that adds the payment password to the PayParam fields.
 */
package com.talrinor.wepay.kuang.param;

/**
 * 支付密码确认付款
 */
public class PwdPayParam extends PayParam {
    public String payPwd;
}
