/*
 * Base screen for the game. On start it attaches to the application-wide storage and creates or
 * reuses the preferences object kept there. On the first start of the process it runs one-time
 * setup (game count, storage init, subscriptions, screen metrics, version name, fonts), then calls
 * the initViews hook. Subclasses fill in empty hooks (initViews, saveState, restoreState,
 * releaseResources, onKeyHandled, onClick) that the lifecycle methods call in a fixed order. Music
 * keeps playing across screen changes through the static transitionPending flag, which
 * finishWithTransition sets and onPause consumes; the other helpers scale sizes from a 320x480
 * reference, show dialogs and send analytics.
 */
package com.garnera.hangman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garnera.constants.GameConstants;
import com.garnera.data.FontSet;
import com.garnera.data.SubscriptionManager;
import com.garnera.share.CustomDialog;
import com.garnera.share.LoadingDialog;
import com.garnera.support.AppPreferences;
import com.garnera.support.ApplicationStorage;

import java.io.File;

public class BaseGameActivity extends Activity implements View.OnClickListener {	
	public Intent intent = null;
		
	/**
	 * Application object cast in onStart; every screen sees the same instance, so state set here
	 * is shared across activities.
	 */
	public ApplicationStorage appStorage = null;
	/**
	 * Preferences are stored on appStorage so later screens reuse this object rather than building
	 * their own.
	 */
	public AppPreferences gameSettings = null;
	
	// Dialogs used by the game
	private LoadingDialog loadingDialog = null;
	private CustomDialog messageDialog = null;	
		
	private CallbackManager callbackManager = null;
		
	/**
	 * Runs on every start, not only on creation, so setup that must happen once per process is
	 * guarded by appStorage.isStarted().
	 */
	@Override
	protected void onStart() {
		super.onStart();
			
		callbackManager = CallbackManager.Factory.create();		
		
		// Assumes the manifest's application class is ApplicationStorage; otherwise this cast
		// throws.
		appStorage = (ApplicationStorage) getApplicationContext();
		gameSettings = appStorage.getPreferences();
		if(gameSettings==null) {
			gameSettings = new AppPreferences(this);
							
			appStorage.setPreferences(gameSettings);			
		}
		
		if(!appStorage.isStarted()) {
			// Increments only while below 12, so the stored count stops at 12.
			if (gameSettings.getGameCount() < 12) gameSettings.incrementGameCount();
		
			// Initialize the Game
			appStorage.onCreate();
			
			// Subscription activities
			new SubscriptionManager(this);
			
			// Get the current screen width and height
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
			// Stored before the scaleWidth calls below because they read these statics. Order
			// matters.
			GameConstants.screenWidth = metrics.widthPixels;
			GameConstants.screenHeight = metrics.heightPixels;
			// Four columns after a 50-unit margin and two 5-unit gaps. On a 320 px wide screen:
			// (320 - 50 - 10) / 4 = 65.
			GameConstants.columnWidth = (metrics.widthPixels - scaleWidth(50) - scaleWidth(5) * 2) / 4;
					
			// Get Application Version
			loadVersionName();			
			appStorage.setFontSet(new FontSet(this));
			// Marks setup done so later starts skip this block.
			appStorage.setStarted(true);
		}
				
		// A changed locale language flags data for reloading.
		if(!gameSettings.getLocaleLanguage().equalsIgnoreCase(gameSettings.getLocaleLanguageOld())) gameSettings.setLoadData(true);
		
		// Initialize the views
		initViews();
	}		
	
	/**
	 * Progress is measured against 20*12 = 240. Example: a word count of 60 gives 60*100/240 = 25. Integer
	 * division truncates, so 239 gives 99, and counts above 240 exceed 100.
	 */
	public String formatPercent(int themeId) {
		int total = 20*12;
		int percentage = 0;
		
		int wordCount = appStorage.getDatabase().getWordCount(themeId);
		// percentage starts at 0, so this is wordCount*100/total.
		percentage = ((percentage+wordCount)*100/total);
		
		return String.valueOf(percentage);
	}
	
	/**
	 * Maps a percent to a colour band: 0-20, 21-41, 42-62, 63-83, 84-99, and exactly 100. Example:
	 * 50 gives the sky-blue background. Negative values or values above 100 hide the layout
	 * instead.
	 */
	public void setPercentBackground(int percent, RelativeLayout rlImage) {
		if(percent >= 0 && percent <= 20) rlImage.setBackgroundResource(R.drawable.per_violet);
		else if(21 <= percent && percent <= 41) rlImage.setBackgroundResource(R.drawable.per_blue);
		else if(42 <= percent && percent <= 62) rlImage.setBackgroundResource(R.drawable.per_skyblue);
		else if(63 <= percent && percent <= 83) rlImage.setBackgroundResource(R.drawable.per_orange);
		else if(84 <= percent && percent <= 99) rlImage.setBackgroundResource(R.drawable.per_yellow);
		else if(percent == 100) rlImage.setBackgroundResource(R.drawable.per_green);
		else rlImage.setVisibility(View.GONE);
	}
			
