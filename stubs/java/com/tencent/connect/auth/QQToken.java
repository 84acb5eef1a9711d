/*
 * Stand-in for the QQ open SDK (com.tencent.connect), written from the app's calls: the token that
 * QQAuth.getQQToken gives and UserInfo reads. It holds the QQ account that the stand-in login
 * signed in (none before QQAuth.login has answered).
 */
package com.tencent.connect.auth;

public class QQToken {
    private String openId;
    private String nickname;
    private String gender;

    /**
     * signIn exists only in this stub; QQ's token is filled through setOpenId and setAccessToken.
     */
    void signIn(String openId, String nickname, String gender) {
        this.openId = openId;
        this.nickname = nickname;
        this.gender = gender;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }
}
