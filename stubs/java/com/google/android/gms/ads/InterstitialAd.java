// Stand-in for the Google Mobile Ads interstitial: loads and shows a local placeholder; no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    public static int showCount = 0;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) throw new IllegalStateException("setAdUnitId must be called before loadAd");
        main.post(() -> {
            // Loading always succeeds here, so onAdFailedToLoad is never called; Google's
            // interstitial reports network and no-fill errors through it.
            loaded = true;
            if (listener != null) listener.onAdLoaded();
        });
    }

    // shows once per load: opened, then closed
    public void show() {
        if (!loaded) return;
        loaded = false;
        showCount++;
        main.post(() -> { if (listener != null) listener.onAdOpened(); });
        main.post(() -> { if (listener != null) listener.onAdClosed(); });
    }
}
