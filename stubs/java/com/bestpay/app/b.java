/*
 * Stand-in for the Bestpay payment SDK (com.bestpay.app, obfuscated name kept as the app calls it),
 * written from the app's calls: new b(activity) (made in a field initialiser, so the activity is
 * only kept), a(orderInfo) starts the payment. Payment is not rebuilt: the answer comes through the
 * app's own result path: on a later message the activity's onActivityResult gets it, with the
 * extra "result" that the app reads.
 *
 * Answer: not paid (RESULT_CANCELED, result "cancel"). Test hook (only tests call it; it sets the
 * answer to the next payment, then "not paid" is back):
 *   com.bestpay.app.b.answerNextPay(Activity.RESULT_OK, "success")   the only way a payment succeeds
 */
package com.bestpay.app;

import android.app.Activity;
import android.content.Intent;

import standin.sdk.SdkReplies;

public class b {

    private static final int REQUEST_PAY = 11;

    private static int nextResultCode = Activity.RESULT_CANCELED;
    private static String nextResult = "cancel";

    private final Activity activity;

    public b(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the answer to the next payment. */
    public static void answerNextPay(int resultCode, String result) {
        nextResultCode = resultCode;
        nextResult = result;
    }

    public void a(String orderInfo) {
        Intent data = new Intent();
        data.putExtra("result", nextResult);
        SdkReplies.activityResult(activity, REQUEST_PAY, nextResultCode, data);
        nextResultCode = Activity.RESULT_CANCELED;
        nextResult = "cancel";
    }
}
