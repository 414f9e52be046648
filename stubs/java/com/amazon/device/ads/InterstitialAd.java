// Stand-in for the Amazon Mobile Ads interstitial: loads and shows a local placeholder; no network.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd extends Ad {
    public static int showCount = 0;

    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    /**
     * The activity is ignored and nothing is drawn; Amazon's interstitial shows a full-screen ad
     * over it.
     */
    public InterstitialAd(Activity activity) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        final boolean registered = AdRegistration.key() != null;
        main.post(() -> {
            loaded = registered;
            if (listener == null) return;
            if (registered) listener.onAdLoaded(this, new AdProperties());
            else listener.onAdFailedToLoad(this, new AdError("no app key registered"));
        });
        return registered;
    }

    // expanded, then dismissed
    public boolean showAd() {
        if (!loaded) return false;
        loaded = false;
        showCount++;
        main.post(() -> { if (listener != null) listener.onAdExpanded(this); });
        main.post(() -> { if (listener != null) listener.onAdDismissed(this); });
        return true;
    }
}
