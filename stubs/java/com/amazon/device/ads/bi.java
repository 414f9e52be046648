// Stand-in for the Amazon Mobile Ads interstitial (shortened name bi): loads and shows a local placeholder; no network.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class bi extends c {
    public static int showCount = 0;

    private final Handler main = new Handler(Looper.getMainLooper());
    private m listener;
    private boolean loaded;

    public bi(Activity activity) {
    }

    public void a(m listener) {
        this.listener = listener;
    }

    // load
    public boolean b() {
        final boolean registered = r.key() != null;
        main.post(() -> {
            loaded = registered;
            if (listener == null) return;
            if (registered) listener.a(this, new q());
            else listener.a(this, new k("no app key registered"));
        });
        return registered;
    }

    // show: expanded, then dismissed
    public boolean h() {
        if (!loaded) return false;
        loaded = false;
        showCount++;
        main.post(() -> { if (listener != null) listener.a(this); });
        main.post(() -> { if (listener != null) listener.c(this); });
        return true;
    }
}
