/*
 * Answer to pay and set-password requests; processResDto starts out non-null.
 */
package com.talrinor.wepay.kuang.model;

/**
 * 付款、设置支付密码的应答
 */
public class PayResultResponse {
    public ProcessInfo processResDto = new ProcessInfo();
}
