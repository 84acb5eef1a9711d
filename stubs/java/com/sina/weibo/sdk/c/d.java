/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, obfuscated names kept as the app calls them),
 * written from the app's calls: the listener of a
 * Weibo web API request: a(String) gets the response body, a(exception) the failure.
 */
package com.sina.weibo.sdk.c;

public interface d {

    void a(String response);

    void a(com.sina.weibo.sdk.b.c e);
}
