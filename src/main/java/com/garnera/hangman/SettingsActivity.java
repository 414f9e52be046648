/*
 * Shows the game's settings: two rows that flip sound effects and background music, and two rows
 * that open an FAQ web page and a mail chooser. On the first pass through initViews, the views are
 * sized with the scale helpers and the toggles are loaded from gameSettings. Each toggle click
 * flips a field, repaints its ON/OFF label and writes the sound flags back. Every way out (the
 * back row, the back key or a configuration change) goes through goBack, which calls
 * showInterstitial with "goBackScreen". The "goBackScreen" case of onScreenName then saves the
 * flags, rebuilds MainActivity when asked to, and finishes.
 */
package com.garnera.hangman;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.garnera.ads.AdManager;
import com.garnera.common.Analytics;
import com.garnera.constants.GameConstants;
import com.garnera.data.CachedTheme;
import com.garnera.data.FacebookManager;

import java.util.HashMap;

/**
 * Settings screen with two toggles (sound effects and background music), an FAQ link and a contact
 * mail. The toggles are saved through the game settings on every change and again on leaving.
 */
public class SettingsActivity extends BaseGameActivity
{
	private RelativeLayout headingLayout = null, soundRowLayout = null, bgSoundRowLayout = null, rowSeparatorLayout = null, faqsLayout = null, contactUsLayout = null, rateRowLayout = null;
	private ImageView backIcon = null;
	private TextView headingText = null, soundMainText = null, soundSubText = null, bgSoundMainText = null, bgSoundSubText = null, rateSubText = null, rateMainText = null, contactUsText = null, faqsText = null, rateButtonText = null, spareText  = null;
	private LinearLayout soundLayout = null, soundTextLayout = null, soundButtonLayout = null,  bgSoundLayout = null, bgSoundTextLayout = null, bgSoundButtonLayout = null, rateLayout = null, rateTextLayout = null, rateButtonLayout = null, backLayout = null, spareLayoutG = null, spareLayoutH = null, spareLayoutI = null;
	private TextView soundButtonText = null, bgSoundButtonText = null,  spareTextL = null, spareTextM = null;
	private View soundDivider = null, spareViewO = null, spareViewP = null, bgSoundDivider = null;
	/**
	 * The "data" extra this screen was started with, kept only to hand on to MainActivity when
	 * onScreenName rebuilds it.
	 */
	private String intentData = null;

	private FacebookManager userProfile = null;
	private HashMap<String, CachedTheme> themeCache = null;
	/**
	 * firstResume gates the one-time setup in initViews and is cleared by onRestart. soundEnabled
	 * and bgSoundEnabled mirror the ON/OFF labels and are the values written to gameSettings.
	 */
	private boolean firstResume = true, soundEnabled = false, bgSoundEnabled = false, vibrationEnabled= false;
	/**
	 * Set in onCreate and used by goBack, which shows the interstitial only while this is
	 * non-null.
	 */
	private AdManager screenRouter = null;
	
	//Forwards Facebook sign-in results
	private CallbackManager callbackManager = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		intentData = getIntent().getStringExtra("data");
		
		// Created before any result can arrive, so onActivityResult always has a manager to
		// forward to.
		callbackManager = CallbackManager.Factory.create();
		
		headingLayout = (RelativeLayout) findViewById(R.id.rlHeading);
		backLayout = (LinearLayout) findViewById(R.id.llBack);
		// Clicks from the back row, both toggle rows, the FAQ row and the contact row all come to
		// this activity, and onClick tells them apart by these view ids.
		backLayout.setOnClickListener(this);
		backIcon = (ImageView) findViewById(R.id.ivBack);
		headingText = (TextView) findViewById(R.id.tvHeading);
		
		soundRowLayout = (RelativeLayout) findViewById(R.id.rlSoundProperty);
		soundRowLayout.setOnClickListener(this);
		soundLayout = (LinearLayout) findViewById(R.id.llSoundProperty);
		soundTextLayout = (LinearLayout) findViewById(R.id.llSoundPropertyTxt);
		soundMainText = (TextView) findViewById(R.id.tvSoundPropertyMainTxt);
		soundSubText = (TextView) findViewById(R.id.tvSoundPropertySubTxt);
		soundButtonLayout = (LinearLayout) findViewById(R.id.llSoundPropertyBtn);
		soundButtonText = (TextView) findViewById(R.id.tvSoundBtn);
		soundDivider = findViewById(R.id.vView);
		
