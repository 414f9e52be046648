/*
 * Sets the global adsDisabled flag once, when constructed, from whether the ad-free subscription
 * is active. A later change in the subscription is seen only by a new instance.
 */
package com.garnera.data;

import com.android.vending.billing.SubscriptionService;
import com.garnera.constants.GameConstants;
import com.garnera.hangman.BaseGameActivity;

/**
 * Turns the ads off while the ad-free subscription is active.
 */
public class SubscriptionManager {
	public static final String AD_FREE_SUBSCRIPTION = "hangman_ad_free";

	public SubscriptionManager(BaseGameActivity activity) {
		GameConstants.adsDisabled = SubscriptionService.isActive(activity, AD_FREE_SUBSCRIPTION);
	}
}
