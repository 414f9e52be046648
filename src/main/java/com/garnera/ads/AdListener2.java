/*
 * Callback that AdBanner calls each time its AdView reports a loaded ad.
 */
package com.garnera.ads;

/**
 * Told when a banner has loaded.
 */
public interface AdListener2 {
	public void onAdLoaded();
}
