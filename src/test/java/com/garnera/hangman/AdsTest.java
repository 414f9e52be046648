/*
 * Drives the app end to end to check how AdManager schedules and shows interstitials, how the
 * level and board screens place banners, and how the ad-free subscription turns both off. Each
 * test first clears AdManager's static singleton, slot count, schedule and request count, so it
 * behaves as on a new install, and ends by turning the subscription and the global ads flag back
 * off. Shown ads are counted through the showCount fields of the three interstitial classes, and
 * screen starts through the next started intent.
 */
package com.garnera.hangman;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.vending.billing.SubscriptionService;
import com.garnera.ads.AdManager;
import com.garnera.constants.GameConstants;
import com.garnera.data.SubscriptionManager;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** Ads: the interstitial schedule, interstitials between screens, banners, the ad-free subscription. */
public class AdsTest extends AppTest {
	@Before
	public void newUser() throws Exception {
		// AdManager is a process-wide singleton: each test starts the app as a new install would
		Field instance = AdManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Field slots = AdManager.class.getDeclaredField("slotCount");
		slots.setAccessible(true);
		slots.set(null, 0);
		Field schedule = AdManager.class.getDeclaredField("adSchedule");
		schedule.setAccessible(true);
		schedule.set(null, null);
		AdManager.requestCount = 0;
	}

	@After
	public void unpaid() {
		// Both are static, so leaving them set would make the next test start ad-free.
		SubscriptionService.setActive(SubscriptionManager.AD_FREE_SUBSCRIPTION, false);
		GameConstants.adsDisabled = false;
	}

	@Test
	public void scheduleIsFetchedAndStoredOnFirstStartThenRebuiltFromStoreWithinADay() throws Exception {
		int fetches = adsdisplayRequests();
		MainActivity main = startApp();
		AdManager ads = AdManager.getInstance(main);
		assertEquals(fetches + 1, adsdisplayRequests());
		// The server gives 5, 3, 0 and 2 for Google, Amazon, Facebook and Millennial, and an ad
		// every 3 screens.
		assertEquals("5 3 0 2 3", ads.getGooglePercentage() + " " + ads.getAmazonPercentage() + " " + ads.getFacebookPercentage() + " " + ads.getMillennialPercentage() + " " + ads.getScreenCount());
		Object fetched = schedule();
		// A second AdManager within the day rebuilds the schedule from the stored values: there is
		// no new request, and the result is a new array with the same contents.
		new AdManager(main);
		settle();
		assertEquals(fetches + 1, adsdisplayRequests());
		assertNotSame(fetched, schedule());
		// Each network fills as many slots as its value: five G, three A, no Facebook entry and
		// two M.
		assertEquals("[G, G, G, G, G, A, A, A, M, M]", java.util.Arrays.toString((Character[]) fetched));
		assertArrayEquals((Character[]) fetched, (Character[]) schedule());
	}

