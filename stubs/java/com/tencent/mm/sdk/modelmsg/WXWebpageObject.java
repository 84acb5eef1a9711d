/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), written from the app's calls: the web page a
 * share points to.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * Implements no IMediaObject, unlike WeChat's class.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
