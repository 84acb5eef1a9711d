/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, obfuscated names kept as the app calls them),
 * written from the app's calls: the message of a
 * share with the web page only (a), for clients that take one object. Sent in a request api.a.h.
 */
package com.sina.weibo.sdk.api;

public class a_2 {
    public WebpageObject a;
}
