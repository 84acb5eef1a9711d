/*
 * Stand-in for the QQ open SDK (com.tencent.connect), written from the app's calls: QQ login. QQ's
 * sign-in is not rebuilt: login answers plainly, on a later message, to the listener the app gives:
 * onComplete with a JSONObject {"ret":0, "openid", "access_token"}, and the token now holds that
 * account, whose profile UserInfo.getUserInfo answers.
 *
 * Answer: openid "standin-qq-openid", nickname "QQ用户", gender "男". Test hook (only tests call
 * it; it sets the answer to the next login, then the default is back):
 *   QQAuth.answerNextLogin(openid, nickname, gender)   openid null = the user cancels
 */
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

import standin.sdk.SdkReplies;

public class QQAuth {

    private static final String OPENID = "standin-qq-openid";
    private static final String NICKNAME = "QQ用户";
    private static final String GENDER = "男";

    private static String nextOpenId = OPENID;
    private static String nextNickname = NICKNAME;
    private static String nextGender = GENDER;

    private final QQToken token = new QQToken();

    private QQAuth() {
    }

    /**
     * appId and context are ignored here; QQ's SDK ties the login to appId.
     */
    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    /** Test hook: the account the next login signs in (openid null: cancelled). */
    public static void answerNextLogin(String openId, String nickname, String gender) {
        nextOpenId = openId;
        nextNickname = nickname;
        nextGender = gender;
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * Shows no QQ login page or app and signs in the preset account; the reply lacks QQ's
     * expires_in and other token fields.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final String openId = nextOpenId;
        final String nickname = nextNickname;
        final String gender = nextGender;
        nextOpenId = OPENID;
        nextNickname = NICKNAME;
        nextGender = GENDER;
        SdkReplies.later(new Runnable() {
            @Override
            public void run() {
                if (openId == null) {
                    listener.onCancel();
                    return;
                }
                token.signIn(openId, nickname, gender);
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId)
                            .put("access_token", "token-" + openId));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
