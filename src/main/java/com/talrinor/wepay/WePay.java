/*
 * Checks a merchant's trade record and, if it passes, opens the payment screen for a result. pay
 * first runs verifyTradeInfo, which stops at the first failing field and returns a localized
 * message from string resources. Only when that returns null does pay set absent optional fields
 * to empty strings and start WePayActivity with the record attached under TRADE_INFO. The caller
 * gets either the message or null, and the screen's outcome later reaches the calling activity's
 * onActivityResult with the same request code.
 */
package com.talrinor.wepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.talrinor.wepay.util.InputValidator;
import com.talrinor.wepay.kuang.ui.WePayActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class WePay {
    /**
     * TradeInfo class 的key
     */
    public static final String TRADE_INFO = "tradeInfo";
    /**
     * PayActivity 返回的结果
     */
    public static final String PAY_RESULT = "payResult";

    /**
     * 验证交易信息
     *
     * @return 错误信息, 无错误时，返回为null
     */
    private static String verifyTradeInfo(Context context, TradeInfo mTradeInfo) {
        // The checks run in a fixed order and the first failure wins, so a record with an empty
        // sign and an empty trade number reports only the sign error.
        if (TextUtils.isEmpty(mTradeInfo.merchantSign)) {
            return context.getResources().getString(R.string.wepay_verify_merchantsign_error);
        }
        // The mobile number is optional: empty passes, and only a non-empty value must satisfy
        // InputValidator.isValidMobile.
        if (!TextUtils.isEmpty(mTradeInfo.merchantMobile) && !InputValidator.isValidMobile(mTradeInfo.merchantMobile)) {
            // 商户手机号格式错误
            return context.getResources().getString(R.string.wepay_verify_mobile_error);
        }
        if (TextUtils.isEmpty(mTradeInfo.merchantNum)) {
            return context.getResources().getString(R.string.wepay_verify_merchantnum_error);
        }
        if (TextUtils.isEmpty(mTradeInfo.tradeNum)) {
            return context.getResources().getString(R.string.wepay_verify_tradenum_error);
        }
        if (TextUtils.isEmpty(mTradeInfo.tradeName)) {
            return context.getResources().getString(R.string.wepay_verify_tradename_error);
        }
        // This null test comes before parsing, so a missing time and a malformed time give the
        // same message.
        if (mTradeInfo.tradeTime == null) {
            return context.getResources().getString(R.string.wepay_verify_tradetime_error);
        }
        try {
            // SimpleDateFormat is lenient by default and parse(String) may stop before the end of
            // the text, so values that only begin with a matching pattern, or have out-of-range
            // fields, can still pass; the parsed result is discarded.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.parse(mTradeInfo.tradeTime);

        } catch (ParseException e) {
            return context.getResources().getString(R.string.wepay_verify_tradetime_error);
        }
        // Zero counts as invalid; only strictly positive amounts pass.
        if (mTradeInfo.tradeAmount <= 0) {
            return context.getResources().getString(R.string.wepay_verify_tradeamount_error);
        }
        if (TextUtils.isEmpty(mTradeInfo.currency)) {
            return context.getResources().getString(R.string.wepay_verify_currency_error);
        }
        if (TextUtils.isEmpty(mTradeInfo.notifyUrl)) {
            return context.getResources().getString(R.string.wepay_verify_notifyUrl_error);
        }
        return null;
    }

    /**
     * 开始支付流程
     *
     * @param requestCode 请求码
     * @return 错误信息, 无错误时，返回为null
     */
    public static String pay(Activity activity, TradeInfo mTradeInfo, int requestCode) {
        // Messages are read through the application context, so they come from the app's
        // resources.
        String errorMsg = verifyTradeInfo(activity.getApplicationContext(), mTradeInfo);
        // A non-null message means nothing was launched and the record is left as it was.
        if (!TextUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }
        // These blanks mutate the caller's object, so after a successful call every optional field
        // is non-null (at least "").
        if (TextUtils.isEmpty(mTradeInfo.token)) {
            mTradeInfo.token = "";
        }
        if (TextUtils.isEmpty(mTradeInfo.merchantJdPin)) {
            mTradeInfo.merchantJdPin = "";
        }
        if (TextUtils.isEmpty(mTradeInfo.merchantOuterOrderNum)) {
            mTradeInfo.merchantOuterOrderNum = "";
        }
        if (TextUtils.isEmpty(mTradeInfo.merchantUserId)) {
            mTradeInfo.merchantUserId = "";
        }
        if (TextUtils.isEmpty(mTradeInfo.merchantMobile)) {
            mTradeInfo.merchantMobile = "";
        }
        if (TextUtils.isEmpty(mTradeInfo.merchantRemark)) {
            mTradeInfo.merchantRemark = "";
        }
        if (TextUtils.isEmpty(mTradeInfo.tradeDescription)) {
            mTradeInfo.tradeDescription = "";
        }
        Intent intent = new Intent();
        intent.setClass(activity, WePayActivity.class);
        // The whole record travels to WePayActivity as a single extra under TRADE_INFO.
        intent.putExtra(TRADE_INFO, mTradeInfo);
        activity.startActivityForResult(intent, requestCode);

        // Null only means the screen was started, not that the payment succeeded.
        return null;
    }
}
