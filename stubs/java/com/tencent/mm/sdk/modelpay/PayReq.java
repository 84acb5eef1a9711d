/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written from the app's calls: the WeChat Pay
 * request. The app builds it with Gson from the server's pay parameters (so it keeps a no-arg
 * constructor and fields named as the JSON keys) and reads appId.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    /**
     * WeChat's partnerId, prepayId, nonceStr and sign are absent, so Gson drops those keys.
     */
    public String appId;
}
