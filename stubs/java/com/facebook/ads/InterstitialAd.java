// Stand-in for the Facebook Audience Network interstitial: show() only counts the showing; no network.
package com.facebook.ads;

import android.content.Context;

import java.util.Objects;

public class InterstitialAd {
    public static int showCount = 0;

    public InterstitialAd(Context context, String placementId) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(placementId, "placementId");
    }

    public boolean show() {
        showCount++;
        return true;
    }
}
