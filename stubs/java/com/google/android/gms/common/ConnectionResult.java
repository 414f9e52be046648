// Stand-in for the Play services connection result: an optional resolution to start.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {
    private PendingIntent resolution;

    // has a resolution
    public boolean a() {
        return resolution != null;
    }

    // start the resolution for a result
    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) return;
        activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
}
