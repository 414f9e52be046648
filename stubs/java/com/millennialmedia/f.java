// Stand-in for the Millennial Media SDK start-up (shortened name f): the interstitial stand-in needs nothing started.
package com.millennialmedia;

import android.app.Activity;

public final class f {
    private f() {
    }

    public static void a(Activity activity) {
    }
}
