// Stand-in for the talrinor "maframe" library's single-method callback (com.talrinor.maframe.concurrent.Callbackable).
package com.talrinor.maframe.concurrent;

public interface Callbackable<T> {
    void callback(T result);
}
