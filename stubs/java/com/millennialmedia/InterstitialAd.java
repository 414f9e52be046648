// Stand-in for the Millennial Media interstitial: loads and shows a local placeholder; no network.
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public static int showCount = 0;

    public static class InterstitialAdMetadata {
    }

    public static class InterstitialErrorStatus {
        public InterstitialErrorStatus(String message) {
        }
    }

    public interface InterstitialListener {
        void onLoaded(InterstitialAd ad);

        void onLoadFailed(InterstitialAd ad, InterstitialErrorStatus error);

        void onShowFailed(InterstitialAd ad, InterstitialErrorStatus error);

        void onShown(InterstitialAd ad);

        void onClosed(InterstitialAd ad);

        void onClicked(InterstitialAd ad);

        void onAdLeftApplication(InterstitialAd ad);

        void onExpired(InterstitialAd ad);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialListener listener;
    private boolean ready;

    private InterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public static InterstitialAd createInstance(String placementId) throws MMException {
        if (placementId == null || placementId.trim().isEmpty()) {
            throw new MMException("placement id required");
        }
        return new InterstitialAd(placementId);
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load(Context context, InterstitialAdMetadata options) {
        final boolean ok = context != null;
        // Loading never fetches an ad: it fails only for a null context, and the listener hears of
        // it on the main looper after load returns.
        main.post(() -> {
            ready = ok;
            if (listener == null) return;
            if (ok) listener.onLoaded(this);
            else listener.onLoadFailed(this, new InterstitialErrorStatus("no context for placement " + placementId));
        });
    }

    public boolean isReady() {
        return ready;
    }

    // shown, then closed
    public void show(Context context) throws MMException {
        if (!ready) {
            throw new MMException("interstitial " + placementId + " not loaded");
        }
        ready = false;
        showCount++;
        main.post(() -> { if (listener != null) listener.onShown(this); });
        main.post(() -> { if (listener != null) listener.onClosed(this); });
    }
}
