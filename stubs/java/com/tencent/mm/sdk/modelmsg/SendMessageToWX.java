/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written from the app's calls: the share request:
 * a message and the scene (0 a chat with a friend, 1 Moments).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        /**
         * WeChat's WXSceneSession and WXSceneTimeline constants are absent here.
         */
        public int scene;
    }
}
