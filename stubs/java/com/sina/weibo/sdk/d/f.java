/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, obfuscated names kept as the app calls them),
 * written from the app's calls: a() makes a
 * unique id (for the shared web page object).
 */
package com.sina.weibo.sdk.d;

import java.util.UUID;

public class f {

    private f() {
    }

    public static String a() {
        return UUID.randomUUID().toString();
    }
}
