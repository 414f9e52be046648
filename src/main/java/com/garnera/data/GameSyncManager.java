/*
 * Keeps the local puzzle database in step with a remote game service and seeds it from bundled
 * resources. A sync uploads pending finished games and writes the server's returned records back.
 * Fetching themes posts the locally known theme ids, saves the themes reply to a scratch file,
 * requests games for those themes, saves that reply too, then rebuilds theme, level, game and
 * completion rows in one transaction. Each network reply is handled on a fresh worker thread, and
 * every branch ends in the success listener or the failure handler, with uploadGames(false) used
 * to send a false result. The scratch files, the id list and the name maps are state shared
 * between these steps.
 */
package com.garnera.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garnera.hangman.BaseGameActivity;
import com.garnera.hangman.R;
import com.garnera.network.JsonSender;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built with the owning activity, which supplies storage, settings and loading dialogs, and with
 * the listener that receives each final result.
 */
public class GameSyncManager {
	/**
	 * Callback invoked when a synchronization step finishes, with its result.
	 */
	public static interface SyncListener {
		/**
		 * uploadGames passes false whenever it was started with showSuccessOnCompletion false,
		 * whatever the outcome.
		 */
		public void onResult(boolean status);
	}
	/**
	 * Callback invoked when a synchronization request fails.
	 */
	public static interface FailureHandler{
		/**
		 * Called on each failed fetch step before any upload that reports false; it is called
		 * without a null check, so setFailureHandler must run before fetching themes.
		 */
		public void onFailure();
	}
	private BaseGameActivity activity = null;
	private SyncListener listener = null;
	// Game records returned by the server
	private HashMap<String, CachedTheme> gameRecords = null;
	// Theme names read from the downloaded themes file
	private HashMap<String, String> themeNames = new HashMap<String, String>();
	/**
	 * Filled by loadCachedThemes with theme ids in the order the themes file lists them; replaced
	 * by a new array on each Success parse.
	 */
	private JSONArray themeIds = null;
	/**
	 * Read from the database by fetchThemesAsync; sent as the themeids of the themes request and
	 * checked by importGamesFile to decide which themes lose their old rows first.
	 */
	private Vector<String> selectedThemeIds = null;
	// Theme names read from the bundled theme resource
	private HashMap<String, String> pendingThemeNames = null;
	// Database, local persistent storage
	private SQLiteDatabase database = null;
	private FailureHandler failureHandler = null;
	
