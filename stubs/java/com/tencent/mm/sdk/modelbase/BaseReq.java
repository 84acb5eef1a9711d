/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written from the app's calls: the base of
 * the requests the app sends through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's abstract getType and checkArgs are absent here.
 */
public abstract class BaseReq {
    public String transaction;
}
