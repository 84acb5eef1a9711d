/*
 * Pay-by-number request: the card number and whether to send an SMS code.
 */
package com.talrinor.wepay.kuang.param;

import com.talrinor.network.protocol.RequestParam;

/**
 * 按卡号付款
 */
public class CardNumParam extends RequestParam {
    public String uiBankCardNum;
    public boolean uiUseSms;
}
