/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, obfuscated names kept as the app calls them),
 * written from the app's calls: the SDK's log.
 */
package com.sina.weibo.sdk.d;

import android.util.Log;

public class a_2 {

    private a_2() {
    }

    public static void c(String tag, String msg) {
        Log.e(tag, msg);
    }
}
