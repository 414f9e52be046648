// Stand-in for the Millennial Media SDK start-up (shortened name f): records that the SDK was started.
package com.millennialmedia;

import android.app.Activity;

import java.util.Objects;

public final class f {
    public static boolean initialized = false;

    private f() {
    }

    public static void a(Activity activity) {
        Objects.requireNonNull(activity, "activity");
        initialized = true;
    }
}
