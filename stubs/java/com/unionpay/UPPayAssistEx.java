/*
 * Stand-in for the UnionPay payment plugin (com.unionpay), written from the app's calls. Payment is
 * not rebuilt: startPay counts the plugin as present (returns 0, launched) and answers through the
 * app's own result path: on a later message the activity's onActivityResult gets the answer, whose
 * extra "result" the app reads. installUPPayPlugin has nothing to install.
 *
 * Answer: not paid (RESULT_CANCELED, result "cancel"). Test hook (only tests call it; it sets the
 * answer to the next payment, then "not paid" is back):
 *   UPPayAssistEx.answerNextPay(Activity.RESULT_OK, "success")   the only way a payment succeeds
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import standin.sdk.SdkReplies;

public class UPPayAssistEx {

    private static final int REQUEST_PAY = 10;

    private static int nextResultCode = Activity.RESULT_CANCELED;
    private static String nextResult = "cancel";

    private UPPayAssistEx() {
    }

    /** Test hook: the answer to the next payment. */
    public static void answerNextPay(int resultCode, String result) {
        nextResultCode = resultCode;
        nextResult = result;
    }

    /**
     * None of the order arguments are read, so any order gets the queued answer; the UnionPay
     * plugin opens the payment for the order number it is given.
     */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo,
            String mode) {
        Intent data = new Intent();
        data.putExtra("result", nextResult);
        SdkReplies.activityResult((Activity) context, REQUEST_PAY, nextResultCode, data);
        nextResultCode = Activity.RESULT_CANCELED;
        nextResult = "cancel";
        return 0;
    }

    public static void installUPPayPlugin(Context context) {
    }
}
