/*
 * Stores the app's settings, sound choices, user identity and achievement counters in one private
 * SharedPreferences file, and keeps a copy of each value in a field. The constructor loads each
 * stored value, and a key that was never written keeps the field's initial value as its default.
 * Each setter updates its field and then writes and commits that key, and commit blocks until the
 * write is done. Some getters read the store again on every call and others return only the cached
 * field, so values written to the same file elsewhere show up only through the getters that read
 * again. The same object also owns two MediaPlayer instances, one for the looping background track
 * and one for short effects.
 */
package com.garnera.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.garnera.constants.GameConstants.PrefKey;
import com.garnera.hangman.R;

import java.util.Locale;

public class AppPreferences {
	private Context context = null;
	/**
	 * Opened in the constructor under the APP_PROPERTY key name, and every setter writes through
	 * it.
	 */
	private SharedPreferences prefs = null;

	/**
	 * These initial values are the defaults for keys that are missing, because the constructor
	 * passes each field as its own fallback.
	 */
	private boolean gameSound = true;
	private boolean backgroundSound = true;
	private boolean monochrome = false;
	private boolean appDbStarted = false;
	private boolean boardTooltip = true;
	private boolean hintTooltip = true;
	private boolean appGcm = false;
	private boolean appDbPrev = false;
	private boolean facebookFriendlistPermission = true;
	private boolean loadData = false;
	
	/**
	 * Language, country and variant are set only by setLocale and never stored, so each new
	 * instance starts with an empty language and a null country and variant.
	 */
	private String language  = "";
	private String country = null;
	private String variant = null;
	
	private long themeReloadTime = 0L;
	private long adExpireTime = 0L;
	private long hangmanReviewReminder = 0L;
	private long noThanks = 0L;
	/**
	 * This field is public, so callers can change it directly, but only incrementGameCount writes
	 * it to the store.
	 */
	public long gameCount = 0L;
	
	/**
	 * Both locale fields start as the device language and are then replaced by any stored value;
	 * no method here writes either key.
	 */
	private String localeLanguage = Locale.getDefault().getLanguage();
	private String localeLanguageOld = Locale.getDefault().getLanguage();
	
	/**
	 * Set by startBackgroundMusic, and set back to null after release by stopBackgroundMusic and
	 * stopAllSounds.
	 */
	public MediaPlayer backgroundPlayer = null;
	/**
	 * Holds one effect player at a time, because playSound releases the previous one before it
	 * creates the next.
	 */
	public MediaPlayer effectPlayer = null;
	
	private int achievementThemesCompletedCount = 0;
	private int achievementWordsFoundCount = 0;
	private int achievementTotalPoints = 0;
	/**
	 * The constructor does not load this flag; isAchievementOneLacPointsEarnedShown reads it from
	 * the store when asked.
	 */
	private boolean achievementOneLacPointsEarnedShown = false;
	
	private String userId = "";
	private String userName = "";
	
