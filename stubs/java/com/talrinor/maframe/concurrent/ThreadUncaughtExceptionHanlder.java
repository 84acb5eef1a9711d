// Stand-in for the talrinor "maframe" library's error reporter
// (com.talrinor.maframe.concurrent.ThreadUncaughtExceptionHanlder, name as the callers spell it):
// logs the exception instead of crashing.
package com.talrinor.maframe.concurrent;

import android.util.Log;

public class ThreadUncaughtExceptionHanlder {
    public ThreadUncaughtExceptionHanlder() {
    }

    public void uncaughtException(Throwable throwable) {
        Log.e("ThreadUncaughtException", String.valueOf(throwable), throwable);
    }
}
