/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written from the app's calls: the shared
 * message around a web page, with its title, description and thumbnail.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    /**
     * Private and web-page only here; WeChat's mediaObject is a public IMediaObject.
     */
    private final WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
