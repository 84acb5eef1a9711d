// Stand-in for Google Analytics' logger (com.google.android.gms.analytics.Logger): keeps the level.
package com.google.android.gms.analytics;

public class Logger {
    public static class LogLevel {
        public static final int VERBOSE = 0;
    }

    int logLevel = 1;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
