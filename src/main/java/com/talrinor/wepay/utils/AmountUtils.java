/*
 * Formats an amount in fen as yuan text with two decimals.
 */
package com.talrinor.wepay.utils;

/**
 * 金额格式化
 */
public final class AmountUtils {

    /** 分转为元，保留两位小数，例如 1234 得 "12.34" */
    public static String formatAmount(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }
}
