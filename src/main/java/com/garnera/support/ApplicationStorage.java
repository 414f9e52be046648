/*
 * Application subclass that holds state shared across the whole process: the preferences object,
 * the database handles, fonts, stats, and in-memory lists of friends, screen history, themes and
 * player stats. onCreate starts the Facebook SDK and creates the empty collections. The
 * preferences, databases, fonts and stats stay null until other code sets them through the
 * setters. onTerminate empties and drops all of this, closes the repository, and resets the static
 * session fields and flags in GameConstants.
 */
package com.garnera.support;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garnera.constants.GameConstants;
import com.garnera.data.FontSet;
import com.garnera.data.FriendEntry;
import com.garnera.data.PlayerStats;
import com.garnera.data.StatsCalculator;
import com.garnera.data.ThemeEntry;
import com.database.GameRepository;

import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class ApplicationStorage extends Application {
	/**
	 * Other code sets and reads these two flags; onTerminate puts both back to false.
	 */
	private boolean started = false;
	private boolean ready = false;
	private AppPreferences preferences = null;
	
	private Vector<FriendEntry> friends = null;
	
	private Vector<FriendEntry> screenHistory = null;
	private Vector<ThemeEntry> themes = null;
	
	/**
	 * This map is public as well as returned by getPlayerStats, so callers can replace it as well
	 * as change its contents.
	 */
	public HashMap<String, PlayerStats> playerStats = null;
	private FontSet fonts = null;
	private GameRepository database = null;
	private StatsCalculator stats = null;
	
	private SQLiteDatabase sqlDatabase = null;
	
	private Locale locale = null;
	
	private GoogleApiClient apiClient = null;

	/**
	 * Builds a new Tracker from the shared GoogleAnalytics instance on every call. Because the
	 * method is synchronized, two threads never build one at the same time.
	 */
	public synchronized Tracker getAnalyticsTracker() {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		analytics.getLogger().setLogLevel(0);
		Tracker tracker = analytics.newTracker("UA-00000000-0");
		tracker.a(true);
		return tracker;
	}
	
	public void setStats(StatsCalculator stats) {
		this.stats = stats;
	}
	
	public StatsCalculator getStats() {
		return this.stats;
	}
	
	public void setDatabase(GameRepository database) {
		this.database = database;
	}
	
	public void setSqlDatabase(SQLiteDatabase database) {
		this.sqlDatabase = database;
	}
	
	public SQLiteDatabase getSqlDatabase() {
		return this.sqlDatabase;
	}
	
	public GameRepository getDatabase() {
		return this.database;
	}
	
	public Vector<ThemeEntry> getThemes() {
		return this.themes;
	}
	
	public FontSet getFonts() {
		return this.fonts;
	}
	
	public void setFontSet(FontSet fontSet) {
		fonts = fontSet;
	}

	public boolean isStarted() {
		return this.started;
	}
	
	public void setStarted(boolean started) {
		this.started = started;
	}
	
	public AppPreferences getPreferences() {
		return this.preferences;
	}
	
	public void setPreferences(AppPreferences preferences) {
		this.preferences = preferences;
	}
	
	public boolean isReady() {
		return this.ready;
	}
	
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public Vector<FriendEntry> getFriends() {
		return this.friends;
	}
	
	public Vector<FriendEntry> getScreenHistory() {
		return this.screenHistory;
	}
	
	public HashMap<String, PlayerStats> getPlayerStats() {
		return this.playerStats;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		FacebookSdk.sdkInitialize(getApplicationContext());
	
		// The collections exist only from this point, so the getters return null if called before
		// onCreate.
		this.friends = new Vector<FriendEntry>();
		this.screenHistory = new Vector<FriendEntry>();
		this.playerStats = new HashMap<String, PlayerStats>();
		this.themes = new Vector<ThemeEntry>();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		// Each list is emptied before its reference is dropped, so any other code holding the same
		// list also sees it empty.
		if (this.friends != null)
			this.friends.removeAllElements();
		this.friends = null;
		
		if (this.screenHistory != null)
			this.screenHistory.removeAllElements();
		this.screenHistory = null;
		
		if (this.playerStats != null) {
			this.playerStats.clear();
			this.playerStats = null;
		}
		
		if (this.themes != null) {
			this.themes.removeAllElements();
			this.themes = null;
		}
		
		this.fonts = null;
		
		// The repository is closed before its reference is dropped.
		if (this.database != null) {
			this.database.close();
			this.database = null;
		}
		
		this.stats = null;
		
		// These GameConstants fields are static, so they outlive this object unless they are
		// cleared here.
		GameConstants.sessionData = null;
		GameConstants.sessionTheme = null;
		GameConstants.sessionWord = null;
		GameConstants.sessionBoard = null;
		GameConstants.sessionScore = null;
		GameConstants.sessionOpponent = null;
		
		this.ready = false;
		this.started = false;
		
		this.preferences = null;
		
		GameConstants.gameRunning = false;
		GameConstants.firstLaunch = true;
		GameConstants.adsShown = false;
		GameConstants.dataSynced = false;
	}
}
