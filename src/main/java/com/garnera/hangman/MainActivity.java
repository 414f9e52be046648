/*
 * Runs the home screen. onCreate wires the buttons and sets up AdManager; initViews does the
 * one-time start work on its first call and afterwards only redraws the theme list. Themes come
 * from appStorage. On the very first start they are imported from bundled data; otherwise they are
 * loaded from the database and refreshed from the server at most once a day, and each path ends in
 * showThemes. Settings and theme picks don't start a screen directly: they ask AdManager for an
 * interstitial under a screen name, and onScreenName starts the matching screen when that name
 * comes back, with levelInfo carrying the choice in between.
 */
package com.garnera.hangman;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.CallbackManager;
import com.google.android.gcm.GCMRegistrar;
import com.garnera.ads.AdManager;
import com.garnera.ads.GameAds;
import com.garnera.common.Analytics.ScreenName;
import com.garnera.data.FacebookManager;
import com.garnera.data.GameSyncManager;
import com.garnera.share.FriendsList;
import com.garnera.share.ProgressItem;
import com.garnera.share.ReviewPanel;
import com.garnera.share.ShareDialog2;

import java.util.ArrayList;

/**
 * The main screen: the theme list, and the controls for settings, sync, friends and sharing.
 */
public class MainActivity extends BaseGameActivity implements GameSyncManager.FailureHandler {
	public static final String AD_CONFIG_URL = "http://www.puzzle-service.example/engine/adsdisplay.php";
	public static final String PUSH_SENDER_ID = "YOUR_GCM_SENDER_ID";

