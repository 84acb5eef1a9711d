/*
 * Card-bin answer with number, bank code and type; BankCardFragment pre-fills it.
 */
package com.talrinor.wepay.kuang.model;

/**
 * 卡bin查询结果
 */
public class CardBinInfo {
    public String bankcardNum;
    public String bankCodeEn;
    public String bankCardType;
}
