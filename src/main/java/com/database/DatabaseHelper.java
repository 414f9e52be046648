/*
 * Opens the game's SQLite file, makes sure its tables exist, and offers thin wrappers that run SQL
 * against one static SQLiteDatabase handle. The constructor does the setup in a fixed order. First
 * it gets the file created through SQLiteOpenHelper, then it opens it read-write directly, then it
 * creates any missing tables. The handle is shared with the activity's appStorage, and every
 * wrapper uses that static field, so all helper instances see the same connection. onCreate and
 * onUpgrade do nothing because the schema is built in the constructor instead.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.garnera.hangman.BaseGameActivity;

import java.io.File;
import java.io.IOException;

public class DatabaseHelper extends SQLiteOpenHelper {
 
 public static SQLiteDatabase database;
 
 BaseGameActivity activity;
 
 private static String databasePath = "/data/data/com.garnera.hangman/databases/"; 
 private static String databaseName = "Hangman_DB";
 
 public DatabaseHelper(Context context){
  super(context,databaseName,null,1);
  activity = (BaseGameActivity)context;
  // Replaces the static default with the context's real database directory; the trailing slash is
  // needed because the path is joined to the name by plain concatenation.
  databasePath = context.getDatabasePath(databaseName).getParent() + "/";
  
  try {
   // The file must exist before openDatabase, because OPEN_READWRITE does not create it. The table
   // steps come after openDatabase because they all run through the static handle.
   createIfMissing();
   openDatabase();
   createThemeInfoTable();
   createTables();
   createWordCountTable();
  } catch (IOException e) {
   
  }   
 }
 
 
 private void createIfMissing() throws IOException {
  
  if(!databaseExists()){
   // Asking for a readable database makes SQLiteOpenHelper create the file at version 1; onCreate
   // is empty, so the file starts with no tables.
   this.getReadableDatabase();
  }
 }
 
 public boolean databaseExists(){
  File dbFile = null;
  try{
   dbFile = new File(DatabaseHelper.databasePath + DatabaseHelper.databaseName); 
  }catch(Exception e){
   activity.reportException(e);
  }
  return dbFile.exists();  
 }
 
 @Override
 public void onCreate(SQLiteDatabase db) {  
  
 }

 @Override
 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  
 }
 
 private void createThemeInfoTable(){
  if (!hasThemeInfoTable()) {
   database.execSQL("CREATE TABLE IF NOT EXISTS theme_info (id INTEGER PRIMARY KEY, name VARCHAR, details TEXT);");
  }
 }
 
 /**
  * Counts sqlite_master rows of type "table" with this name. Returns false when the handle is null
  * or closed.
  */
 boolean hasThemeInfoTable() {
     String table = "theme_info";
     if (table == null || database == null || !database.isOpen()) {
         return false;
     }
     Cursor cursor = database.rawQuery( 
           "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
             new String[] {"table", table});
     if (!cursor.moveToFirst()) {
       return false;
     }
     int count = cursor.getInt(0);
     cursor.close();
     return count > 0;
 }
 
 /**
  * All five tables and three indexes are created together, and only when theme_details is absent.
  * The CREATE INDEX statements have no IF NOT EXISTS, so this gate is what keeps them from running
  * twice.
  */
 private void createTables() {
     if (!hasThemeDetailsTable()) {
         database.execSQL("CREATE TABLE IF NOT EXISTS theme_details (tid INTEGER PRIMARY KEY, tname VARCHAR);");
         database.execSQL("CREATE TABLE IF NOT EXISTS level_details (pid INTEGER PRIMARY KEY, tid INTEGER, lid INTEGER, lname VARCHAR, lock INTEGER);");
         database.execSQL("CREATE TABLE IF NOT EXISTS game_details (pid INTEGER, gid INTEGER PRIMARY KEY, word TEXT);");
         database.execSQL("CREATE TABLE IF NOT EXISTS completed_details (gid INTEGER PRIMARY KEY, elapsed INTEGER, matched_unmatched_keys TEXT, finished INTEGER, score INTEGER, upload INTEGER, attempts_left INTEGER);");
         database.execSQL("CREATE TABLE IF NOT EXISTS wordcount_details (tid INTEGER PRIMARY KEY, wordcount INTEGER);");
         database.execSQL("CREATE INDEX index_gamedetails_pid ON game_details(pid);");
         database.execSQL("CREATE INDEX index_leveldetails_tid ON level_details(tid);");
         database.execSQL("CREATE INDEX index_leveldetails_lid ON level_details(lid);");
     }
 }
 
 private void createWordCountTable() {
     // Runs on every start, so databases whose theme_details already existed still get
     // wordcount_details; IF NOT EXISTS makes it a no-op otherwise.
     database.execSQL("CREATE TABLE IF NOT EXISTS wordcount_details (tid INTEGER, wordcount INTEGER, PRIMARY KEY(tid));");
 }
 
 boolean hasThemeDetailsTable() {
     String table = "theme_details";
     if (table == null || database == null || !database.isOpen()) {
         return false;
     }
     Cursor cursor = database.rawQuery(
         "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] { "table", table });
     if (!cursor.moveToFirst()) {
         return false;
     }
     int count = cursor.getInt(0);
     cursor.close();
     return count > 0;
 }
  
 private void openDatabase(){
  try{
   database = SQLiteDatabase.openDatabase(DatabaseHelper.databasePath + DatabaseHelper.databaseName, null ,SQLiteDatabase.OPEN_READWRITE);
   // Also gives the handle to appStorage. If the open throws SQLiteException it is swallowed, and
   // the static field keeps its previous value.
   activity.appStorage.setSqlDatabase(database);
  }catch(SQLiteException exception){
   
  }
 }
 
 
 /**
  * Runs the caller's SQL string exactly as given, with no bind arguments.
  */
 public Cursor query(String query){ 
  return database.rawQuery(query,null);  
 }
 
 public void insert(String table,ContentValues values){
  database.insert(table, null, values);
 }
 
 public void deleteRows(String table,String whereClause){
  database.delete(table, whereClause, null);
 }
 
 public void updateRows(String table,ContentValues values,String whereClause){
  database.update(table, values, whereClause, null);
 }

 public void execute(String query){
  database.execSQL(query);
 }
 
 public void release(){
  close();
 }
 
 @Override
 public synchronized void close(){
  // Closes the static handle opened in openDatabase, then lets the superclass close whatever it
  // opened itself.
  if (database != null)
   database.close();
  super.close();
 }
 
 /**
  * Returns the int in the named column of the first row, or -1 when there is no row. For example,
  * queryMax builds "SELECT MAX(gid) as gid ..." and passes "gid" here.
  */
 public int queryInt(String query,String columnName){
	 
	 Cursor cursor = database.rawQuery(query, null);
	 
	 if (cursor != null) {
		 
		 int result = -1;
		 
		 if (cursor.moveToFirst()) {			       

		        result = cursor.getInt(cursor.getColumnIndex(columnName));
		 }
		 else
			 result = -1;
		 cursor.close();
		 
		 return result;				     		        				 		        						
	 }
	 else
		 return -1;		
 }
 
}
