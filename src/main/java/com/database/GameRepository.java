/*
 * Moves game data between the database and the activity's appStorage theme list. loadThemes fills
 * that list, and loadLevels then rebuilds one theme's levels and puzzle results by list index, so
 * themes must be loaded first. It also writes game results and level locks back, and keeps
 * wordcount_details as a count per theme of finished games. To build those counts it walks
 * finished games, maps each gid to its tid through level_details and game_details, and adds one
 * per game. Finished but not uploaded results can be gathered as a JSON array. All SQL goes
 * through the DatabaseHelper made in the constructor, and close releases it and sets it to null.
 */
package com.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.garnera.constants.GameConstants;
import com.garnera.data.GameResult;
import com.garnera.data.LevelRecord;
import com.garnera.data.LevelResult;
import com.garnera.data.ThemeEntry;
import com.garnera.hangman.BaseGameActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameRepository {

	private BaseGameActivity activity = null;
	private DatabaseHelper db = null;
	private boolean ready = false;

	private Cursor cursor = null;

	private Vector<String> themeIds,cachedIds=null;
	
	private JSONArray pendingUploads;
	private ContentValues values = null;
	
	private GameResult gameResult;
	
	private int[] counters = { 0, 0 };
	
	public GameRepository(BaseGameActivity activity){		
		this.activity = activity;
		db = new DatabaseHelper(activity);
	}
	
	public void close(){
		db.release();
		db = null;	
	}	
		
	/**
	 * Appends one ThemeEntry per theme_details row, ordered by name, to the existing list without
	 * clearing it. The source type is set to DATABASE only when at least one row is found.
	 */
	public void loadThemes() {
	    try{
	    	Cursor cursor = db.query("SELECT tid,tname FROM theme_details order by tname asc");
	    	
	    	if (cursor != null) {
	    		      
	     if (cursor.moveToFirst()) {	        
	    
	      GameConstants.sourceType = GameConstants.DatabaseType.DATABASE.name();
	     
	      do {
	       ThemeEntry entry = new ThemeEntry(cursor.getInt(0), cursor.getString(1));
	       activity.appStorage.getThemes().add(entry);
	      } while (cursor.moveToNext());
	     } 
	     cursor.close();
	     
	    }
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * tid must be the themeId of the list entry at index, because the name is read from that entry
	 * and its levels are replaced at the end.
	 */
	public void loadLevels(int tid,int index){
		boolean shiftLevelIndex = true;
		try{
			
			LinkedHashMap<String,ArrayList<String>> levelDetails = new LinkedHashMap<String,ArrayList<String>>();  
			LinkedHashMap<String,ArrayList<String>> gameDetails = new LinkedHashMap<String,ArrayList<String>>();
			LinkedHashMap<String,ArrayList<String>> completedDetails = new LinkedHashMap<String,ArrayList<String>>();
						
			String themeName = activity.appStorage.getThemes().get(index).themeName;
			
			ThemeEntry entry = new ThemeEntry(tid,themeName);		
			// The inner joins keep only games that have a completed_details row. Ordering by lid,
			// then gid, sets the order in which levels and puzzles are filled.
			Cursor cursor = db.query("SELECT  level_details.tid, level_details.lid, lock, lname, completed_details.gid, completed_details.elapsed, completed_details.matched_unmatched_keys, completed_details.finished, completed_details.score, completed_details.upload, completed_details.attempts_left, game_details.pid " +
					"from " +
					"game_details, level_details,completed_details " +
					"where " +
					"game_details.pid = level_details.pid and " +
					"game_details.gid = completed_details.gid  " +		
					"and level_details.tid = "+ tid+" " +
					"order  by level_details.lid asc,game_details.gid asc");
		
			int pid=-1;
			int totalScore = 0;
			int gamesCompleted = 0;
			if (cursor != null) {				 
				
			    if (cursor.moveToFirst()) {			       
			    	
				        do {
				        			           
				        	// Starts new lists whenever the pid differs from the previous row's
				        	// pid, so rows for one level (pid) are grouped.
				        	if(pid==-1||pid!=cursor.getInt(cursor.getColumnIndex("pid"))){
				        		levelDetails.put(cursor.getString(cursor.getColumnIndex("pid")),new ArrayList<String>());
				        		gameDetails.put(cursor.getString(cursor.getColumnIndex("pid")),new ArrayList<String>());				        		   
				        		pid = cursor.getInt(cursor.getColumnIndex("pid"));
				        	}
				        	//put gids against pid
				        	gameDetails.get(cursor.getString(cursor.getColumnIndex("pid"))).add(cursor.getString(cursor.getColumnIndex("gid")));
				        			        			        	
				        	//put lid, lname, lock against pid
				        	levelDetails.get(cursor.getString(cursor.getColumnIndex("pid"))).add(cursor.getString(cursor.getColumnIndex("lid")));
				        	// Each row appends lid, lname and lock again, so the level list grows
				        	// by three per game, but only indices 0 to 2 are read later.
				        	levelDetails.get(cursor.getString(cursor.getColumnIndex("pid"))).add(cursor.getString(cursor.getColumnIndex("lname")));
				        	levelDetails.get(cursor.getString(cursor.getColumnIndex("pid"))).add(cursor.getString(cursor.getColumnIndex("lock")));
				        	
				        	//put finished, score, matchUnmatch, lid, tid, upload, attempts_left, elapsed against gid
				        	completedDetails.put(cursor.getString(cursor.getColumnIndex("gid")),new ArrayList<String>());
				        	// Fixed order per gid: 0 finished, 1 score, 2 matched_unmatched_keys,
				        	// 3 lid, 4 tid, 5 upload, 6 attempts_left, 7 elapsed; the LevelResult
				        	// build below reads by these indices.
				        	completedDetails.get(cursor.getString(cursor.getColumnIndex("gid"))).add(cursor.getString(cursor.getColumnIndex("finished")));
				        	completedDetails.get(cursor.getString(cursor.getColumnIndex("gid"))).add(cursor.getString(cursor.getColumnIndex("score")));
				        	completedDetails.get(cursor.getString(cursor.getColumnIndex("gid"))).add(cursor.getString(cursor.getColumnIndex("matched_unmatched_keys")));
				        	completedDetails.get(cursor.getString(cursor.getColumnIndex("gid"))).add(cursor.getString(cursor.getColumnIndex("lid")));
				        	completedDetails.get(cursor.getString(cursor.getColumnIndex("gid"))).add(tid+"");
				        	completedDetails.get(cursor.getString(cursor.getColumnIndex("gid"))).add(cursor.getString(cursor.getColumnIndex("upload")));
				        	completedDetails.get(cursor.getString(cursor.getColumnIndex("gid"))).add(cursor.getString(cursor.getColumnIndex("attempts_left")));
				        	completedDetails.get(cursor.getString(cursor.getColumnIndex("gid"))).add(cursor.getString(cursor.getColumnIndex("elapsed")));				        				        					        								        	
				        } while (cursor.moveToNext());				     
			     }
			    cursor.close();
			    
			    Iterator levelIterator = levelDetails.entrySet().iterator(); 
				int levelNo = 0;
				
				while (levelIterator.hasNext()) {
					
					Map.Entry levelEntry = (Map.Entry)levelIterator.next();   
					String levelPid = levelEntry.getKey().toString();
	                ArrayList values = (ArrayList)levelEntry.getValue();                   
	                levelNo = Integer.parseInt(values.get(0).toString());
	                
	                // Turns lids into array slots. If the first level's lid is above 0, every lid
	                // is reduced by one, so lids 1, 2, 3 become slots 0, 1, 2. If the first lid is
	                // 0, shifting stops, so lids 0, 1, 2 stay as they are.
	                if(shiftLevelIndex){
	                	if(levelNo>0){
	                		levelNo = levelNo - 1;
	                	}else{
	                		shiftLevelIndex = false;
	                	}
	                }	              
	              
					String levelName = "";
					boolean isLocked =false;	
					isLocked = (Integer.parseInt(values.get(2).toString())==0)?false:true;
					levelName = values.get(1).toString();
	                LevelRecord level = new LevelRecord(isLocked,levelName);
	                // totalScore and gamesCompleted still hold the previous level's results here
	                if((totalScore>=280000&&levelNo<=3)||gamesCompleted==60){
	                	// Writes lock=0 using the raw lid from the database, not the shifted slot
	                	// number.
	                	updateLevelLock(tid, Integer.parseInt(values.get(0).toString()), 0);
		                String unlockedName = "";
		                unlockedName = values.get(1).toString();
		                level = new LevelRecord(false,unlockedName);
	                }
	                
					// Scans every pid's gid list and keeps only the one for this level. The totals
					// are reset so that, once the loop ends, they describe this level for the next
					// iteration.
					Iterator gameIterator = gameDetails.entrySet().iterator(); 
					int puzzleIndex = 0;
					totalScore=0;
					gamesCompleted = 0;
					while (gameIterator.hasNext()) {
						
						Map.Entry gameEntry = (Map.Entry)gameIterator.next();  
						if(gameEntry.getKey().toString().equalsIgnoreCase(levelPid)){
							
							ArrayList gidValues = (ArrayList)gameEntry.getValue();     
							
							String gameId = "";
							for(Object item: gidValues)  {           
							      
				                gameId = item.toString();
				                ArrayList completed = completedDetails.get(gameId);
				                // Arguments in order: gid, score, finished, upload, attempts_left,
				                // keys, elapsed. Flags are true for any non-zero value.
				                level.puzzles[puzzleIndex] = new LevelResult(Integer.parseInt(gameId),
				                		Integer.parseInt(completed.get(1).toString()),				
				                		 (Integer.parseInt(completed.get(0).toString())==0)?false:true,
				                		 (Integer.parseInt(completed.get(5).toString())==0)?false:true,
				                		 Integer.parseInt(completed.get(6).toString()),
				                		 completed.get(2).toString(),
				                		 Integer.valueOf(completed.get(7).toString()));
				                puzzleIndex++;
					            			            						
								totalScore+=Integer.parseInt(completed.get(1).toString());
					            if(Integer.parseInt(completed.get(0).toString())==1){
					            	gamesCompleted++;
					            }
					 
							}
						}
					}  
					entry.levels[levelNo]=level;
				}	
			}
			// Replaces the levels of the shared theme entry with the newly built array; the
			// temporary entry existed only to hold it.
			activity.appStorage.getThemes().get(index).levels=entry.levels;		
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * Rebuilds the levels of every theme in the shared list from the database.
	 */
	public void reloadGames(){
		// Each theme's position in the list is passed as the index, matching what loadLevels
		// expects.
		for (int i = 0; i < activity.appStorage.getThemes().size(); i++)
			loadLevels(activity.appStorage.getThemes().get(i).themeId, i);
	}
	
	/**
	 * Recounts the words found per theme from the finished games.
	 */
	public void reloadStats(){
		// Clearing comes first because incrementWordCount adds to whatever count is already
		// stored.
		clearWordCounts();
		reindexFinishedGames();
	}
	
	public void clearLevelsAndGames(){
		
		// Removes every level and game row; completed_details is kept unless clearCompleted is
		// also called.
		db.deleteRows("level_details", null);
		db.deleteRows("game_details", null);
	}
	
	public void clearCompleted(){
		
		db.deleteRows("completed_details", null);
		
	}
	
	
	/**
	 * Walks theme, then levels, then games to find gids. The game, level and theme rows must still
	 * exist, so this must run before deleteGamesByTheme, deleteLevelsByTheme and deleteTheme.
	 */
	public void deleteCompletedByTheme(String themeId){
		
		db.execute("DELETE from completed_details WHERE gid IN(SELECT gid from game_details WHERE pid IN(SELECT pid from level_details WHERE tid IN(SELECT tid from theme_details WHERE tid ="+themeId+")))");
		
	}
	
	public void deleteGamesByTheme(String themeId){
		
		// Needs level_details rows for the theme, so it must run before deleteLevelsByTheme.
		db.execute("DELETE from game_details WHERE pid IN(SELECT pid from level_details WHERE tid IN(SELECT tid from theme_details WHERE tid ="+themeId+"))");
		
	}
	
	public void deleteLevelsByTheme(String themeId){
		db.deleteRows("level_details", "tid="+themeId);
	}
	
	public void deleteTheme(String themeId){
		db.deleteRows("theme_details", "tid="+themeId);
	}
	
	public int queryMax(String whichmax,String query){
		// The second argument is pasted after FROM, so it may be a table name plus a clause. For
		// example, ("gid", "game_details") gives "SELECT MAX(gid) as gid FROM game_details".
		String queryStr = "SELECT MAX("+whichmax+") as "+whichmax+" FROM "+query;
		return db.queryInt(queryStr,whichmax);
	}
	
	/**
	 * Returns the stored count for tid, or 0 when there is no row or the query throws.
	 */
	public int getWordCount(int tid){
		Cursor cursor = null;
		int wordcnt = 0;
		try{
		cursor = db.query("SELECT * FROM wordcount_details where tid="+tid);
		
		if(cursor!=null){
			if(cursor.moveToFirst()){
				wordcnt = cursor.getInt(cursor
						.getColumnIndex("wordcount"));
			}
		}
		}catch(Exception e){
		} finally{
			if(cursor!=null)
				cursor.close();
		}
		return wordcnt;
	}
	
	public void rebuildWordCountsIfEmpty() {
		Cursor cursor = null;
		boolean hasRows = false;
		try {
			cursor = db.query("SELECT * FROM wordcount_details");
			hasRows = cursor != null && cursor.moveToFirst();
		} catch (Exception e) {
			// Table may not exist yet or be inaccessible, so rebuild counts.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Recounts only when the table has no rows or could not be read, so existing counts are
		// never added to twice.
		if (!hasRows) {
			recountFinishedGames();
		}
	}

	/**
	 * Adds one to the owning theme's count for each finished game. It does not clear first, so it
	 * relies on an empty table, as rebuildWordCountsIfEmpty ensures.
	 */
	public void recountFinishedGames() {
		Cursor cursor = null;
		try {
			cursor = db.query("SELECT * FROM completed_details where finished=1");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int gameId = cursor.getInt(cursor
								.getColumnIndex("gid"));
						updateWordCountForGame(gameId);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void updateWordCountForGame(int gameId) {
		// If the gid has no level and game match, themeId stays 0 and the count for tid 0 is
		// raised.
		int themeId = getThemeIdForGame(gameId);
		incrementWordCount(themeId);
	}

	/**
	 * Reads the count, adds one, then updates an existing row or inserts a new one. For example,
	 * no row gives an insert of wordcount 1, and a stored 4 becomes 5 through the update.
	 */
	public void incrementWordCount(int themeId) {
		int count = getWordCount(themeId);
		count = count + 1;
		ContentValues values = new ContentValues();
		if(hasWordCount(themeId)){
			values.put("wordcount", count);
			db.updateRows("wordcount_details", values, "tid="+ themeId);
		}else{
			values.put("tid", themeId);
			values.put("wordcount", count);
			db.insert("wordcount_details", values);
		}
	}

	public int getThemeIdForGame(int gameId) {
		Cursor cursor = null;
		int themeId = 0;
		try {
			cursor = db
					.query("SELECT tid from level_details NATURAL JOIN game_details where gid="
							+ gameId + ";");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Keeps the tid of the last matching row; it returns 0 when no row matches or
					// the query throws.
					do {
						themeId = cursor.getInt(cursor
								.getColumnIndex("tid"));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return themeId;
	}

	public boolean hasWordCount(int themeId) {
		Cursor cursor = null;
		try {
			// Reads every row and compares tid in Java. The finally block closes the cursor even
			// when returning early.
			cursor = db.query("SELECT * FROM wordcount_details");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int tid = cursor.getInt(cursor
								.getColumnIndex("tid"));
						if (themeId == tid) {
							return true;
						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	public void clearWordCounts(){
		try {
			db.deleteRows("wordcount_details", null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same steps as recountFinishedGames; reloadStats calls it after clearing the counts.
	 */
	public void reindexFinishedGames() {
		Cursor cursor = null;
		try {
			cursor = db.query("SELECT * FROM completed_details where finished=1");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int gameId = cursor.getInt(cursor
								.getColumnIndex("gid"));
						updateWordCountForGame(gameId);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public void updateCompletedDetails(int gid,int elapsed,String matched_unmatched_keys,int score,int finished,int upload,int attempts_left){
		ContentValues values = new ContentValues();
		values.put("elapsed", elapsed);
		values.put("matched_unmatched_keys", matched_unmatched_keys);
		values.put("finished", finished);
		values.put("score", score);
		values.put("upload", upload);
		values.put("attempts_left", attempts_left);
		// Only updates the existing row for gid; no row is inserted when none matches.
		db.updateRows("completed_details", values, "gid="+gid);
	}
	
	public void updateLevelLock(int themeId,int levelId,int isLocked){
		ContentValues values = new ContentValues();
		values.put("lock",isLocked);
		// A value of 0 unlocks. Rows are matched by tid and the database lid.
		db.updateRows("level_details", values, "tid="+themeId+" and lid="+levelId);
	}
	
	public GameResult getGameResult(int gid){
		
		// A new result object is built on each call and also kept in the field. Values come from
		// completed_details, then the word from game_details. When several rows match, the last
		// row wins, and fields stay at their defaults when none does.
		gameResult = new GameResult();		
		Cursor cursor = null;
		try{
		cursor = db.query("SELECT * FROM completed_details where gid="+gid);
		if (cursor != null) {				 
	           
		    if (cursor.moveToFirst()) {			       
			    	
			        do {			        			           
			        	
			        	gameResult.elapsed = cursor.getInt(cursor.getColumnIndex("elapsed"));
			        	gameResult.matchedUnmatchedKeys = cursor.getString(cursor.getColumnIndex("matched_unmatched_keys"));
			        	gameResult.finished = (cursor.getInt(cursor.getColumnIndex("finished"))==0)?false:true;
			        	gameResult.score = cursor.getInt(cursor.getColumnIndex("score"));
			        	gameResult.uploaded = (cursor.getInt(cursor.getColumnIndex("upload"))==0)?false:true;			                	
			        	gameResult.attemptsLeft = cursor.getInt(cursor.getColumnIndex("attempts_left"));			        		        				        					        								      
					} while (cursor.moveToNext());				     
				}
		    }
		}catch(Exception e){
		}finally{
			cursor.close();
		}
		
		try{
			cursor = db.query("SELECT * FROM game_details where gid="+gid);		
			if (cursor != null) {
			           
				if (cursor.moveToFirst()) {			       
					    	
				    do {			        			           
				        	
				        gameResult.word = cursor.getString(cursor.getColumnIndex("word"));			        								      
				    	} while (cursor.moveToNext());				     
				   }
			}
		}catch(Exception e){
				}finally{
		cursor.close();
		}
	
		return gameResult;
		
	}
	
	
	public JSONArray getPendingUploads(){		
			
		pendingUploads = new JSONArray();
		Cursor cursor = null;
		
		try{
			// Selects games that are finished but not yet uploaded. Each becomes a JSON object
			// whose values are all strings.
			cursor = db.query("SELECT * FROM completed_details where finished = 1 and upload = 0");
			
			if (cursor != null) {
			       
			    if (cursor.moveToFirst()) {			       
			        	
			        do {	 
			        	
			        	JSONObject upload = new JSONObject();			        	
	
			        	upload.put("gid", String.valueOf(cursor.getInt(cursor.getColumnIndex("gid"))));
			        	upload.put("score",String.valueOf(cursor.getInt(cursor.getColumnIndex("score"))));
			        	upload.put("elapsed", String.valueOf(cursor.getInt(cursor.getColumnIndex("elapsed"))));
			        	upload.put("matched_unmatched_keys", cursor.getString(cursor.getColumnIndex("matched_unmatched_keys")));
			        	upload.put("attempts_left",cursor.getString(cursor.getColumnIndex("attempts_left")));
			        		        			        				     
			        	pendingUploads.put(upload);			        	
			        					       
			        } while (cursor.moveToNext());				     
				}
			    
			}			    
						
		}catch(Exception e){
		}finally{
			cursor.close();
		}
		
		return pendingUploads;
	}
	
	
	public Vector<String> getThemeIdList(){
		
		themeIds = new Vector<String>();
		Cursor cursor = null;
		
		try{
			// Collects every tid as a string, in whatever order the query returns them; a new
			// vector is made on each call.
			cursor = db.query("SELECT tid FROM theme_details");
			if (cursor != null) {
			       
			    if (cursor.moveToFirst()) {			       
			        	
			        do {	        
			        	
			        	themeIds.add(cursor.getInt(cursor.getColumnIndex("tid"))+"");			        		        						      
			        					     
					} while (cursor.moveToNext());				     
				}
			    
			}
			
		}catch(Exception e){
		}finally{
			cursor.close();
		}
	
		return themeIds;
	}

}