	/**
	 * Only stores references; no work starts until startSync, fetchThemesAsync or importLocalData
	 * is called.
	 */
	public GameSyncManager(BaseGameActivity activity, SyncListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
	/**
	 * Runs on a new thread so the caller does not wait on the database reload and request setup;
	 * passing true lets the listener receive true.
	 */
	public void startSync() {
        new Thread() {
            public void run() {
            	uploadGames(true);
            }
        }.start();
	}
	/**
	 * The flag is ANDed with the save result at the end, so a call with false always reports
	 * false; the fetch steps use this to signal an error while still uploading pending games.
	 */
	private void uploadGames(final boolean showSuccessOnCompletion) {
		/*
		 * Extracting all the finished games from persistent storage. Serializing
		 * them to a Json document and sending them through the network.
		 * 
		 */
		try {
			// Get finished records.
			activity.appStorage.getDatabase().reloadGames();
			// The payload carries the action name, the user id, a sync marker and the pending
			// uploads, read after reloadGames has refreshed the records.
			JSONObject jsongameRecords = new JSONObject();
			jsongameRecords.put("action", "updategames");
			jsongameRecords.put("fb_sig_user", activity.gameSettings.getUserId());
			jsongameRecords.put("sync", "1");
			jsongameRecords.put("games", activity.appStorage.getDatabase().getPendingUploads());
			// The path includes the locale language, so each language is sent to its own server
			// path.
			String addr = "http://www.puzzle-service.example/engine/"
					+ activity.gameSettings.getLocaleLanguage() + "/index.php";

			JsonSender.create().postJson(addr, activity, jsongameRecords,
					new JsonSender.ResponseCallback() {

						@Override
						public void onResult(boolean status, JSONObject json) {
							// Process the response on a worker thread
							final JSONObject response = json;
								// Parsing and the database writes run on a separate thread rather
								// than inside the callback.
								new Thread (new Runnable () {
										@Override
										public void run() {
											// Stays false unless the reply's check field equals
											// Success ignoring case, so a null reply or any
											// exception reports false.
											boolean saved = false;
											try {
												if (response != null){
													if(response.optString("check").equalsIgnoreCase("Success")) {
														if (response.optJSONArray("games") != null) {
															JSONArray gameRecordsArray = response.optJSONArray("games");
															if (gameRecordsArray.length() > 0) {
																// Records are keyed by gid, so a duplicate gid keeps
																// only the last entry; elapsed is parsed to int
																// here, while score stays a string until
																// saveGameRecords parses it.
																gameRecords = new HashMap<String, CachedTheme>();
																for (int i = 0; i < gameRecordsArray
																		.length(); i++) {
																	JSONObject gameObject = gameRecordsArray
																			.getJSONObject(i);
																	if (gameObject != null) {
																		gameRecords
																				.put(gameObject.getString("gid"),
																						new CachedTheme(
																								gameObject.getString("score"),
																								Integer.parseInt(gameObject
																										.getString("elapsed")),
																								gameObject.getString("gid"),
																								gameObject.getString("matched_unmatched_keys"),
																								gameObject.getInt("attempts_left")));
																	}
																}
															}
															// Only runs when the reply holds a games array.
															saveGameRecords();
														}
														// Reached for any Success reply, with or without
														// games.
														saved = true;
													}
												}
											} catch (Exception e) {
											} finally {
												// Runs on every path, including exceptions, so the
												// listener hears back once per reply.
												listener.onResult(showSuccessOnCompletion && saved);
											}
										}
									}).start();
							}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Writes each server record into local storage through updateCompletedDetails, passing the gid
	 * and score parsed to int and 1 for both arguments between the score and the attempts left.
	 */
	private void saveGameRecords() {
		try {
			Iterator<Map.Entry<String, CachedTheme>> iterator = gameRecords
					.entrySet().iterator();
			while (iterator.hasNext()) { // Update local db with fetched game
											// records from Server.
				Map.Entry<String, CachedTheme> entry = iterator.next();
				CachedTheme value = entry.getValue();
				// A non-numeric gid or score throws NumberFormatException, which this catch does
				// not handle; the finally block still runs first.
				activity.appStorage.getDatabase().updateCompletedDetails(
						Integer.valueOf(value.gameId).intValue(),
						value.elapsed, value.matchedKeys,
						Integer.parseInt(value.score), 1, 1,
						value.attemptsLeft);
			}
		} catch (SQLiteException e) {
		} finally { // Flush memory cache after saving all game records.
			// The reload runs under the loading dialog whether or not the updates succeeded, and
			// the map is cleared afterwards so the next upload starts empty.
			activity.showLoadingDialog();
			activity.appStorage.getDatabase().reloadGames();
			activity.appStorage.getDatabase().reloadStats();
			if (gameRecords != null)
				gameRecords.clear();
			activity.hideLoadingDialog();
		}
	}
	
    /**
     * The theme ids are read on the new thread before the request, so selectedThemeIds is set
     * before requestThemes and importGamesFile use it.
     */
    public void fetchThemesAsync(final boolean showSuccessOnCompletion) {
        new Thread() {
            public void run() {
                selectedThemeIds = activity.appStorage.getDatabase().getThemeIdList();
                requestThemes(showSuccessOnCompletion);
            }
        }.start();
    }
    /**
     * Ends the fetch chain. On success it loads theme names from the themes file, imports the
     * games file and, if showSuccessOnCompletion, uploads with true so the listener gets the
     * upload result; otherwise it reports true directly. On failure it calls the failure handler,
     * then uploads with false or reports true. Example: themesImported true, import succeeds,
     * showSuccessOnCompletion false gives listener.onResult(true) with no upload.
     */
    private boolean completeSync(boolean themesImported, boolean showSuccessOnCompletion) {
    	boolean isSuccessful = false;
    	if (themesImported) {
    		this.loadCachedThemes();
            isSuccessful = this.importGamesFile();
            if (isSuccessful && showSuccessOnCompletion) {
        		this.uploadGames(true);
            }
    	}
        if (!isSuccessful) {
        	this.failureHandler.onFailure();
        	if (showSuccessOnCompletion) {
        		this.uploadGames(false);// notify error if completeSync does not succeed
        	} else {
        		this.listener.onResult(true);
        	}
        } else if (!showSuccessOnCompletion) {
        	this.listener.onResult(true);
        }
        // Both scratch files are deleted on every path, so each fetch starts from fresh replies.
        FileUtil.deleteFile(activity, "collectThemes.txt");
        FileUtil.deleteFile(activity, "collectGames.txt");
        // True only when the replies arrived and the import committed.
        return (themesImported && isSuccessful) ? true : false;
    }

	/**
	 * Replaces the rows of the downloaded themes: a theme id found in selectedThemeIds first loses
	 * its old rows, then theme, level, game and blank completion rows are inserted. The work
	 * commits only if setTransactionSuccessful is reached; any earlier return or JSON error leaves
	 * endTransaction to roll it back.
	 */
	private boolean importGamesFile() {
		if (database == null)
			database = activity.appStorage.getSqlDatabase();
		// Every early return or exception passes through the finally block, which ends the
		// transaction and closes all four statements.
		database.beginTransaction();
		SQLiteStatement theme = database
				.compileStatement("INSERT INTO theme_details(tid,tname) Values (?, ?);");
		SQLiteStatement level = database
				.compileStatement("INSERT INTO level_details(pid,tid,lid,lname,lock) Values (?, ?, ?, ?, ?);");
		SQLiteStatement game = database
				.compileStatement("INSERT INTO game_details(pid,gid,word) Values (?, ?, ?);");
		SQLiteStatement game_remote = database
				.compileStatement("INSERT INTO completed_details(gid,elapsed,matched_unmatched_keys,finished,score,upload,attempts_left) Values (?, ?, ?, ?, ?, ?, ?);");
		// Reads the games reply saved by requestGames; loadCachedThemes must already have filled
		// themeNames, since theme names come from there.
		String data = FileUtil.readFile(activity, "collectGames.txt");
		
		try {
			JSONObject gamesJson = new JSONObject(data);
			// New level pids continue after the highest existing pid. Example: with a maximum pid
			// of 12, the first imported level gets 13 and the next 14, across all themes.
			int maxLevelID = activity.appStorage.getDatabase().queryMax("pid",
					"level_details");
			// Without a valid level id nothing is imported and the transaction is not committed
			if (maxLevelID == -1)
				return false;
			maxLevelID++;
			if (gamesJson.optJSONArray("themes") != null) {
				JSONArray themes = gamesJson.optJSONArray("themes");
				if (themes.length() > 0) {
					// Empties the in-memory theme list before any deletes; loadThemes at the end
					// refills it from the database.
					activity.appStorage.getThemes().removeAllElements();
					for (int i = 0; i < themes.length(); i++) {
						JSONObject themeObject = themes.getJSONObject(i);

						String themeId = themeObject.getString("themeid");
						// Completion, game and level rows are removed before the theme row itself;
						// themes not yet on the device skip the deletes.
						if (selectedThemeIds.contains(themeId)) {
							activity.appStorage
									.getDatabase().deleteCompletedByTheme(themeId);
							activity.appStorage
									.getDatabase().deleteGamesByTheme(themeId);
							activity.appStorage
									.getDatabase().deleteLevelsByTheme(themeId);
							activity.appStorage
									.getDatabase().deleteTheme(themeId);
						}
						// Removes the in-memory entry whose id matches, stopping at the first
						// match.
						int vSize = activity.appStorage
								.getThemes().size();
						for (int a = 0; a < vSize; a++) {
							if (activity.appStorage
									.getThemes().get(a).themeId == Integer
									.valueOf(themeId).intValue()) {
								activity.appStorage
										.getThemes().remove(
												a);
								break;
							}
						}
					}
					// A second pass, so all deletes finish before any row for these themes is
					// inserted.
					for (int i = 0; i < themes.length(); i++) {
						JSONObject themeObject = themes.getJSONObject(i);
						String themeId = themeObject.getString("themeid");

						theme.bindLong(1, Integer.parseInt(themeId));
						// The name comes from the themes file via themeNames, keyed by the same id
						// string.
						theme.bindString(2, this.themeNames.get(themeId));
						theme.executeInsert();
						theme.clearBindings();

						JSONArray levels = themeObject.getJSONArray("levels");
						if (levels.length() > 0) {
							// At most four levels per theme, matching the four slots of
							// ThemeEntry.levels, and at most sixty games per level; extra entries
							// are ignored.
							for (int l = 0; l < levels.length() && l < 4; l++) {
								JSONObject levelObject = levels.getJSONObject(l);

								int lId = Integer.parseInt(levelObject
										.getString("lvlid"));

								long level_id = (long) maxLevelID;
								level.bindLong(1, level_id);
								level.bindLong(2,
										Integer.parseInt(themeId));
								// lid stores lvlid minus one, and only lvlid 1 gets lock 0.
								// Example: lvlid 1 gives lid 0 and lock 0; lvlid 3 gives lid 2 and
								// lock 1.
								level.bindLong(3, lId - 1);
								level.bindString(4, levelObject
										.getString("lvlname"));
								level.bindLong(5, (lId == 1) ? 0 : 1);
								level.executeInsert();
								level.clearBindings();
								JSONArray games = levelObject
										.getJSONArray("games");
								if (games.length() > 0) {
									for (int g = 0; g < games.length()
											&& g < 60; g++) {
										JSONObject gamesObject = games
												.getJSONObject(g);
										game.bindLong(1, level_id);
										game.bindLong(
												2,
												Integer.parseInt(gamesObject
														.getString("gid")));
										game.bindString(3, gamesObject.getString("valword"));
										game.executeInsert();
										game.clearBindings();

										// Each game gets a fresh completion row: zero elapsed,
										// empty keys, unfinished, score zero, not uploaded and
										// eight attempts left.
										game_remote
												.bindLong(
														1,
														Integer.parseInt(gamesObject
																.getString("gid")));
										game_remote.bindLong(2, 0);
										game_remote.bindString(
												3,
												"");
										game_remote.bindLong(4, 0);
										game_remote.bindLong(5, 0);
										game_remote.bindLong(6, 0);
										game_remote.bindLong(7, 8);
										game_remote.executeInsert();
										game_remote.clearBindings();
									}
								}
								// Advances once per inserted level, so pids stay unique across
								// themes within this import.
								maxLevelID++;
							}
						}
					}
				}
			}
			// Reloads the in-memory theme list before the commit is marked.
			activity.appStorage.getDatabase().loadThemes();
			database.setTransactionSuccessful();
		} catch (JSONException j) {
			// On a JSON error both scratch files are removed and false is returned; the finally
			// block then rolls back.
			FileUtil.deleteFile(activity, "collectThemes.txt");
			FileUtil.deleteFile(activity, "collectGames.txt");
			j.printStackTrace();
			return false;
		} finally {
			database.endTransaction();
			theme.close();
			level.close();
			game.close();
			game_remote.close();
		}
		return true;
	}

	/**
	 * Sends the selected theme ids under the user id, or the literal guest when the id is null or
	 * empty. A Success reply is saved whole to collectThemes.txt before games are requested; any
	 * other reply or exception goes to the failure handler and, when showSuccessOnCompletion is
	 * true, to an upload that reports false.
	 */
	private void requestThemes(final boolean showSuccessOnCompletion) {
            try {
                    JSONObject jsonThemes = new JSONObject();
                    jsonThemes.put("action", "getthemes");
                    jsonThemes
                                    .put("fb_sig_user",
                                                    (activity.gameSettings.getUserId() != null && activity.gameSettings.getUserId().length() > 0) ? activity.gameSettings.getUserId()
                                                                    : "guest");
                    JSONArray jsonThemeIds = new JSONArray();
                    // Requires selectedThemeIds to be set, which fetchThemesAsync does before
                    // calling here.
                    for (int i = 0; i < selectedThemeIds.size(); i++)
                            jsonThemeIds.put(selectedThemeIds.get(i));
                    jsonThemes.put("themeids", jsonThemeIds);
                    String addr = "http://www.puzzle-service.example/engine/"
                                    + activity.gameSettings.getLocaleLanguage() + "/index.php";
                    JsonSender.create().postJson(addr,activity, jsonThemes,  new JsonSender.ResponseCallback() {
    					@Override
    					public void onResult(boolean status, JSONObject data) {
    						// Process the response on a worker thread
							final JSONObject response = data;
								new Thread (new Runnable () {
										@Override
										public void run() {
											try {
					                            if (response != null && response.optString("check")
					                                            .equalsIgnoreCase("Success")) {
					                                	// Written before requestGames, which reads the theme
					                                	// ids back from this file.
					                                	FileUtil.writeFile(activity, "collectThemes.txt", response.toString());
					                                    requestGames(showSuccessOnCompletion);
					                            } else {
					                                	failureHandler.onFailure();
					                                	if (showSuccessOnCompletion)// error if the respond is unexpected
					                                		uploadGames(false);
					                            }
					                    } catch (Exception e) {
					                    	failureHandler.onFailure();
					                    	if (showSuccessOnCompletion)// error if the respond is unexpected
					                    		uploadGames(false);// error if synchronize error occurs
					                    }
										}
									}).start();
							}	
                    });

               } catch (Exception e) {
            	   // Covers errors while building or sending the request, before any reply
            	   // arrives.
            	   e.printStackTrace();
            	   failureHandler.onFailure();
            	   if (showSuccessOnCompletion)
            		   uploadGames(false);// error if synchronize error occurs
            } 
	}
 	/**
 	 * Rebuilds themeNames from collectThemes.txt, mapping each theme id to its name for
 	 * importGamesFile. A reply whose check is not Success leaves the map empty, and a JSON error
 	 * keeps only the entries added before it.
 	 */
 	private void loadCachedThemes() {
        String data = FileUtil.readFile(activity, "collectThemes.txt");
        // A new map on each call, so names from an earlier sync do not carry over.
        this.themeNames = new HashMap<String, String>();
        try {
        		JSONObject themesJson = new JSONObject(data);
                if (themesJson != null) {
                        if (themesJson.optString("check").equalsIgnoreCase("Success")) {
                                themeIds = new JSONArray();
                                JSONArray themes = themesJson.optJSONArray("themes");
                                if (themes.length() > 0) {
                                        for (int i = 0; i < themes.length(); i++) {
                                                JSONObject themeObject = themes.getJSONObject(i);
                                                String themeId = themeObject.getString("id");
                                                this.themeNames.put(themeId, themeObject.getString("name"));
                                                themeIds.put(themeId);
                                        }
                                }
                        }
                }
        } catch (JSONException j) {
                j.printStackTrace();
        }
    }
 	/**
 	 * Seeds the database from bundled resources on a new thread, then reports true whether or not
 	 * the import succeeded.
 	 */
 	public void importLocalData() {
 		new Thread() {
 			public void run() {
 				activity.showLoadingDialog();
 				loadBundledData();
 				listener.onResult(true);
 				activity.hideLoadingDialog();
 			}
 		}.start();
 	}
	/**
	 * Theme names must be imported before puzzles, since importPuzzles looks names up in the
	 * pendingThemeNames map that importThemes fills. Any exception ends the method silently, so a
	 * failed theme read also skips the puzzles.
	 */
	public void loadBundledData() {
		try {
			InputStream is = activity.getResources().openRawResource(R.raw.theme);
			// The buffer is sized from available() and filled by a single read; the bytes are
			// decoded with the platform default charset.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			this.importThemes(new JSONObject(new String(buffer)));
			
			is = activity.getResources().openRawResource(R.raw.puzzle);
			buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			this.importPuzzles(new JSONObject(new String(buffer)));
		} catch (Exception e) {
		}
	}
    /**
     * Inserts one theme_details row per theme outside any transaction and records each id and name
     * in pendingThemeNames. Processing stops at the first bad entry, and rows already inserted
     * remain.
     */
    private void importThemes(JSONObject themesJson) {
        if (database == null)
            database = activity.appStorage.getSqlDatabase();
        SQLiteStatement theme = database.compileStatement("INSERT INTO theme_details(tid,tname) Values (?, ?);");
        try {
            this.pendingThemeNames = new HashMap<String, String>();
            if (themesJson != null) {
            	if (themesJson.optString("check").equalsIgnoreCase("Success"))
            		if (themesJson.optJSONArray("themes") != null) {
                            JSONArray themes = themesJson.optJSONArray("themes");
                            if (themes.length() > 0) {
                                    for (int i = 0; i < themes.length(); i++) {
                                            JSONObject themeObject = themes.getJSONObject(i);
                                            this.pendingThemeNames.put(themeObject.getString("id"), themeObject.getString("name"));
                                            theme.bindLong(1, Integer.parseInt(themeObject.getString("id")));
                                            theme.bindString(2, themeObject.getString("name"));
                                            theme.executeInsert();
                                            theme.clearBindings();
                                    }
                            }
            		}
            }
    } catch (Exception e) {

    }
        // Closed after the try, on both the normal and the caught-exception path.
        theme.close();
}
	/**
	 * Inserts levels, games and blank completion rows for every bundled theme in one transaction
	 * and adds a ThemeEntry per theme to the in-memory list. Any exception skips
	 * setTransactionSuccessful, so the inserts roll back while entries already added to the list
	 * stay.
	 */
	private void importPuzzles(JSONObject puzzleJson) {
        if (database == null)
            database = activity.appStorage.getSqlDatabase();
        database.beginTransaction();
        SQLiteStatement level = database
                        .compileStatement("INSERT INTO level_details(pid,tid,lid,lname,lock) Values (?, ?, ?, ?, ?);");
        SQLiteStatement game = database
                        .compileStatement("INSERT INTO game_details(pid,gid,word) Values (?, ?, ?);");
        SQLiteStatement game_remote = database
                        .compileStatement("INSERT INTO completed_details(gid,elapsed,matched_unmatched_keys,finished,score,upload,attempts_left) Values (?, ?, ?, ?, ?, ?, ?);");
        try {
            if (puzzleJson != null) {
            	if (puzzleJson.optString("check").equalsIgnoreCase("Success"))
            		if (puzzleJson.optJSONArray("themes") != null) {
                            JSONArray themes = puzzleJson.optJSONArray("themes");
                            if (themes.length() > 0) {
                                    // One pid counter for the whole import, starting at 1, so
                                    // level_details is expected to hold no earlier rows. Example:
                                    // a first theme with four levels uses pids 1 to 4, and the
                                    // next theme starts at 5.
                                    int lId = 1;
                                    for (int i = 0; i < themes.length(); i++) {
                                        JSONObject themeObject = themes.getJSONObject(i);

                                        String themeId = themeObject.getString("themeid");
                                        // The name is null for an id not listed in the bundled
                                        // theme file.
                                        ThemeEntry themeEntry = new ThemeEntry(
                                                        Integer.parseInt(themeObject
                                                                        .getString("themeid")),
                                                        this.pendingThemeNames.get(themeObject
                                                                        .getString("themeid")));

                                        JSONArray levels = themeObject.getJSONArray("levels");

                                        if (levels.length() > 0) {
                                                for (int l = 0; l < levels.length() && l < 4; l++) {
                                                        JSONObject levelObject = levels.getJSONObject(l);

                                                        long level_id = (long) lId;
                                                        level.bindLong(1, level_id);
                                                        level.bindLong(2,
                                                                        Integer.parseInt(themeId));
                                                        level.bindLong(3, Integer.parseInt(levelObject
                                                                        .getString("lvlid")) - 1);
                                                        level.bindString(4, levelObject
                                                                        .getString("lvlname"));

                                                        // Same lock rule as the download path: only lvlid 1
                                                        // is stored unlocked.
                                                        level.bindLong(
                                                                        5,
                                                                        (Integer.parseInt(levelObject
                                                                                        .getString("lvlid")) == 1) ? 0
                                                                                        : 1);
                                                        level.executeInsert();
                                                        level.clearBindings();
                                                        JSONArray games = levelObject
                                                                        .getJSONArray("games");
                                                        if (games.length() > 0) {
                                                                for (int g = 0; g < games.length()
                                                                                && g < 60; g++) {
                                                                        JSONObject gamesObject = games
                                                                                        .getJSONObject(g);

                                                                        game.bindLong(1, (long) lId);
                                                                        game.bindLong(
                                                                                        2,
                                                                                        Integer.parseInt(gamesObject
                                                                                                        .getString("gid")));
                                                                        game.bindString(
                                                                                        3,
                                                                                        gamesObject
                                                                                                        .getString("valword"));
                                                                        game.executeInsert();
                                                                        game.clearBindings();
                                                                        game_remote
                                                                                        .bindLong(
                                                                                                        1,
                                                                                                        Integer.parseInt(gamesObject
                                                                                                                        .getString("gid")));
                                                                        game_remote.bindLong(2, 0);
                                                                        game_remote.bindString(
                                                                                        3,
                                                                                        "");
                                                                        game_remote.bindLong(
                                                                                        4,
                                                                                        0);
                                                                        game_remote
                                                                                        .bindLong(5, 0);
                                                                        game_remote
                                                                                        .bindLong(6, 0);
                                                                        game_remote
                                                                                        .bindLong(7, 8);
                                                                        game_remote.executeInsert();
                                                                        game_remote.clearBindings();
                                                                }
                                                        }
                                                        lId++;
                                                } // level end

                                        }
                                        // Added after its levels are inserted; the entry's levels
                                        // array is not filled here.
                                        activity.appStorage.getThemes()
                                                        .add(themeEntry);
                                }
                            }
            		}
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
            level.close();
            game.close();
            game_remote.close();
            // Both name maps are dropped after every bundled import; completeSync rebuilds
            // themeNames through loadCachedThemes before importGamesFile needs it.
            if(themeNames!=null){
                    themeNames.clear();
                    themeNames = null;
            }
            if(pendingThemeNames!=null){
                    pendingThemeNames.clear();
                    pendingThemeNames = null;
            }
        }
	}
	/**
	 * Returns the id of each theme in the saved themes reply; a missing file, an empty string or
	 * invalid JSON gives an empty array.
	 */
	private JSONArray collectThemeIds() {
        String data = FileUtil.readFile(activity, "collectThemes.txt");
        JSONArray jsonThemeIds = new JSONArray();
        if (data != null) {
                try {
                        if (data.length() > 0) {
                                JSONObject json = new JSONObject(data);
                                JSONArray themes = json.optJSONArray("themes");
                                if (themes.length() > 0 && !themes.equals("[]")) {
                                        for (int i = 0; i < themes.length(); i++) {
                                                jsonThemeIds.put(themes.getJSONObject(i).getString("id"));
                                        }
                                }
                        }
                } catch (JSONException j) {
                        j.printStackTrace();
                }
        }
		return jsonThemeIds;
	}
	private void requestGames(final boolean showSuccessOnCompletion) {
        // Collect the theme those we selected during the first request then download games for those themes
        JSONArray jsonThemeIds = collectThemeIds();
        // An empty id list ends the chain through completeSync with false, which takes the failure
        // path without a games request.
        if (jsonThemeIds == null || jsonThemeIds.length() <= 0 || jsonThemeIds.equals("[]")) {
                completeSync(false, showSuccessOnCompletion);
                return;
        }
            try {
                    JSONObject jsonGames = new JSONObject();
                    jsonGames.put("action", "getgames");
                    jsonGames
                                    .put("fb_sig_user",
                                                    (activity.gameSettings.getUserId() != null && activity.gameSettings.getUserId().length() > 0) ? activity.gameSettings.getUserId()
                                                                    : "guest");
                    jsonGames.put("themeids", jsonThemeIds);
                    String addr = "http://www.puzzle-service.example/engine/"
                                    + activity.gameSettings.getLocaleLanguage() + "/index.php";

                    JsonSender.create().postJson(addr, activity,  jsonGames, 
                                    new JsonSender.ResponseCallback() {
        				@Override
        				public void onResult(boolean status, JSONObject data) {
                                        // Process the response on a worker thread
        							final JSONObject response = data;
        								new Thread (new Runnable () {
        										@Override
        										public void run() {
        											try {                                        if (response != null && response.optString("check")
                                                                .equalsIgnoreCase("Success")) {
                                                	// Saved for importGamesFile, which completeSync
                                                	// calls after loading names from the themes file.
                                                	FileUtil.writeFile(activity, "collectGames.txt", response.toString());
                                                        completeSync(true, showSuccessOnCompletion);
                                        } else {
                                                	failureHandler.onFailure();
                                                	if (showSuccessOnCompletion)
                                                		uploadGames(false); // Fail in any case for unexpected respond
                                        }
                            } catch (Exception e) {
                            	failureHandler.onFailure();
                            	if (showSuccessOnCompletion)
                            		uploadGames(false);// Fail in any case if synchronize error occurs.
                            	}
        										}
        									}).start();
        							}
                    });

            } catch (Exception e) {
            		e.printStackTrace();
            		failureHandler.onFailure();
            		if (showSuccessOnCompletion)
            			uploadGames(false);// Fail in any case if synchronize error occurs.
            } 
	}
	/**
	 * Assign the callback that is notified when a synchronization request fails.
	 */
	public void setFailureHandler(FailureHandler handler) {
		this.failureHandler = handler;
	}
}
