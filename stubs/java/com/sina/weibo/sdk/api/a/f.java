/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, obfuscated names kept as the app calls them),
 * written from the app's calls: f.a_2 is what the
 * sharing activity implements to get the answer from g.a(Intent, f.a_2).
 */
package com.sina.weibo.sdk.api.a;

public interface f {

    interface a_2 {
        void a(d resp);
    }
}
