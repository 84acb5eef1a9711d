package com.talrinor.wepay.kuang.model;

/**
 * 用户已绑定的银行卡
 */
public class BindCardInfo extends BankCardInfo {
}
