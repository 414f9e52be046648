/*
 * Shows the logo and title while the database is prepared, then opens MainActivity and passes on
 * the launching intent's "data" extra. onCreate starts Crashlytics through Fabric, initializes
 * MMSDK and records whether that extra exists. initViews sizes the images, tracks the launch and
 * calls startSplashTimer. Its background thread clears the screen history, stores a new
 * GameRepository in appStorage and schedules openMainScreen one second later. A touch opens the
 * main screen at once; the back key and onStop cancel the timer.
 */
package com.garnera.hangman;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.database.GameRepository;
import com.millennialmedia.MMSDK;
import com.garnera.common.Analytics;
import com.garnera.constants.GameConstants;

import io.fabric.sdk.android.Fabric;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseGameActivity
{
	private ImageView logoView = null;
	private ImageView titleView = null;
	
	private String intentData = null;
	
	Timer splashTimer = null;
	/**
	 * True when the launching intent carries a "data" extra, whatever its value. Set by
	 * readFromPush in onCreate and read by initViews.
	 */
	boolean fromPush;
	
	public boolean readFromPush()
	{
		if(getIntent().hasExtra("data"))
			fromPush = true;
		else
			fromPush = false;
		
		return fromPush;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		intentData = getIntent().getStringExtra("data");
		setContentView(R.layout.activity_splash);
		logoView = (ImageView) findViewById(R.id.ivSplashLogo);
		titleView = (ImageView) findViewById(R.id.ivGameTitle);
		readFromPush();
		
		MMSDK.initialize(this);
	}
	
	@Override
	public void releaseResources()
	{
		// Clears the shared main-screen class, which openMainScreen and SettingsActivity set again
		// before starting MainActivity.
		GameConstants.mainActivityClass = null;
		intentData = null;
	}
	
	private void applyLogoSizes()
	{
		runOnUiThread(new Thread()
		{
			public void run()
			{
				logoView.setLayoutParams(new LinearLayout.LayoutParams(scaleWidth(200), scaleHeight(220)));
				titleView.setLayoutParams(new LinearLayout.LayoutParams(scaleWidth(200), scaleHeight(35)));
			}
		});
	}
	
	@Override
	public void initViews()
	{
		if(fromPush)
			trackEvent(Analytics.ButtonName.PUSH_CLICKED.name(), GCMIntentService.lastMessage);
		
		applyLogoSizes();
		startSplashTimer();
		trackScreen(Analytics.ScreenName.SPLASH_SCREEN.name());
		trackEvent(Analytics.ScreenName.SPLASH_SCREEN.name(), Analytics.ButtonName.SPLASH_SECTION.name());
	}
	
	private void openMainScreen()
	{
		GameConstants.backPressed = true;
		
		GameConstants.mainActivityClass = MainActivity.class;
		intent = new Intent(SplashActivity.this, GameConstants.mainActivityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The extra is passed on even when it was absent, in which case MainActivity gets a null
		// "data" value.
		intent.putExtra("data", intentData);
		startActivity(intent);
		
		overridePendingTransition(R.anim.slideinfromright, R.anim.slideouttoleft);
		finish();
	}
	
	private void startSplashTimer()
	{
		// The timer is made here, before the repository, so a touch, back or stop meanwhile
		// cancels it and the schedule below then throws instead of opening the main screen.
		final Timer timer = splashTimer = new Timer();
		new Thread()
		{
			public void run()
			{
				try
				{
					if(appStorage.getScreenHistory() != null && appStorage.getScreenHistory().size() > 0)
						appStorage.getScreenHistory().removeAllElements();
					
					appStorage.setDatabase(new GameRepository(SplashActivity.this));
					timer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							// Runs on the timer's own thread, 1000 ms after scheduling.
							openMainScreen();
						}
					}, 1000);
				}
				catch (Exception e){}
			}
		}.start();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		// A touch down skips the wait: cancelling the timer stops the scheduled task from opening
		// the main screen again. All touch events are consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if(splashTimer != null)
			{
				splashTimer.cancel();
				splashTimer = null;
			}
			
			openMainScreen();
		}
		
		return true;
	}
	
	@Override
	public void onKeyHandled(final int keyCode, final KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Marks appStorage ready, then finishes without opening the main screen.
			appStorage.setReady(true);
			
			if(splashTimer != null)
			{
				splashTimer.cancel();
				splashTimer = null;
			}
			
			finish();
		}
	}
	
	@Override
	protected void onStop()
	{
		// Leaving the splash drops any pending jump to the main screen.
		if(splashTimer != null)
		{
			splashTimer.cancel();
			splashTimer = null;
		}
		
		super.onStop();
	}
}
