/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), written from the app's calls: the listener
 * that QQ login, user info and QZone share answer to (LoginFragment, ShareToQqActivity).
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
