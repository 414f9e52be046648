// Stand-in for the Facebook SDK start-up: keeps the application context for the other Facebook stand-ins.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static Context getApplicationContext() {
        Context context = applicationContext;
        if (context == null) throw new IllegalStateException("FacebookSdk.sdkInitialize was not called");
        return context;
    }
}
