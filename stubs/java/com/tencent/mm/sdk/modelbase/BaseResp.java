/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written from the app's calls: the answer that
 * IWXAPI.handleIntent hands to IWXAPIEventHandler.onResp. The ErrCode values are compile-time
 * constants because the app uses them as case labels.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    /**
     * Lacks WeChat's ERR_COMM, ERR_SENT_FAILED and ERR_UNSUPPORT.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    /**
     * WeChat's errStr and transaction fields are absent here.
     */
    public int errCode;
}
