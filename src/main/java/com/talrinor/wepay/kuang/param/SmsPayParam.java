/*
 * Confirm request that adds the SMS check code to the PayParam fields.
 */
package com.talrinor.wepay.kuang.param;

/**
 * 短信验证码确认付款
 */
public class SmsPayParam extends PayParam {
    public String checkcode;
}
