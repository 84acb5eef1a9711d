/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written from the app's calls: the API object
 * that WXAPIFactory makes (WXAPIFactory holds the stand-in behind it).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Declares only four of WeChat's IWXAPI methods.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
