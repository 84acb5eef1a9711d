/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, obfuscated names kept as the app calls them),
 * written from the app's calls: the login listener
 * that LoginFragment implements: a(Bundle) signed in, a() cancelled, a(exception) failed.
 */
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c {

    void a(Bundle values);

    void a();

    void a(com.sina.weibo.sdk.b.c e);
}
