// Stand-in for the Google Analytics logger: keeps the chosen log level.
package com.google.android.gms.analytics;

public final class Logger {
    private int logLevel;

    Logger() {
    }

    /**
     * The level is only stored; nothing here writes log output.
     */
    public void setLogLevel(int level) {
        logLevel = level;
    }
}