	public AppPreferences(Context context) {
		this.context = context;
		this.prefs = this.context.getSharedPreferences(PrefKey.APP_PROPERTY.name(), Context.MODE_PRIVATE);
		this.gameSound = this.prefs.getBoolean(PrefKey.GAME_SOUND.name(), this.gameSound);
		this.backgroundSound = this.prefs.getBoolean(PrefKey.BACKGROUND_SOUND.name(), this.backgroundSound);
		this.monochrome = this.prefs.getBoolean(PrefKey.MONOCHROME.name(), this.monochrome);
		this.themeReloadTime = this.prefs.getLong(PrefKey.THEME_RELOAD_TIME.name(), this.themeReloadTime);
		this.appDbStarted = this.prefs.getBoolean(PrefKey.APP_DB_STARTED.name(), this.appDbStarted);
		this.appDbPrev = this.prefs.getBoolean(PrefKey.APP_DB_PREV.name(), this.appDbPrev);
		this.boardTooltip = this.prefs.getBoolean(PrefKey.BOARD_TOOLTIP.name(), this.boardTooltip);
		this.hintTooltip = this.prefs.getBoolean(PrefKey.HINT_TOOLTIP.name(), this.hintTooltip);
		this.appGcm = this.prefs.getBoolean(PrefKey.APP_GCM.name(), this.appGcm);
		this.adExpireTime = this.prefs.getLong(PrefKey.AD_EXPIRE_TIME.name(), this.adExpireTime);
		this.hangmanReviewReminder = this.prefs.getLong(PrefKey.HANGMAN_REVIW_REMINDER.name(), this.hangmanReviewReminder);
		this.facebookFriendlistPermission = this.prefs.getBoolean(PrefKey.FACEBOOK_FRIENDLIST_PREMISSION.name(), this.facebookFriendlistPermission);
		this.localeLanguage = this.prefs.getString(PrefKey.LOCALE_LANGUAGE.name(), this.localeLanguage);
		this.localeLanguageOld = this.prefs.getString(PrefKey.LOCALE_LANGUAGE_OLD.name(), this.localeLanguageOld);
		this.noThanks = this.prefs.getLong(PrefKey.NO_THANKS.name(), this.noThanks);
		this.gameCount = this.prefs.getLong(PrefKey.GAME_COUNT.name(), this.gameCount);
		this.loadData = this.prefs.getBoolean(PrefKey.LOAD_DATA.name(), this.loadData);
		this.userId = this.prefs.getString(PrefKey.USER_ID.name(), this.userId);
		this.userName = this.prefs.getString(PrefKey.USER_NAME.name(), this.userName);
		
		// Each instance built while the stored setting is on creates and starts its own background
		// player.
		if (this.backgroundSound) startBackgroundMusic();
		
		achievementThemesCompletedCount = prefs.getInt(PrefKey.ACHIEVEMENT_THEMES_COMPLETED_COUNT.name(), achievementThemesCompletedCount);
		achievementWordsFoundCount = prefs.getInt(PrefKey.ACHIEVEMENT_WORDS_FOUND_COUNT.name(), achievementWordsFoundCount);
		achievementTotalPoints = prefs.getInt(PrefKey.ACHIEVEMENT_TOTAL_POINTS.name(), achievementTotalPoints);
	}
	
	public void setFacebookFriendlistPermission(boolean permission) {
		this.facebookFriendlistPermission = permission;
		
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putBoolean(PrefKey.FACEBOOK_FRIENDLIST_PREMISSION.name(), this.facebookFriendlistPermission);
		editor.commit();
	}
	
	public void setAdExpireTime(long adExpireTime) {
		SharedPreferences.Editor editor = this.prefs.edit();
		this.adExpireTime = adExpireTime;
		editor.putLong(PrefKey.AD_EXPIRE_TIME.name(), this.adExpireTime);
		editor.commit();
	}
	
	public long getAdExpireTime() {
		return this.adExpireTime;
	}
	
	public boolean isAppGcm() {
		// Reads the stored flag again on each call and falls back to the cached value. No method
		// in this class writes the key, so its value comes from other writes to the same file.
		this.appGcm = this.prefs.getBoolean(PrefKey.APP_GCM.name(), this.appGcm);
		return this.appGcm;
	}
	
	public boolean isAppDbStarted() {
		return this.appDbStarted;
	}
	
	public void setAppDbStarted(boolean started) {
		SharedPreferences.Editor editor = this.prefs.edit();
		this.appDbStarted = started;
		editor.putBoolean(PrefKey.APP_DB_STARTED.name(), this.appDbStarted);
		editor.commit();
	}

	public Long getThemeReloadTime() {
		return this.themeReloadTime;
	}
	
	public void setThemeReloadTime(Long time) {
		SharedPreferences.Editor editor = this.prefs.edit();
		this.themeReloadTime = time;
		editor.putLong(PrefKey.THEME_RELOAD_TIME.name(), this.themeReloadTime);
		editor.commit();
	}
	
	public void startBackgroundMusic() {
		// The track loops at half volume on both channels; when create returns null the field
		// stays null and nothing plays.
		this.backgroundPlayer = MediaPlayer.create(context, R.raw.background);
		if (this.backgroundPlayer != null) {
			this.backgroundPlayer.setLooping(true);
			this.backgroundPlayer.setVolume(0.5f, 0.5f);
			this.backgroundPlayer.start();
		}
	}

	public void stopBackgroundMusic() {
		try {
			if (this.backgroundPlayer != null) {
				// stop throws IllegalStateException if the player is in a state where it cannot
				// stop. That exception is swallowed so that reset and release still run.
				try { this.backgroundPlayer.stop(); } catch (IllegalStateException e) {}
				this.backgroundPlayer.reset();
				this.backgroundPlayer.release();
				// Setting the field to null tells later stop calls that no player is held, so a
				// second stop does nothing.
				this.backgroundPlayer = null;
			}
		} catch (Exception ex) {}
	}
	
