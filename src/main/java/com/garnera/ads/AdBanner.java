/*
 * Wraps one AdView built for a fixed banner unit and passes its loaded callback on to an optional
 * AdListener2. Callers construct it, then call loadInto to attach the view and request the banner.
 */
package com.garnera.ads;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garnera.hangman.BaseGameActivity;

/**
 * A banner ad placed in a screen's ad tab.
 */
public class AdBanner {
	private static final String BANNER_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private AdView adView = null;

	public AdBanner(BaseGameActivity activity, final AdListener2 listener) {
		adView = new AdView(activity);
		adView.setAdUnitId(BANNER_UNIT_ID);
		// Only onAdLoaded is passed on, and a null listener is skipped.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (listener != null) listener.onAdLoaded();
			}
		});
	}

	public void loadInto(LinearLayout layout) {
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * This is the view's height, so it stays 0 until the banner has been laid out.
	 */
	public int getAdHeight() {
		return adView.getHeight();
	}
}