	@Test
	public void onAFirstStartWithTheServerOutOfReachATapMovesOnWithNoSchedule() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Pointing the proxy at a closed port makes the schedule fetch fail. The port is restored
		// in finally because the proxy property is shared with every later test.
		System.setProperty("http.proxyPort", String.valueOf(ServerJobsTest.closedPort()));
		try {
			Robolectric.buildActivity(SplashActivity.class).setup();
			MainActivity main = next(MainActivity.class);
			settle();
			// With no schedule, a tap moves straight on to settings instead of waiting for an ad.
			assertEquals("SettingsActivity", tapSettings(main));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void everyThirdScreenShowsTheDrawnNetworksAdAndMovesOnWhenItCloses() throws Exception {
		MainActivity main = startApp();
		for (final int network : new int[] {2, 0, 1}) { // Millennial, Google, Amazon; one slot each
			// Gives one network the single slot, so whatever is drawn comes from that network.
			onlyNetwork(main, network == 0 ? 1 : 0, network == 1 ? 1 : 0, network == 2 ? 1 : 0);
			int[] expected = shown();
			// With a screen count of 3, the first two taps start settings at once, and the third
			// shows an ad and starts nothing.
			assertEquals("SettingsActivity", tapSettings(main));
			assertEquals("SettingsActivity", tapSettings(main));
			assertNull(tapSettings(main));
			// network also serves as the index into shown() and loaded(), which are ordered
			// Google, Amazon, Millennial.
			expected[network]++;
			assertArrayEquals(expected, shown());
			// Settings starts only after the ad closes, and the network must load a new ad before
			// the next round.
			waitFor("settings once the ad closes", () -> "SettingsActivity".equals(started()));
			waitFor("a new ad", () -> loaded()[network]);
		}
	}

	@Test
	public void withTheDrawnNetworkUnloadedTheFirstLoadedOneShowsAndWithNoneTheScreenMovesOn() throws Exception {
		MainActivity main = startApp();
		onlyNetwork(main, 1, 0, 0);
		// Google is the only drawn network but is marked unloaded, so the third tap shows the
		// loaded Amazon ad instead.
		AdManager.googleAdLoaded = false;
		tapSettings(main);
		tapSettings(main);
		int[] expected = shown();
		assertNull(tapSettings(main));
		expected[1]++;
		assertArrayEquals(expected, shown());
		waitFor("settings once the Amazon ad closes", () -> "SettingsActivity".equals(started()));
		// With Amazon and Millennial also marked unloaded, the next third tap starts settings and
		// no ad count changes.
		AdManager.amazonAdLoaded = AdManager.millennialAdLoaded = false;
		tapSettings(main);
		tapSettings(main);
		assertEquals("SettingsActivity", tapSettings(main));
		assertArrayEquals(expected, shown());
	}

	@Test
	public void levelScreenAndBoardShowABannerWhileAdsAreOn() throws Exception {
		LevelActivity level = openLevel(startApp(), 0, R.id.ivQuick);
		assertEquals(View.VISIBLE, adTab(level).getVisibility());
		assertEquals(View.VISIBLE, adTab(openBoard(level, 0, 1)).getVisibility());
	}

	@Test
	@Config(qualifiers = "w800dp-h300dp")
	public void noBannerWhereItDoesNotFitNorWhileAdFreeTimeRuns() throws Exception {
		LevelActivity level = openLevel(startApp(), 0, R.id.ivQuick);
		// On the w800dp-h300dp screen there is no room for a banner, so the level screen's ad tab
		// is gone.
		assertEquals(View.GONE, adTab(level).getVisibility());
		// An ad expire time an hour ahead keeps the board's ad tab empty.
		level.gameSettings.setAdExpireTime(System.currentTimeMillis() + 60 * 60 * 1000);
		BoardActivity board = openBoard(level, 0, 1);
		settle();
		assertEquals(0, ((LinearLayout) board.findViewById(R.id.llGameBoardAdTab)).getChildCount());
	}

	@Test
	public void paidSubscriptionTurnsInterstitialsAndBannersOff() throws Exception {
		// Must be set before the app starts, since SubscriptionManager reads it only when it is
		// constructed.
		SubscriptionService.setActive(SubscriptionManager.AD_FREE_SUBSCRIPTION, true);
		MainActivity main = startApp();
		int[] before = shown();
		for (int i = 0; i < 3; i++) assertEquals("SettingsActivity", tapSettings(main));
		assertArrayEquals(before, shown());
		LevelActivity level = openLevel(main, 0, R.id.ivQuick);
		settle();
		assertEquals(0, ((LinearLayout) level.findViewById(R.id.llGameBoardAdTab)).getChildCount());
	}

	private static int adsdisplayRequests() {
		int n = 0;
		synchronized (server.requests) {
			// Only requests ending in " adsdisplay" are counted, and the count is taken under the
			// list's own lock.
			for (String request : server.requests) if (request.endsWith(" adsdisplay")) n++;
		}
		return n;
	}

	private static Object schedule() throws Exception {
		Field schedule = AdManager.class.getDeclaredField("adSchedule");
		schedule.setAccessible(true);
		return schedule.get(null);
	}

	/** Stores one slot for one network and rebuilds the schedule as a start within the day does. */
	private static void onlyNetwork(MainActivity main, int google, int amazon, int millennial) throws Exception {
		AdManager ads = AdManager.getInstance(main);
		ads.setGooglePercentage(google);
		ads.setAmazonPercentage(amazon);
		ads.setMillennialPercentage(millennial);
		new AdManager(main);
		settle();
	}

	/** Ads shown so far by Google, Amazon and Millennial. */
	private static int[] shown() {
		return new int[] {com.google.android.gms.ads.InterstitialAd.showCount, com.amazon.device.ads.InterstitialAd.showCount, com.millennialmedia.InterstitialAd.showCount};
	}

	private static boolean[] loaded() {
		return new boolean[] {AdManager.googleAdLoaded, AdManager.amazonAdLoaded, AdManager.millennialAdLoaded};
	}

	/** The screen started since the last look, or null. */
	private static String started() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The package prefix is stripped so that callers compare simple class names.
		return intent == null ? null : intent.getComponent().getClassName().replace("com.garnera.hangman.", "");
	}

	/** Taps Settings on the main screen and answers the screen that started at once. */
	private static String tapSettings(MainActivity main) {
		main.findViewById(R.id.ibSettings).performClick();
		return started();
	}

	/** The screen's ad tab once its banner has loaded. */
	private static LinearLayout adTab(Activity screen) throws Exception {
		final LinearLayout tab = (LinearLayout) screen.findViewById(R.id.llGameBoardAdTab);
		// The banner counts as loaded once the tab's first child is an AdView with a background.
		waitFor("the banner", () -> tab.getChildAt(0) instanceof AdView && tab.getChildAt(0).getBackground() != null);
		return tab;
	}
}
