/*
 * Static format checks for payment inputs. Each check returns false on null, and matches requires
 * the whole string to fit.
 */
package com.talrinor.wepay.util;

import java.util.Calendar;

/**
 * 输入校验
 */
public final class InputValidator {

    /** 11位手机号，1开头 */
    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.matches("1[3-9][0-9]{9}");
    }

    /** 银行卡号：12到19位数字 */
    public static boolean isValidBankCardNum(String cardNum) {
        return cardNum != null && cardNum.matches("[0-9]{12,19}");
    }

    /** 身份证号：15位或18位（末位可为X），或服务器返回的带*号的号码 */
    public static boolean isValidIdNum(String idNum) {
        // Accepts four forms: 18 characters with an optional X last, 15 digits, or 18- and
        // 15-character forms whose middle characters are asterisks.
        return idNum != null && idNum.matches("[0-9]{17}[0-9xX]|[0-9]{15}|[0-9]\\*{16}[0-9xX]|[0-9]\\*{13}[0-9]");
    }

    /** CVV2：卡背面3位数字 */
    public static boolean isValidCvv(String cvv) {
        return cvv != null && cvv.matches("[0-9]{3}");
    }

    /** 有效期MMYY：月份01到12，且未过期 */
    public static boolean isValidExpiryDate(String mmyy) {
        if (mmyy == null || !mmyy.matches("(0[1-9]|1[0-2])[0-9]{2}"))
            return false;
        Calendar now = Calendar.getInstance();
        int month = Integer.parseInt(mmyy.substring(0, 2));
        int year = 2000 + Integer.parseInt(mmyy.substring(2, 4));
        // Compares month counts. MMYY with month 05 and year Y gives Y*12+5. That equals the
        // current value throughout month 5 of year Y, because Calendar.MONTH counts from 0 and one
        // is added, so the card stays valid through its expiry month.
        return year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }
}
