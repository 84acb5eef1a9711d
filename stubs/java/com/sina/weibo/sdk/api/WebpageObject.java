/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, obfuscated names kept as the app calls them),
 * written from the app's calls: the web page of a
 * share: c id, d title, e description, a the page URL, g the default text; a(Bitmap) sets the
 * thumbnail.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String a;
    public String c;
    public String d;
    public String e;
    public String g;
    private Bitmap thumb;

    public void a(Bitmap thumb) {
        this.thumb = thumb;
    }
}
