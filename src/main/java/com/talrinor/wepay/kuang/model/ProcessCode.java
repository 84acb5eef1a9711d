/*
 * String step codes returned by the server, with null-tolerant checks for the confirm and
 * sign-fail steps.
 */
package com.talrinor.wepay.kuang.model;

/**
 * 服务器返回的步骤码
 */
public final class ProcessCode {
    public static final String SELECT_BANK_CARD = "selectBankCard";
    public static final String INPUT_CARD_AND_MOBILE = "inputCardAndMobile";
    /**
     * inputBankCardInfo switches BankCardFragment to its full form.
     */
    public static final String INPUT_BANK_CARD_INFO = "inputBankCardInfo";
    /**
     * These two confirm codes decide confirmPay's choice between password and SMS, and drive the
     * toggle in changeConfirmType.
     */
    public static final String SMS_PAY_CONFIRM = "smsPayConfirm";
    public static final String PAY_PWD_PAY_CONFIRM = "payPwdPayConfirm";
    /**
     * signFail makes ChooseBankCallback open SignFailFragment.
     */
    public static final String SIGN_FAIL = "signFail";
    public static final String RESULT = "result";
    public static final String PAY_SUCCESS = "paySuccess";
    public static final String PAY_FAIL = "payFail";
    public static final String PAY_ERROR = "payError";
    public static final String SET_PWD_SUCCESS = "setPwdSuccess";

    /**
     * Calling equals on the constant returns false for a null code instead of throwing.
     */
    public static boolean isPayPwdConfirm(String code) {
        return PAY_PWD_PAY_CONFIRM.equals(code);
    }

    public static boolean isSmsConfirm(String code) {
        return SMS_PAY_CONFIRM.equals(code);
    }

    public static boolean isSignFail(String code) {
        return SIGN_FAIL.equals(code);
    }
}