		bgSoundRowLayout = (RelativeLayout) findViewById(R.id.rlBGSoundProperty);
		bgSoundRowLayout.setOnClickListener(this);
		bgSoundLayout = (LinearLayout) findViewById(R.id.llBGSoundProperty);
		bgSoundTextLayout = (LinearLayout) findViewById(R.id.llBGSoundPropertyTxt);
		bgSoundMainText = (TextView) findViewById(R.id.tvBGSoundPropertyMainTxt);
		bgSoundSubText = (TextView) findViewById(R.id.tvBGSoundPropertySubTxt);
		bgSoundButtonLayout = (LinearLayout) findViewById(R.id.llBGSoundPropertyBtn);
		bgSoundButtonText = (TextView) findViewById(R.id.tvBGSoundBtn);
		bgSoundDivider = findViewById(R.id.vView3);
		
		faqsLayout = (RelativeLayout) findViewById(R.id.rlFaqs);
		faqsLayout.setOnClickListener(this);
		contactUsText = (TextView) findViewById(R.id.tvContactus);
		contactUsLayout = (RelativeLayout) findViewById(R.id.rlContactus);
		contactUsLayout.setOnClickListener(this);
		contactUsText = (TextView) findViewById(R.id.tvContactus);
		faqsText = (TextView) findViewById(R.id.tvFaqs);
		screenRouter = AdManager.getInstance(this);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// A restart means the views were already set up, so initViews skips sizing and reloading
		// and keeps the toggle values held in the fields.
		firstResume = false;
	}
	
	@Override
	public void initViews()
	{
		if(firstResume)
		{
			// With no stored preferences, sizing and toggle loading are skipped and the splash is
			// opened; the early return also skips the screen tracking below.
			if(appStorage.getPreferences() == null)
			{
				goToSplash();
				return;
			}
			
			applyLayoutSizes();
			restoreToggles();
		}
		
		// Tracked on every pass, including after a restart when the setup above is skipped.
		trackScreen(Analytics.ScreenName.SETTING_SEREEN.name());
	}
	
	/**
	 * Clears the view fields. Any code that uses them after releaseResources, such as
	 * refreshTexts, would get null.
	 */
	private void releaseViews()
	{
		headingLayout = null;
		soundRowLayout = null; 
		bgSoundRowLayout = null;
		rowSeparatorLayout = null; 
		faqsLayout = null;
		contactUsLayout = null;
		backLayout = null;
		backIcon = null;
		
		headingText = null;
		soundMainText = null;
		soundSubText = null;
		bgSoundMainText = null;
		bgSoundSubText = null; 
		rateSubText = null;
		rateMainText = null;
		contactUsText = null;
		faqsText = null;
		
		soundLayout = null; 
		soundTextLayout = null;
		soundButtonLayout = null; 
		bgSoundLayout = null; 
		bgSoundTextLayout = null;
		bgSoundButtonLayout = null; 
		rateLayout = null; 
		rateTextLayout = null;
		rateButtonLayout = null;
		
		soundButtonText = null; 
		bgSoundButtonText = null; 
		spareTextL = null; 

		soundDivider = null; 
		spareViewO = null;
		spareViewP = null;
	}
	@Override
	public void releaseResources()
	{
		releaseViews();
	}

	/**
	 * Sizes every view with the base class's scale helpers, posted to the UI thread because it
	 * changes layout params and text. The heading row and back button are square at
	 * scaleHeight(45). Row texts use 15 scaled text units, toggle labels 12, and the heading, FAQ
	 * and contact texts 20.
	 */
	private void applyLayoutSizes()
	{
		runOnUiThread(new Thread()
		{
			public void run()
			{
				int headingHeight = scaleHeight(45);
				headingLayout.getLayoutParams().height = headingHeight;
				
				backLayout.getLayoutParams().width = headingHeight;
				backLayout.getLayoutParams().height = headingHeight;
				backIcon.getLayoutParams().width = scaleWidth(36);
				backIcon.getLayoutParams().height = scaleWidth(32);
				
				headingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(20));
				headingText.setShadowLayer((float) 0.4 , 2 , 2, Color.rgb(0, 0, 0));
				headingText.setText(R.string.settings);
		
				// rowParams is shared by both toggle rows. Each row is full width and 60 scaled units
				// high, with 10 scaled units of margin on the left and bottom.
				RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scaleHeight(60));
				rowParams.setMargins(scaleWidth(10), 0, 0, scaleWidth(10));
				soundLayout.setLayoutParams(rowParams);
				
				// The text column takes 70% of the screen width and the button column 30%, in
				// integer maths: a 1080-pixel screen gives 756 and 324.
				LinearLayout.LayoutParams textColumnParams = new LinearLayout.LayoutParams((GameConstants.screenWidth*7)/10, LinearLayout.LayoutParams.MATCH_PARENT);
				soundTextLayout.setLayoutParams(textColumnParams);
				soundMainText.setText(R.string.sounds);
				soundMainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(15));
				soundSubText.setText(R.string.alert_onword_made);
				soundSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(15));
				
				soundButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(12));
				
				LinearLayout.LayoutParams buttonColumnParams = new LinearLayout.LayoutParams((GameConstants.screenWidth*3)/10, LinearLayout.LayoutParams.MATCH_PARENT);
				soundButtonLayout.setLayoutParams(buttonColumnParams);
				soundDivider.getLayoutParams().height = scaleHeight(1);
				
				bgSoundMainText.setText(R.string.bck_music);
				bgSoundMainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(15));
				bgSoundSubText.setText(R.string.turn_off_listen_music);
				bgSoundSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(15));
				bgSoundButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(12));
				// The same buttonColumnParams as the sound row, so both toggle buttons line up.
				bgSoundButtonLayout.setLayoutParams(buttonColumnParams);
				
				
				bgSoundLayout.setLayoutParams(rowParams);
				bgSoundTextLayout.setLayoutParams(textColumnParams);
				bgSoundDivider.getLayoutParams().height = scaleHeight(1);
			
				faqsLayout.getLayoutParams().height = scaleHeight(44);
				faqsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(20));
				faqsText.setShadowLayer((float) 0.4 , 2 , 2, Color.rgb(0, 0, 0));
				faqsText.setText(R.string.faq);
				
				contactUsLayout.getLayoutParams().height = scaleHeight(44);
				contactUsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(20));
				contactUsText.setShadowLayer((float) 0.4 , 2 , 2, Color.rgb(0, 0, 0));
				contactUsText.setText(R.string.contact_us);
				
				// Fonts are optional. If appStorage has none, the texts keep their layout fonts
				// and only sizes and strings are set.
				if(appStorage.getFonts() != null)
				{
					headingText.setTypeface(appStorage.getFonts().displayFont, Typeface.BOLD);
					soundMainText.setTypeface(appStorage.getFonts().semiboldFont);
					soundSubText.setTypeface(appStorage.getFonts().lightFont);
					soundButtonText.setTypeface(appStorage.getFonts().semiboldFont);
					bgSoundMainText.setTypeface(appStorage.getFonts().semiboldFont);
					bgSoundSubText.setTypeface(appStorage.getFonts().lightFont);
					bgSoundButtonText.setTypeface(appStorage.getFonts().semiboldFont);
					faqsText.setTypeface(appStorage.getFonts().boldFont);
					contactUsText.setTypeface(appStorage.getFonts().boldFont);
				}
			};
		});
	}

	@Override
	public void onKeyHandled(final int keyCode, final KeyEvent event)
	{
		// Only the back key is handled, and it leaves the same way as the back row.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			goBack();
	}

	@Override
	public void onClick(View view)
	{
		// The click sound plays for every click, including ids that fall to the default case.
		gameSettings.playSound(GameConstants.clickSound);
		
		switch(view.getId())
		{
		case R.id.llBack:
			goBack();
		break;

		case R.id.rlSoundProperty:
			// Each toggle flips its field, repaints its label and saves both sound flags together,
			// so gameSettings matches the labels after each click.
			soundEnabled = !soundEnabled;
			setToggleText(soundButtonText, soundEnabled);
			gameSettings.setSoundSettings(soundEnabled, bgSoundEnabled, vibrationEnabled);
			trackEvent(Analytics.ScreenName.SETTING_SEREEN.name(), Analytics.ButtonName.SETTING_SOUND.name());
		break;

		case R.id.rlBGSoundProperty:
			bgSoundEnabled = !bgSoundEnabled;
			setToggleText(bgSoundButtonText, bgSoundEnabled);
			gameSettings.setSoundSettings(soundEnabled, bgSoundEnabled, vibrationEnabled);
			
			// Music starts or stops at once, while the sound-effects toggle only saves its flag.
			if(bgSoundEnabled)
				gameSettings.startBackgroundMusic();
			else
				gameSettings.stopBackgroundMusic();
			
			trackEvent(Analytics.ScreenName.SETTING_SEREEN.name(), Analytics.ButtonName.SETTING_BACKGROUND_SOUND.name());
		break;

		case R.id.rlFaqs:
			// intent is a field inherited from the base class, also reused by onScreenName; the
			// FAQ page opens in whichever app handles ACTION_VIEW for it.
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.wordapp.example/"));
            startActivity(intent);
            trackEvent(Analytics.ScreenName.SETTING_SEREEN.name(), Analytics.ButtonName.SETTING_FAQS.name());
		break;

		case R.id.rlContactus:
			// The message/rfc822 type asks for apps that handle mail, and the chooser lets the
			// user pick one with the recipient already filled in.
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]  {"support@wordapp.example" });
			startActivity(Intent.createChooser(emailIntent, "Hangman Feedback Mail"));
			trackEvent(Analytics.ScreenName.SETTING_SEREEN.name(), Analytics.ButtonName.SETTING_CONTACTUS.name());
		break;

		default:
		break;
		}
	}
	
	/**
	 * Shared by restoreToggles and onClick: ON is black text, OFF is a red shade. refreshTexts
	 * sets only the text and keeps the color set here.
	 */
	private void setToggleText(final TextView view, final boolean isOn)
	{
		if(isOn)
		{
			view.setText(R.string.on);
			view.setTextColor(Color.BLACK);
		}
		else
		{
			view.setText(R.string.off);
			view.setTextColor(Color.rgb(0xD2, 0x1C, 0x11));
		}
	}

	private void goBack()
	{
		// backPressed is a shared flag in GameConstants, raised before leaving. The leaving itself
		// happens in the "goBackScreen" case of onScreenName, the same name passed to
		// showInterstitial below.
		GameConstants.backPressed = true;
		if(screenRouter != null)
			screenRouter = AdManager.getInstance(SettingsActivity.this);
		
		if(screenRouter != null)
			screenRouter.showInterstitial("goBackScreen");
	}
	
	@Override
	public void onScreenName(final String screenName)
	{
		// The base class handles every name first; only "goBackScreen" is acted on here, and other
		// names do nothing more.
		super.onScreenName(screenName);
		
		switch(screenName)
		{
		case "goBackScreen":
			
			gameSettings.setSoundSettings(soundEnabled, bgSoundEnabled, vibrationEnabled);
			// The main screen is rebuilt only when the game settings ask for it: history is cleared,
			// then the "data" extra is passed on. Otherwise this screen just finishes.
			if(gameSettings.isLoadData())
			{
				clearHistory();
				// mainActivityClass is shared with SplashActivity, which clears it on release, so
				// it is set again right before the intent is built.
				GameConstants.mainActivityClass = MainActivity.class;
				intent = new Intent(SettingsActivity.this, GameConstants.mainActivityClass);
				// CLEAR_TOP removes activities above an existing MainActivity in the task, and
				// NO_ANIMATION turns off the start's own transition.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("data", intentData);
				startActivity(intent);
			}
			
			// The slide applies to this finish in both branches: the new screen comes in from the
			// left and this one goes out to the right.
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
			finish();
		break;
		}
	}
	
	/**
	 * Empties appStorage's screen history on a separate thread. A missing or empty history is left
	 * alone, and any exception is ignored, so the screen change goes ahead even if clearing fails.
	 */
	private void clearHistory()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					if(appStorage.getScreenHistory() != null && appStorage.getScreenHistory().size() > 0)
						appStorage.getScreenHistory().removeAllElements();
				}
				catch (Exception e){}
			}
		}.start();
	}
	
	private void restoreToggles()
	{
		// Loads the saved flags into the fields before painting, so later clicks flip from the
		// stored state rather than from the false defaults.
		soundEnabled = gameSettings.isGameSound();
		setToggleText(soundButtonText, soundEnabled);
		
		bgSoundEnabled = gameSettings.isBackgroundSound();
		setToggleText(bgSoundButtonText, bgSoundEnabled);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
	{
        // The base resources get the new configuration first, so the string ids set in
        // refreshTexts resolve under it, for example in a new locale.
        getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        refreshTexts();
        super.onConfigurationChanged(newConfig);
    }
		
	private void refreshTexts()
	{
		// Each label is set again from its string id. The toggle labels follow the current fields,
		// not gameSettings.
		headingText.setText(R.string.settings);
		
		soundMainText.setText(R.string.sounds);
		soundSubText.setText(R.string.alert_onword_made);
		
		if(soundEnabled)
			soundButtonText.setText(R.string.on);
		else
			soundButtonText.setText(R.string.off);
		
		if(bgSoundEnabled)
			bgSoundButtonText.setText(R.string.on);
		else
			bgSoundButtonText.setText(R.string.off);
		
		bgSoundMainText.setText(R.string.bck_music);
		bgSoundSubText.setText(R.string.turn_off_listen_music);
		
		faqsText.setText(R.string.faq);
		contactUsText.setText(R.string.contact_us);
		
		// Marks the change in the game settings and then leaves, so a configuration change always
		// closes this screen.
		gameSettings.setLoadData(true);
		goBack();
	}
	
	@Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only this request code is forwarded to callbackManager. A successful result shows the
		// loading dialog before forwarding.
		if(requestCode == 64206)
		{
			if(resultCode == RESULT_OK)
				showLoadingDialog();
			
			// callbackManager gets every result with this code, including cancelled ones; only the
			// loading dialog depends on RESULT_OK.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
    }

}
