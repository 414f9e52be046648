// Stand-in for the store's billing service: no store is reachable here, so every subscription
// answers unpaid unless a test itself marks one paid with setActive.
package com.android.vending.billing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class SubscriptionService {
	private static final Set<String> active = new HashSet<String>();

	public static synchronized boolean isActive(Context context, String productId) {
		return active.contains(productId);
	}

	/** For tests only. */
	public static synchronized void setActive(String productId, boolean paid) {
		if (paid) active.add(productId);
		else active.remove(productId);
	}
}
