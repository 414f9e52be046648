// Stand-in for the Facebook Audience Network interstitial: show() only counts the showing; no network.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    public static int showCount = 0;

    public InterstitialAd(Context context, String placementId) {
    }

    public boolean show() {
        showCount++;
        return true;
    }
}
