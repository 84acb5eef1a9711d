/*
 * Values typed on the confirm page, which confirmPay copies into its request.
 */
package com.talrinor.wepay.kuang.model;

/**
 * 确认付款页收集的验证信息
 */
public class ConfirmParam {
    public String payPwd;
    public String checkcode;
    public String birthday;
}
