/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, obfuscated names kept as the app calls them),
 * written from the app's calls: the factory of
 * the share API g.
 */
package com.sina.weibo.sdk.api.a;

import android.content.Context;

public class n {

    private n() {
    }

    public static g a(Context context, String appKey) {
        return new g(context);
    }
}
