/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, obfuscated names kept as the app calls them),
 * written from the app's calls: the text of a
 * share (field g).
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String g;
}
