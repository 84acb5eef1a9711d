/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, obfuscated names kept as the app calls them),
 * written from the app's calls: Weibo login.
 * Weibo's sign-in is not rebuilt: a(listener) answers plainly, on a later message, to the listener
 * the app gives, with a Bundle {"uid", "access_token", "expires_in"} that a_2.a(Bundle) reads.
 *
 * Answer: uid "10001", token "standin-weibo-token", valid for a day. Test hook (only tests call it;
 * it sets the answer to the next login, then the default is back):
 *   com.sina.weibo.sdk.a.b.answerNextLogin(uid, token)   uid null = the user cancels
 */
package com.sina.weibo.sdk.a;

import android.content.Context;
import android.os.Bundle;

import standin.sdk.SdkReplies;

public class b {

    private static final String UID = "10001";
    private static final String TOKEN = "standin-weibo-token";

    private static String nextUid = UID;
    private static String nextToken = TOKEN;

    public b(Context context, String appKey, String redirectUrl, String scope) {
    }

    /** Test hook: the account the next login signs in (uid null: cancelled). */
    public static void answerNextLogin(String uid, String token) {
        nextUid = uid;
        nextToken = token;
    }

    public void a(final c listener) {
        final String uid = nextUid;
        final String token = nextToken;
        nextUid = UID;
        nextToken = TOKEN;
        SdkReplies.later(new Runnable() {
            @Override
            public void run() {
                if (uid == null) {
                    listener.a();
                    return;
                }
                Bundle values = new Bundle();
                values.putString("uid", uid);
                values.putString("access_token", token);
                values.putString("expires_in", "86400");
                listener.a(values);
            }
        });
    }
}