	/**
	 * With game sounds off, nothing plays and any current effect keeps playing. Otherwise the
	 * previous effect is stopped and released, and then a new player is made for the given
	 * resource at full volume. Any exception, including one from a failed create, is swallowed and
	 * no sound plays.
	 */
	public void playSound(int resourceId) {
		try {
			if (this.gameSound) {
				if (this.effectPlayer != null) {
					try { this.effectPlayer.stop(); } catch (IllegalStateException e) {}
					this.effectPlayer.reset();
					this.effectPlayer.release();
					this.effectPlayer = null;
				}
				
				this.effectPlayer = MediaPlayer.create(context, resourceId);
				this.effectPlayer.setVolume(1.0f, 1.0f);
				this.effectPlayer.start();
			}
		} catch (Exception e) {}	
	}
	
	/**
	 * Uses the same stop, reset, release and null steps as above on both players, inside a single
	 * outer catch.
	 */
	public void stopAllSounds() {
		try {
			if (this.backgroundPlayer != null) {
				try { this.backgroundPlayer.stop(); } catch (IllegalStateException e) {}
				this.backgroundPlayer.reset();
				this.backgroundPlayer.release();
				this.backgroundPlayer = null;
			}
			
			if (this.effectPlayer != null) {
				try { this.effectPlayer.stop(); } catch (IllegalStateException e) {}
				this.effectPlayer.reset();
				this.effectPlayer.release();
				this.effectPlayer = null;
			}
		} catch (Exception e) {}
	}
	
	public boolean isGameSound() {
		return this.gameSound;
	}
	
	public boolean isBackgroundSound() {
		return this.backgroundSound;
	}
	
	/**
	 * All three flags go into one editor and one commit, so they are written together. Only the
	 * stored flags change here: a player that is already running is not started or stopped, so
	 * callers must call startBackgroundMusic or stopBackgroundMusic themselves.
	 */
	public void setSoundSettings(boolean gameSound, boolean backgroundSound, boolean monochrome) {
		SharedPreferences.Editor editor = this.prefs.edit();
		
		this.gameSound = gameSound;
		editor.putBoolean(PrefKey.GAME_SOUND.name(), this.gameSound);
		
		this.backgroundSound = backgroundSound;
		editor.putBoolean(PrefKey.BACKGROUND_SOUND.name(), this.backgroundSound);
		
		this.monochrome = monochrome;
		editor.putBoolean(PrefKey.MONOCHROME.name(), this.monochrome);
		
		editor.commit();
	}
	
	/**
	 * Returns true only after setLocale has received a non-null variant; a new instance returns
	 * false.
	 */
	public boolean hasVariant() {
		return (variant != null);
	}
	
	public void setLocale(String lang, String country, String variant) {
		this.language = lang;
		this.country = country;
		this.variant = variant;
	}
	
	public String getCountry() {
		return this.country;
	}
	
	public String getLanguage() {
		return this.language;
	}
	
	public String getVariant() {
		return this.variant;
	}

	public long getHangmanReviewReminder() {
		return this.hangmanReviewReminder;
	}
	
	/**
	 * Passing true sets the reminder one week ahead. 7 * 24 * 3600 gives 604800 seconds, and
	 * multiplying by 1000L gives 604,800,000 ms added to the current time; the long literal makes
	 * that last product long. Passing false stores -1 instead of a time.
	 */
	public void setHangmanReviewReminder(boolean state) {
		if (state)
			this.hangmanReviewReminder = System.currentTimeMillis() + 7 * 24 * 3600 * 1000L;
		else
			this.hangmanReviewReminder = -1L;
		
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putLong(PrefKey.HANGMAN_REVIW_REMINDER.name(), this.hangmanReviewReminder);
		editor.commit();
	}
	
	public long getNoThanks() {
		return this.noThanks;		
	}
	
	/**
	 * Passing true stores 0 and false stores -1; these are the only two values this method writes.
	 */
	public void setNoThanks(boolean state) {
		if (state)
			this.noThanks = 0L;
		else
			this.noThanks = -1L;
		
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putLong(PrefKey.NO_THANKS.name(), this.noThanks);
		editor.commit();
	}
	
	public long getGameCount() {
		return this.gameCount;
	}
	
