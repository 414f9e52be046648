// Stand-in for the Millennial Media SDK start-up: the interstitial stand-in needs nothing started.
package com.millennialmedia;

import android.app.Activity;

public final class MMSDK {
    private MMSDK() {
    }

    public static void initialize(Activity activity) {
    }
}
