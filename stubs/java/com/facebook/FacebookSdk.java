// Stand-in for the Facebook SDK start-up: the other Facebook stand-ins need nothing started.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
