/*
 * Stand-in for the UnionPay payment plugin (com.unionpay, obfuscated name kept as the app calls
 * it): the same two calls as UPPayAssistEx under another name, a(activity, ...) = startPay and
 * a(activity) = installUPPayPlugin. Its answer and test hook are UPPayAssistEx's.
 */
package com.unionpay;

import android.app.Activity;

public class a_2 {

    private a_2() {
    }

    public static int a(Activity activity, String spId, String sysProvider, String orderInfo,
            String mode) {
        return UPPayAssistEx.startPay(activity, spId, sysProvider, orderInfo, mode);
    }

    public static void a(Activity activity) {
        UPPayAssistEx.installUPPayPlugin(activity);
    }
}
