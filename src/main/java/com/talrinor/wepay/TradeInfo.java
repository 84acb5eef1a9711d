/*
 * Trade record in public fields, Serializable so it can travel in an Intent extra; tradeAmount
 * counts fen, so 12.50 yuan is passed as 1250.
 */
package com.talrinor.wepay;

import java.io.Serializable;

/**
 * 商户交易信息，由商户后台签名后交给WePay.pay
 */
public class TradeInfo implements Serializable {
    public String merchantSign;
    public String merchantMobile;
    public String merchantNum;
    public String tradeNum;
    public String tradeName;
    /** 交易时间，格式 yyyy-MM-dd HH:mm:ss */
    public String tradeTime;
    /** 交易金额，单位：分 */
    public long tradeAmount;
    public String currency;
    public String notifyUrl;
    public String token;
    public String merchantJdPin;
    public String merchantOuterOrderNum;
    public String merchantUserId;
    public String merchantRemark;
    public String tradeDescription;
}
