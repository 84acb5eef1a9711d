/*
 * Classifies card-type codes. Both checks return false for null, so an unknown type counts as
 * neither debit nor credit.
 */
package com.talrinor.wepay.kuang.model;

/**
 * 卡类型：DEBIT/DC 储蓄卡，CREDIT/CC 信用卡
 */
public final class CardTypes {
    public static boolean isDebitCard(String type) {
        return "DEBIT".equals(type) || "DC".equals(type);
    }

    public static boolean isCreditCard(String type) {
        return "CREDIT".equals(type) || "CC".equals(type);
    }
}