	/**
	 * Failures leave GameConstants.versionName as it was, which then appears in trackEvent
	 * categories.
	 */
	private void loadVersionName() {
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);  
			GameConstants.versionName = pinfo.versionName;			
		} catch (Exception ex) {
		}
	}		
	
	/**
	 * Checks whether this version of the game was built for Google Play
	 * 
	 * @return boolean whether the build is for Google Play or not
	 */
	public boolean isGooglePlayBuild() {
		// Both sides of the string test are the same literal, so the result depends only on
		// SDK_INT being at least 8.
		return ("GOOGLE".equalsIgnoreCase("GOOGLE") && Build.VERSION.SDK_INT>=8);
	}		
		
	/**
	 * Calls the releaseResources hook first, and the shared teardown runs only when appStorage
	 * reports ready.
	 */
	public void onDestroy() {			
    	// Release all views
    	releaseResources();
		
		if(appStorage.isReady()) {
	    	if(gameSettings.isGameSound()) gameSettings.stopBackgroundMusic();
	    	
  	    	gameSettings.stopAllSounds();
  	    	// Clears the shared preferences so the next onStart builds a new AppPreferences.
  	    	appStorage.setPreferences(null); 	    	
  	    	
    		appStorage.onTerminate();
    		
    		// Invalidate the storage objects
    		appStorage = null;
    		// appStorage is already null here, so the cache is cleared through this activity's
    		// context.
    		clearCache(BaseGameActivity.this);
		}
		
		// Invalidate here
		intent = null;
        
        // Call the system garbage collector
    	System.gc();
    	
		super.onDestroy();		
	}		
	
	/**
	 * Failures, such as a missing tracker, go to Crashlytics rather than up to the caller.
	 */
	public void trackScreen(String screenName) {
		try {    		
    		Tracker tracker = appStorage.getAnalyticsTracker();
    		tracker.setScreenName(screenName);
    		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}catch(Exception ex) {
			reportException(ex);
		}
	}
	
	public void trackEvent(String event_category,String event_action) {
		try {    			
    		// Comparing the literal with itself always takes this first branch: the category gets
    		// the version appended, e.g. "menu" becomes "menu_" plus versionName. Exceptions are
    		// dropped silently.
    		if("GOOGLE".equalsIgnoreCase("GOOGLE")) {
    			appStorage.getAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory(event_category+"_"+GameConstants.versionName).setAction(event_action).build());
    		} else if("GOOGLE".equalsIgnoreCase("AMAZON")) {
    			appStorage.getAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory(event_category+"_"+"amazon"+"_"+GameConstants.versionName).setAction(event_action).build());
    		} else if("GOOGLE".equalsIgnoreCase("OPERA")) {
    			appStorage.getAnalyticsTracker().send(new HitBuilders.EventBuilder().setCategory(event_category+"_"+"opera"+"_"+GameConstants.versionName).setAction(event_action).build());
    		}
		}catch(Exception ex) {
		}
	}
	
	public void onScreenName(String screenName) {
	}
	
	/**
	 * Volume keys keep the default system handling. Every other key goes to the onKeyHandled hook,
	 * and false is returned.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean returnState = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				returnState = super.onKeyUp(keyCode, event);
				break;
				
			default:
				onKeyHandled(keyCode, event);
				returnState = false;
				break;
		}
		return returnState;
	}
		
	// Scaling functions
	public int scaleHeight(int value) {
		// Scales from a 480 px reference height, truncating. Example: 10 on an 800 px screen gives
		// (10/480)*800 = 16.
		value = (int)((value/480.0)*GameConstants.screenHeight);
		// Results that truncate to 0 become 1 so tiny sizes stay visible; negative results pass
		// through.
		if(value==0) value = 1;
		return value;
	}
	
	/**
	 * Same as scaleHeight against a 320 px reference width. Example: 10 on a 720 px screen gives
	 * 22.5, truncated to 22.
	 */
	public int scaleWidth(int value) {
		value = (int)((value/320.0)*GameConstants.screenWidth);
		if(value==0) value = 1;
		return value;
	}
	
	/**
	 * Text is scaled by width like scaleWidth but kept as a float, with 0 raised to 1.
	 */
	public float scaleTextSize(int value) {
		float scale = (float) ((value/320.0)*GameConstants.screenWidth);
		if(scale==0.0) scale = 1.0f;
		return scale;
	}
	
	public void clearCache(Context context) {
    	try {
    		File cacheDir = context.getCacheDir();
    		if (cacheDir != null && cacheDir.isDirectory()) {
    			deleteRecursive(cacheDir);
    		}    	
    	} catch (Exception ex) {
    	}
	}
	
	/**
	 * Depth-first: it deletes children before the entry itself, stops at the first child that
	 * fails, and still tries to delete the entry. Deleting a directory that still has children
	 * returns false.
	 */
	public boolean deleteRecursive(File fileOrDirectory) {
    	boolean returnState = false;
    	try {
    		int i = 0;
        	if (fileOrDirectory != null) {
        		if(fileOrDirectory.isDirectory()) {
        			String[] children = fileOrDirectory.list();
        			for (i=0;i<children.length;i++) {
            			returnState = deleteRecursive(new File(fileOrDirectory, children[i]));
            			if (!returnState) {
            				break;
            			}
            		}
        		}
        	}
        	// A null argument throws here; the catch turns that into false.
        	returnState = fileOrDirectory.delete();		
    	} catch (Exception ex) {
    		// Keep the result of the children on failure
    	}
		return returnState;
	}
	
	public void showLoadingDialog() {
		// The Thread is only used as a Runnable and is never started, so run executes on the UI
		// thread.
		runOnUiThread(new Thread() {
			public void run() {
		    	try {
	    			// The null check allows only one loading dialog at a time, until
	    			// dismissLoadingDialog clears the field.
	    			if (loadingDialog==null) {
		    			loadingDialog = new LoadingDialog(BaseGameActivity.this);
		    			loadingDialog.show();
	    			}    			
	    		}catch(Exception ex) {
	    		}
			}
		});		
    }
	
	public void hideLoadingDialog() {
		runOnUiThread(new Thread() {
			public void run() {
				try {					
					dismissLoadingDialog();
				}catch(Exception ex) {
				}
			}
		});		
    }
	
	/**
	 * Must run on the UI thread; hideLoadingDialog posts it there.
	 */
	protected void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}		
	
	public void initViews() {
	}
	
	public void onValueChanged(int theme, int level) {
	}
	
	public void onKeyHandled(int keyCode, KeyEvent event) {
	}
	
	@Override
    protected void onPause() {	
		// Save the state for resume
		saveState();
		
		// A pending transition is consumed here, so music keeps playing into the next screen;
		// otherwise leaving the screen stops it.
		if (GameConstants.transitionPending) {
			GameConstants.transitionPending = false;
		} else {
			gameSettings.stopBackgroundMusic();			
		}		
		super.onPause();
	}
	
	public void saveState() {
	}
	
	/**
	 * Restarts music only when no player exists or it has stopped, and only if background sound is
	 * enabled; then restoreState runs before super.onResume.
	 */
	@Override
	protected void onResume() {
		// Restart the background music if it is not playing
		if ((gameSettings.backgroundPlayer == null || !gameSettings.backgroundPlayer.isPlaying()) && gameSettings.isBackgroundSound()) {
			gameSettings.startBackgroundMusic();
			GameConstants.transitionPending = false;
		}		
		// Restore the game state
		restoreState();
		
		// Call super
		super.onResume();
	}
	
	public void restoreState() {
	}
	
	public String getAndroidDeviceId() {
		String deviceId = null;
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Without an ANDROID_ID the fallback includes the current time, so it differs on each
		// call.
		if (deviceId == null) {
			deviceId = "AP"+System.currentTimeMillis();
		}		
		return deviceId;
	}	
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * The flag is set before finish so this activity's own onPause sees it and leaves the music
	 * running.
	 */
	public void finishWithTransition() {
		// Set that a transition is pending
		GameConstants.transitionPending = true;
		finish();
		overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
	}
	
	public void releaseResources() {
	}
	
	// Shows a dialog with the given message
	public void showMessageDialog(final String message) {
		// messageDialog is cleared in finally, so every call creates and shows a new dialog.
		runOnUiThread(new Thread() {
			public void run() {
				try {
					if (messageDialog==null) {
						messageDialog = new CustomDialog(BaseGameActivity.this,message);
						messageDialog.show();
					}
				} catch(Exception ex) {
				} finally {
					messageDialog = null;
				}
			}
		});
	}
	
	/**
	 * Resets the static splash class, then brings the splash screen forward with a slide
	 * animation.
	 */
	public void goToSplash() {
		// Finish the current activity
		finish();
		
		// Set back to the initial splash
		GameConstants.splashActivityClass = SplashActivity.class;
		
		// Send to the new activity, the splash screen
		intent = new Intent(this,GameConstants.splashActivityClass);
		// An existing splash instance in the task is moved to the front rather than a new one
		// being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
	}
	
	public void reportException(Exception ex) {
		Crashlytics.logException(ex);
	}
	
	/**
	 * A stored value of 0 calls setHangmanReviewReminder(true). A positive value that is not later
	 * than the current time in milliseconds calls it with false. A future value changes nothing.
	 */
	public void checkReminderTime() {
		if(gameSettings.getHangmanReviewReminder()==0) {
			gameSettings.setHangmanReviewReminder(true);
		}else if(gameSettings.getHangmanReviewReminder()<=System.currentTimeMillis()&&gameSettings.getHangmanReviewReminder()>0) {
			gameSettings.setHangmanReviewReminder(false);
		}
	}
}
