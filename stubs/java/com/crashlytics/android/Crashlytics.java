// Stand-in for Crashlytics crash reports: logged exceptions are kept in a list instead of being uploaded.
package com.crashlytics.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Crashlytics {
    public static final List<Throwable> loggedExceptions = new CopyOnWriteArrayList<>();

    public Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        if (throwable != null) loggedExceptions.add(throwable);
    }
}
