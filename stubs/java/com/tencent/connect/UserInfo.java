/*
 * Stand-in for the QQ open SDK (com.tencent.connect), written from the app's calls: the profile of
 * the QQ account that QQAuth.login signed in. getUserInfo answers on a later message with a
 * JSONObject {"ret":0, "nickname", "gender"}, or onError when the token holds no account yet.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import standin.sdk.SdkReplies;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        // Answers from the token with no network call, where QQ's SDK fetches the profile from
        // QQ's servers; the figureurl fields are absent.
        SdkReplies.later(new Runnable() {
            @Override
            public void run() {
                if (token.getOpenId() == null) {
                    listener.onError(new UiError(-1, "not logged in", "no openid in the token"));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0)
                            .put("nickname", token.getNickname()).put("gender", token.getGender()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
