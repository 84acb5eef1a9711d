/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, obfuscated names kept as the app calls them),
 * written from the app's calls: the answer to a
 * share; b is its code: 0 shared, 1 cancelled, 2 failed.
 */
package com.sina.weibo.sdk.api.a;

public class d {
    public int b;
}
