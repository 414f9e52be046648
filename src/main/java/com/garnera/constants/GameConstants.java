/*
 * Static values and flags shared by every screen of the process: preference key names, achievement
 * ids, sound resource ids, the screen classes to start, and session objects passed between
 * screens. Nothing here guards concurrent access, and each mutable field keeps its value until
 * some code sets it again.
 */
package com.garnera.constants;

import android.graphics.Bitmap;

import com.garnera.hangman.R;

/**
 * Process-wide constants and flags shared by the screens.
 */
public class GameConstants {
	public enum PrefKey {
		APP_PROPERTY, GAME_SOUND, BACKGROUND_SOUND, MONOCHROME, THEME_RELOAD_TIME, APP_DB_STARTED,
		APP_DB_PREV, BOARD_TOOLTIP, HINT_TOOLTIP, APP_GCM, AD_EXPIRE_TIME, HANGMAN_REVIW_REMINDER,
		FACEBOOK_FRIENDLIST_PREMISSION, LOCALE_LANGUAGE, LOCALE_LANGUAGE_OLD, NO_THANKS, GAME_COUNT,
		LOAD_DATA, ACHIEVEMENT_THEMES_COMPLETED_COUNT, ACHIEVEMENT_WORDS_FOUND_COUNT,
		ACHIEVEMENT_TOTAL_POINTS, ACHIEVEMENT_ONE_LAC_POINTS_EARNED_SHOWN, USER_ID, USER_NAME
	}

	public enum Achievement {
		FIRST_WORD_FOUND, HUNDRED_WORDS_FOUND, ONE_THEME_COMPLETED, FIVE_THEMES_COMPLETED, ONE_LAC_POINTS_EARNED
	}

	public enum DatabaseType {
		DATABASE
	}

	/**
	 * These stay 0 until assigned; AppTest.layout measures screens at exactly these sizes, so they
	 * must be set before it runs.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	// Width of one of the four stat columns in the friends list
	public static int columnWidth = 0;
	public static String versionName = "";

	public static final int clickSound = R.raw.click;
	public static final int SOUND_CORRECT = R.raw.correct;
	public static final int SOUND_WRONG = R.raw.wrong;
	public static final int SOUND_WIN = R.raw.win;
	public static final int SOUND_GAME_OVER = R.raw.game_over;
	public static final int SOUND_PAUSE = R.raw.pause;

	/**
	 * SubscriptionManager's constructor sets this from the ad-free subscription state, and AdsTest
	 * turns it back off after each test.
	 */
	public static boolean adsDisabled = false;

	/**
	 * Each of these stays null until some code assigns a screen class to it.
	 */
	public static Class<?> mainActivityClass = null;
	public static Class<?> splashActivityClass = null;
	public static Class<?> boardActivityClass = null;
	public static Class<?> HELP_ACTIVITY = null;
	public static Class<?> RESUME_ACTIVITY = null;
	public static Class<?> settingsClass = null;

	public static boolean transitionPending = false;
	public static boolean backPressed = false;
	public static boolean LEAVING_SCREEN = false;
	public static boolean returnFlag = false;
	public static boolean CLICKS_ENABLED = true;
	public static boolean reloadRequired = false;
	public static boolean dataInitialized = false;
	public static boolean loadingActive = false;
	public static boolean gameRunning = false;
	public static boolean firstLaunch = true;
	public static boolean adsShown = false;
	public static boolean dataSynced = false;

	public static String sourceType = null;
	public static String pushToken = null;
	/**
	 * FacebookManager.sharePhoto posts whatever picture this holds at the moment of the call.
	 */
	public static Bitmap boardBitmap = null;

	/**
	 * These are typed only as Object, so a reader must cast to whatever the writer stored.
	 */
	public static Object sessionData = null;
	public static Object sessionTheme = null;
	public static Object sessionWord = null;
	public static Object sessionBoard = null;
	public static Object sessionScore = null;
	public static Object sessionOpponent = null;
}
