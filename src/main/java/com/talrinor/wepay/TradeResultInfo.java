package com.talrinor.wepay;

import java.io.Serializable;

/**
 * 支付结果，放在WePay.PAY_RESULT下返回给调用方
 */
public class TradeResultInfo implements Serializable {
    /** 1: 支付成功, 0: 未支付 */
    public int resultStatus;
    /** 支付成功时的token */
    public String token;
}