	/**
	 * Adds one to the cached count and commits it, so a value set through the public field is
	 * written by the next increment.
	 */
	public void incrementGameCount() {
		this.gameCount++;
		
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putLong(PrefKey.GAME_COUNT.name(), this.gameCount);
		editor.commit();
	}

	public String getLocaleLanguage() {
		// Reads the stored value again on each call and keeps the cached value as the fallback.
		this.localeLanguage = prefs.getString(PrefKey.LOCALE_LANGUAGE.name(), this.localeLanguage);
		return this.localeLanguage;
	}
	
	public void setLoadData(Boolean state) {
		this.loadData = state;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PrefKey.LOAD_DATA.name(), this.loadData);
		editor.commit();
	}
	
	public boolean isLoadData() {
		// Reads the store again, so a value committed by setLoadData on another instance is seen
		// here.
		this.loadData = prefs.getBoolean(PrefKey.LOAD_DATA.name(), this.loadData);
		return this.loadData;
	}
	
	public String getLocaleLanguageOld() {
		localeLanguageOld = prefs.getString(PrefKey.LOCALE_LANGUAGE_OLD.name(), this.localeLanguageOld);
		return this.localeLanguageOld;
	}
	
	// Achievement(s) access to achievements persistence
	public void setAchievementThemesCompletedCount(int achievementThemesCompletedCount) {
		this.achievementThemesCompletedCount = achievementThemesCompletedCount;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PrefKey.ACHIEVEMENT_THEMES_COMPLETED_COUNT.name(), this.achievementThemesCompletedCount);
		editor.commit();
	}

	public int getAchievementThemesCompletedCount() {
		// Each achievement getter reads its key again from the store and uses the cached field
		// only when the key is missing.
		achievementThemesCompletedCount = prefs.getInt(PrefKey.ACHIEVEMENT_THEMES_COMPLETED_COUNT.name(), achievementThemesCompletedCount);
		return achievementThemesCompletedCount;
	}

	public void setAchievementWordsFoundCount(int achievementWordsFoundCount) {
		this.achievementWordsFoundCount = achievementWordsFoundCount;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PrefKey.ACHIEVEMENT_WORDS_FOUND_COUNT.name(), this.achievementWordsFoundCount);
		editor.commit();
	}
	
	public int getAchievementWordsFoundCount() {
		achievementWordsFoundCount = prefs.getInt(PrefKey.ACHIEVEMENT_WORDS_FOUND_COUNT.name(), achievementWordsFoundCount);
		return achievementWordsFoundCount;
	}
	
	public void setAchievementTotalPoints(int achievementTotalPoints) {
		this.achievementTotalPoints = achievementTotalPoints;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PrefKey.ACHIEVEMENT_TOTAL_POINTS.name(), this.achievementTotalPoints);
		editor.commit();
	}
	
	public int getAchievementTotalPoints() {
		achievementTotalPoints = prefs.getInt(PrefKey.ACHIEVEMENT_TOTAL_POINTS.name(), achievementTotalPoints);
		return achievementTotalPoints;
	}

	public void setAchievementOneLacPointsEarnedShown(boolean achievementOneLacPointsEarnedShown) {
		this.achievementOneLacPointsEarnedShown = achievementOneLacPointsEarnedShown;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PrefKey.ACHIEVEMENT_ONE_LAC_POINTS_EARNED_SHOWN.name(), this.achievementOneLacPointsEarnedShown);
		editor.commit();
	}
	
	public boolean isAchievementOneLacPointsEarnedShown() {
		// Returns false until setAchievementOneLacPointsEarnedShown has stored a value.
		achievementOneLacPointsEarnedShown = prefs.getBoolean(PrefKey.ACHIEVEMENT_ONE_LAC_POINTS_EARNED_SHOWN.name(), achievementOneLacPointsEarnedShown);
		return achievementOneLacPointsEarnedShown;
	}
	
	/**
	 * Kept from the Facebook login; an empty id means nobody is logged in.
	 */
	public void setUser(String userId, String userName) {
		// Id and name are written in one commit, so they are stored together.
		this.userId = userId;
		this.userName = userName;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PrefKey.USER_ID.name(), this.userId);
		editor.putString(PrefKey.USER_NAME.name(), this.userName);
		editor.commit();
	}
	
	public String getUserId() {
		return this.userId;
	}
	
	public String getUserName() {
		return this.userName;
	}
	
	public boolean isLoggedIn() {
		// Checks only the cached id, which is the stored value or empty on a new instance.
		return this.userId.length() > 0;
	}
}
