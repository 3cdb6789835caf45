// Stand-in for Google Analytics' logger (see GoogleAnalytics).
package com.google.android.gms.analytics;

/**
 * Stores the level only and never logs anything, unlike Google Analytics' logger.
 */
public class Logger {
    public int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }
}
