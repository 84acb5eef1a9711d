/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, obfuscated names kept as the app calls them),
 * written from the app's calls: the share request
 * with one object: a the transaction, b the message.
 */
package com.sina.weibo.sdk.api.a;

public class h {
    public String a;
    public com.sina.weibo.sdk.api.a_2 b;
}
