/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, obfuscated names kept as the app calls them),
 * written from the app's calls: the share API and
 * the stand-in for the Weibo app behind it. The Weibo app is not rebuilt: the stand-in counts as
 * installed (a()), supports the API (b()) and multi-object shares (c() = 10351), and answers each
 * share request (a(j), a(h)) plainly, the way Weibo answers an app: on a later message it starts
 * the activity that made the API again (an Intent to that activity, which gets it in onNewIntent)
 * with the answer; a(Intent, f.a_2) then hands it to the activity as a d.
 *
 * Answer: shared (0). Test hook (only tests call it; it sets the answer to the next share, then
 * the default is back):
 *   com.sina.weibo.sdk.api.a.g.answerNextShare(code)   1 cancelled, 2 failed
 */
package com.sina.weibo.sdk.api.a;

import android.content.Context;
import android.content.Intent;

import standin.sdk.SdkReplies;

public class g {

    private static final int SUPPORT_API = 10351;
    private static final String EXTRA_CODE = "standin.weibo.code";

    private static int nextCode = 0;

    private final Context context;

    g(Context context) {
        this.context = context;
    }

    /** Test hook: the answer to the next share. */
    public static void answerNextShare(int code) {
        nextCode = code;
    }

    public boolean d() {
        return true;
    }

    public boolean a() {
        return true;
    }

    public boolean b() {
        return true;
    }

    public int c() {
        return SUPPORT_API;
    }

    public boolean a(j request) {
        return answer();
    }

    public boolean a(h request) {
        return answer();
    }

    public boolean a(Intent intent, f.a_2 handler) {
        if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
            return false;
        }
        d resp = new d();
        resp.b = intent.getIntExtra(EXTRA_CODE, 0);
        handler.a(resp);
        return true;
    }

    private boolean answer() {
        Intent answer = new Intent(context, context.getClass());
        answer.putExtra(EXTRA_CODE, nextCode);
        answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        nextCode = 0;
        SdkReplies.startActivity(context, answer);
        return true;
    }
}