	private ListView themeList = null;
	private ThemeListAdapter adapter = null;
	/**
	 * These lists run in parallel, so entry i of each describes the same theme, and the adapter
	 * keeps reading them after they are refilled.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Integer> percents = new ArrayList<Integer>();
	private ArrayList<Integer> themeIds = new ArrayList<Integer>();
	/**
	 * This list only grows, so a row's expanded state survives refreshes of the theme list.
	 */
	private ArrayList<Integer> expandedStates = new ArrayList<Integer>();
	private LinearLayout friendsLayout = null;
	private LinearLayout friendsLoadingLayout = null;
	private AdManager navigator = null;
	private CallbackManager callbackManager = null;
	private FacebookManager facebook = null;
	/**
	 * Makes initViews do its start work only on its first call for this activity.
	 */
	private boolean firstStart = true;
	private String levelInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		callbackManager = CallbackManager.Factory.create();
		themeList = (ListView) findViewById(R.id.lvThemes);
		friendsLayout = (LinearLayout) findViewById(R.id.llFriendsOn);
		friendsLoadingLayout = (LinearLayout) findViewById(R.id.llFriendsOff);
		findViewById(R.id.ibSettings).setOnClickListener(this);
		findViewById(R.id.ibSync).setOnClickListener(this);
		findViewById(R.id.ibFriends).setOnClickListener(this);
		findViewById(R.id.ibShare).setOnClickListener(this);
		// Later code gets the same manager back through AdManager.getInstance.
		navigator = AdManager.initialize(this, AD_CONFIG_URL, "ca-app-pub-0000000000000000/1111111111", "amazon-app-key", "extra-key", "millennial-placement");
	}

	@Override
	public void initViews() {
		if (firstStart) {
			firstStart = false;
			if (!gameSettings.isAppDbStarted()) {
				// First start: the bundled themes go into the database
				new GameSyncManager(this, new GameSyncManager.SyncListener() {
					@Override
					public void onResult(boolean status) {
						// The bundled themes are new: the server's are fetched a day later
						gameSettings.setAppDbStarted(true);
						gameSettings.setThemeReloadTime(System.currentTimeMillis());
						showThemes();
					}
				}).importLocalData();
			} else {
				// The list is emptied first so that loading again does not list each theme twice.
				appStorage.getThemes().removeAllElements();
				appStorage.getDatabase().loadThemes();
				showThemes();
				// The local themes are shown before any server refresh, so the list never waits on
				// the network.
				refreshThemesIfDue();
			}
			// Registers for push messages until the settings record that registration was done.
			if (!gameSettings.isAppGcm()) GCMRegistrar.register(this, PUSH_SENDER_ID);
			checkReminderTime();
			// The review panel is added only when the reminder value is -1 and the no-thanks value
			// is not.
			if (gameSettings.getHangmanReviewReminder() == -1 && gameSettings.getNoThanks() != -1)
				((LinearLayout) findViewById(R.id.llReviewHolder)).addView(new ReviewPanel(this).createView());
			((LinearLayout) findViewById(R.id.llOtherGames)).addView(new GameAds(this).buildView());
		} else {
			// Later calls redraw the list so the percents reflect games played since the last
			// draw.
			showThemes();
		}
		trackScreen(ScreenName.MAIN_SCREEN.name());
	}

	/**
	 * Lists every theme with its name and percent; the theme's index is its id.
	 */
	private void showThemes() {
		// Run on the UI thread so it can be called from the sync listeners as well as from the UI
		// thread itself.
		runOnUiThread(new Runnable() {
			public void run() {
				names.clear();
				percents.clear();
				themeIds.clear();
				for (int i = 0; i < appStorage.getThemes().size(); i++) {
					ProgressItem item = new ProgressItem(MainActivity.this, i);
					names.add(item.getLabel());
					percents.add(item.getPercent());
					themeIds.add(i);
					if (expandedStates.size() <= i) expandedStates.add(0);
				}
				// The adapter is made once with these lists; later passes refill the same lists
				// and only notify it.
				if (adapter == null) {
					adapter = new ThemeListAdapter(MainActivity.this, MainActivity.this, names, percents, getResources(), themeIds, expandedStates);
					themeList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Fetches the server's themes once a day; the time is stored before the fetch.
	 */
	private void refreshThemesIfDue() {
		// 24 * 60 * 60 * 1000 is 86,400,000 ms: a start 23 hours after the stored time does
		// nothing, and one 24 hours after it fetches.
		if (System.currentTimeMillis() - gameSettings.getThemeReloadTime() >= 24 * 60 * 60 * 1000L) {
			// Storing the time before fetching means a failed fetch is not retried until a day
			// later.
			gameSettings.setThemeReloadTime(System.currentTimeMillis());
			GameSyncManager themeSync = new GameSyncManager(this, new GameSyncManager.SyncListener() {
				@Override
				public void onResult(boolean status) {
					showThemes();
				}
			});
			themeSync.setFailureHandler(this);
			themeSync.fetchThemesAsync(false);
		}
	}

	@Override
	public void onFailure() {
		showMessageDialog(getString(R.string.sync_failed));
	}

	private void startSync() {
		GameSyncManager sync = new GameSyncManager(this, new GameSyncManager.SyncListener() {
			@Override
			public void onResult(boolean status) {
				showMessageDialog(getString(status ? R.string.sync_done : R.string.sync_failed));
			}
		});
		sync.setFailureHandler(this);
		sync.startSync();
	}

	private void showFriends() {
		findViewById(R.id.flFriends).setVisibility(View.VISIBLE);
		friendsLoadingLayout.setVisibility(View.VISIBLE);
		new FriendsList(this, friendsLayout, friendsLoadingLayout, facebook);
	}

	@Override
	public void onClick(View v) {
		// The sound plays for every click, including ids the switch ignores.
		gameSettings.playSound(com.garnera.constants.GameConstants.clickSound);
		switch (v.getId()) {
		case R.id.ibSettings:
			navigator = AdManager.getInstance(this);
			navigator.showInterstitial("goSettingsScreen");
			break;
		case R.id.ibSync:
			startSync();
			break;
		case R.id.ibFriends:
			// Created on first use and kept, with its login listener set again before each login.
			if (facebook == null) facebook = new FacebookManager(this, callbackManager);
			// The friend list is fetched at login and kept only while the app runs
			if (gameSettings.isLoggedIn() && appStorage.getFriends().size() > 0) {
				showFriends();
			} else {
				facebook.setLoginListener(new FacebookManager.LoginListener() {
					@Override
					public void onLoginResult(boolean loggedIn) {
						if (loggedIn) showFriends();
					}
				});
				facebook.login(true);
			}
			break;
		case R.id.ibShare:
			new ShareDialog2(this, callbackManager, null).show();
			break;
		}
	}

	@Override
	public void onValueChanged(int theme, int level) {
		// Theme 2 and level 1 give "2|1", which LevelActivity receives as its "info" extra.
		levelInfo = theme + "|" + level;
		navigator = AdManager.getInstance(this);
		navigator.showInterstitial("goLevelScreen");
	}

	@Override
	public void onScreenName(String screenName) {
		super.onScreenName(screenName);
		// Names other than these two return after the base class handles them, and nothing is
		// started here.
		if (screenName.equals("goLevelScreen")) {
			intent = new Intent(this, LevelActivity.class);
			intent.putExtra("info", levelInfo);
		} else if (screenName.equals("goSettingsScreen")) {
			intent = new Intent(this, SettingsActivity.class);
		} else {
			return;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
	}

	@Override
	public void onKeyHandled(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// appStorage is marked ready before the screen closes on Back.
			appStorage.setReady(true);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with this request code are passed on to callbackManager.
		if (requestCode == 64206) callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
