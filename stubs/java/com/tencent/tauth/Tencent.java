/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), written from the app's calls: sharing to QZone.
 * QQ is not rebuilt: shareToQzone answers plainly, as QQ's share screen would, through the result
 * path the app registers: on a later message the activity's onActivityResult gets RESULT_OK with
 * the answer, which the app hands to handleResultData (or another result code, which the app hands
 * to onActivityResult); either calls the listener: onComplete with a JSONObject {"ret":0},
 * onError, or onCancel.
 *
 * Answer: shared. Test hook (only tests call it; it sets the answer to the next share, then the
 * default is back):
 *   Tencent.answerNextShare(resultCode, ret)   (Activity.RESULT_CANCELED, 0) = cancelled;
 *                                              (Activity.RESULT_OK, ret != 0) = failed with ret
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import standin.sdk.SdkReplies;

public class Tencent {

    private static final int REQUEST_SHARE = 10100;
    private static final String EXTRA_RET = "standin.qq.ret";

    private static int shareResultCode = Activity.RESULT_OK;
    private static int shareRet = 0;

    private IUiListener shareListener;

    private Tencent() {
    }

    /**
     * Both arguments are ignored and every call makes a new instance; in the QQ SDK the app id
     * chooses which registered app the login and share belong to.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Test hook: the answer to the next QZone share. */
    public static void answerNextShare(int resultCode, int ret) {
        shareResultCode = resultCode;
        shareRet = ret;
    }

    /**
     * The params bundle is never read, so any share content, even an empty bundle, gets the same
     * answer; the QQ SDK passes the bundle's title, link and images on to QQ.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shareListener = listener;
        Intent data = new Intent();
        data.putExtra(EXTRA_RET, shareRet);
        SdkReplies.activityResult(activity, REQUEST_SHARE, shareResultCode, data);
        shareResultCode = Activity.RESULT_OK;
        shareRet = 0;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || !data.hasExtra(EXTRA_RET)) {
            listener.onCancel();
            return false;
        }
        int ret = data.getIntExtra(EXTRA_RET, 0);
        if (ret != 0) {
            listener.onError(new UiError(ret, "share failed", "ret=" + ret));
            return true;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || shareListener == null) {
            return false;
        }
        IUiListener listener = shareListener;
        shareListener = null;
        if (resultCode == Activity.RESULT_OK) {
            return handleResultData(data, listener);
        }
        listener.onCancel();
        return true;
    }
}
