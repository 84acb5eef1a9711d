/*
 * Opening request built from TradeInfo; it is resent when no card has been chosen yet.
 */
package com.talrinor.wepay.kuang.param;

import com.talrinor.network.protocol.RequestParam;
import com.talrinor.wepay.TradeInfo;

/**
 * 开始付款：商户订单
 */
public class MerchantParam extends RequestParam {
    public String merchantToken;
    public String merchantJdPin;
    public String merchantUserId;
    /** 商户签名的交易信息 */
    public TradeInfo tradeInfo;
}
