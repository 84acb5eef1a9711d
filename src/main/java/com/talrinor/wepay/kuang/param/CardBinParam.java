/*
 * Card-bin lookup request carrying only a card number.
 */
package com.talrinor.wepay.kuang.param;

import com.talrinor.network.protocol.RequestParam;

/**
 * 卡bin查询
 */
public class CardBinParam extends RequestParam {
    public String uiBankCardNum;
}
