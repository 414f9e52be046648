/*
 * Pause menu shown during a puzzle, offering a dictionary lookup, a settings screen and a way to
 * end the round. Typing a word and pressing Done in the dictionary field opens a browser search in
 * the game's language. Back and settings both request an interstitial with a tag, and onScreenName
 * acts on that tag: settings opens for a result with request code 10002, and back closes the menu.
 * Ending the round returns RESULT_OK with an isExistPuzzle extra to the caller. The resource
 * locale is forced to the game language on every onResume and on configuration changes, where the
 * activity is also recreated.
 */
package com.garnera.hangman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.ads.AdManager;
import com.garnera.common.Analytics.ButtonName;
import com.garnera.common.Analytics.ScreenName;

import java.util.Locale;

// class displays resume menu option - settings, exit puzzle etc..
public class ResumeActivity extends BaseGameActivity
{
	private RelativeLayout headingLayout = null;
	private RelativeLayout dictionaryLayout = null;
	private RelativeLayout levelLayout = null;
	private RelativeLayout settingsLayout = null;
	private RelativeLayout exitLayout = null;
	private ImageView backIcon = null;
	private TextView settingsText = null;
	private TextView exitText = null;
	private TextView levelText = null;
	private TextView dictionaryText = null;
	private TextView dictionaryMessage = null;
	private TextView titleText = null;
	private TextView subtitleText = null;
	private EditText dictionaryInput = null;
	private LinearLayout backButton = null;
	private LinearLayout settingsButton = null;
	/**
	 * Cleared by onRestart, so initViews scales the layout only on the first pass of this
	 * instance.
	 */
	private boolean firstResume = true;
	/**
	 * Fetched on the first hideKeyboard call and cleared in releaseResources, so it is fetched
	 * again after that.
	 */
	private InputMethodManager inputManager = null;
	private AdManager nav = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume);

		headingLayout = (RelativeLayout) findViewById(R.id.rlHeading);
		backButton = (LinearLayout) findViewById(R.id.llBack);
		backButton.setOnClickListener(this);
		backIcon = (ImageView) findViewById(R.id.ivBack);
		levelText = (TextView) findViewById(R.id.tvLevel);
		dictionaryLayout = (RelativeLayout) findViewById(R.id.rldictionary);
		dictionaryText = (TextView) findViewById(R.id.tv_dictionary);
		dictionaryInput = (EditText) findViewById(R.id.et_dictionary);
		dictionaryInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean consumed = false;
				// Only the Done action is handled; other actions return false so the default
				// editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					// The typed text is URL-encoded, so a query like ice cream is sent as
					// ice%20cream, and the language code comes from gameSettings.
					String url = "http://www.oneworddaily.com/?lang=" + gameSettings.getLocaleLanguage()+ "&search=" + Uri.encode(dictionaryInput.getText().toString());
					Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browser);
					consumed = true;
				}
				return consumed;
			}
		});
		dictionaryMessage = (TextView) findViewById(R.id.tv_dictionary_msg);
		settingsLayout = (RelativeLayout) findViewById(R.id.rlsetings);
		settingsButton = (LinearLayout) findViewById(R.id.llSettingBtn);
		settingsButton.setOnClickListener(this);
		settingsText = (TextView) findViewById(R.id.setinggs);
		exitLayout = (RelativeLayout) findViewById(R.id.rlexitpuzzle);
		// The exit row and its text both listen for clicks, and onClick treats the two ids alike.
		exitLayout.setOnClickListener(this);
		exitText = (TextView) findViewById(R.id.et_exitpuzzle);
		exitText.setOnClickListener(this);
		nav = AdManager.getInstance(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		firstResume = false;
		// Refreshes the dictionary message when the stopped menu comes back, for example from
		// settings or the browser; onResume then sets it again.
		updateDictionaryMessage();
	}

	@Override
	public void initViews()
	{
		if (firstResume)
		{
			if(appStorage.getStats() == null)
			{
				goToSplash();
				return;
			}
			applyScaledLayout();
		}
		trackScreen(ScreenName.PAUSE_SCREEN.name());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Configuration config = getBaseContext().getResources().getConfiguration();
		if(gameSettings.getLocaleLanguage().equalsIgnoreCase("it"))
		{
			config.locale = new Locale("it");
		}
		else if(gameSettings.getLocaleLanguage().equalsIgnoreCase("fr"))
		{
			config.locale = new Locale("fr");
		}
		else
		{
			config.locale = new Locale("en");
		}
		getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		// A new ResumeActivity is started to pick up the locale and answers this one's caller in
		// its place; the current one closes.
		Intent intent = new Intent(ResumeActivity.this,ResumeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View view)
	{
		// The click sound plays for every click, including ids that match no case.
		gameSettings.playSound(com.garnera.constants.GameConstants.clickSound);
		switch (view.getId())
		{
			case R.id.llSettingBtn:
				goToSettings();
				trackEvent(ScreenName.PAUSE_SCREEN.name(), ButtonName.PAUSE_SETTING.name());
				break;
			case R.id.llBack:
				goBack();
				break;
			case R.id.rlexitpuzzle:
			case R.id.et_exitpuzzle:
				intent = new Intent();
				// The caller must read this exact key, spelled isExistPuzzle, to learn that the
				// round should end.
				intent.putExtra("isExistPuzzle",true);
				setResult(Activity.RESULT_OK,intent);
				// The transition runs before the event is tracked, but both happen within this one
				// click.
				finishWithTransition();
				trackEvent(ScreenName.PAUSE_SCREEN.name(), ButtonName.PAUSE_END_ROUND.name());
				break;
		}
	}

	private void goToSettings()
	{
		// returnFlag is set before the interstitial is requested; the gosetinggsscreen tag must
		// match the spelling that onScreenName tests.
		com.garnera.constants.GameConstants.returnFlag = true;
		if(nav != null)
			nav = AdManager.getInstance(this);
		if(nav != null)
			nav.showInterstitial("gosetinggsscreen");
	}

	private void goBack()
	{
		// Same pattern as goToSettings, but with the goBackScreen tag, which onScreenName turns
		// into closing the menu.
		com.garnera.constants.GameConstants.returnFlag = true;
		if(nav != null)
			nav = AdManager.getInstance(this);
		if(nav != null)
			nav.showInterstitial("goBackScreen");
	}

	@Override
	public void onScreenName(String name)
	{
		super.onScreenName(name);
		// Maps the tag to an action: gosetinggsscreen gives 0, goBackScreen gives 1, and anything
		// else gives -1, which matches no case and does nothing.
		String action = ((name.equals("gosetinggsscreen"))?"0": ((name.equals("goBackScreen"))?"1":"-1"));
		switch(action)
		{
			case "0":
				// settingsClass is stored in GameConstants before the launch, so later readers
				// find SettingsActivity there.
				com.garnera.constants.GameConstants.settingsClass = SettingsActivity.class;
				intent = new Intent(this, com.garnera.constants.GameConstants.settingsClass);
				// REORDER_TO_FRONT brings an existing settings screen forward instead of stacking
				// a second one, and any result returns under request code 10002.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, 10002);
				this.overridePendingTransition(R.anim.slideinfromright,R.anim.slideouttoleft);
				break;
			case "1":
				// The keyboard is hidden while dictionaryInput is still bound, before finish
				// starts the teardown.
				hideKeyboard(dictionaryInput);
				finish();
				overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
				break;
		}
	}
	private void applyScaledLayout() {
		// The Thread object serves only as a Runnable for the UI thread and is never started.
		runOnUiThread(new Thread() {
			@Override
			public void run()
			{
				int scaledHeight = scaleHeight(45);
				headingLayout.getLayoutParams().height = scaledHeight;
				backButton.getLayoutParams().width = scaledHeight;
				backButton.getLayoutParams().height = scaledHeight;
				backIcon.getLayoutParams().width = scaleWidth(36);
				backIcon.getLayoutParams().height = scaleWidth(32);
				levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleTextSize(20));
				levelText.setShadowLayer(0.04f, 2, 2,Color.rgb(0, 0, 0));
				dictionaryLayout.setPadding(scaleWidth(16), 0,scaleWidth(16), 0);
				RelativeLayout.LayoutParams txtDictParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaleHeight(18));
				txtDictParams.setMargins(0, scaleHeight(14), 0,scaleHeight(5));
				dictionaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleTextSize(14));
				dictionaryText.setLayoutParams(txtDictParams);
				RelativeLayout.LayoutParams etDictParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaleHeight(29));
				etDictParams.setMargins(0, 0, 0, scaleHeight(5));
				// Replacing the layout params drops any rules set in the XML, so BELOW is added
				// again to keep the input under the dictionary label.
				etDictParams.addRule(RelativeLayout.BELOW, R.id.tv_dictionary);
				dictionaryInput.setLayoutParams(etDictParams);
				dictionaryInput.setPadding(scaleWidth(5), 0, 0, 0);
				// When fonts are not loaded, null is passed, which resets the input to the default
				// typeface.
				dictionaryInput.setTypeface(appStorage.getFonts() != null ? appStorage.getFonts().courierFont : null);
				dictionaryInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleTextSize(12));
				dictionaryMessage.setText(R.string.look_words_n_improve_vocab);
				dictionaryMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleTextSize(14));
				settingsLayout.setPadding(0,scaleHeight(50), 0, 0);
				settingsButton.getLayoutParams().height = scaleHeight(48);
				settingsButton.getLayoutParams().width = scaleWidth(192);
				settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleTextSize(18));
				settingsText.setShadowLayer(0.04f, 2, 2,Color.rgb(0, 0, 0));
				exitLayout.getLayoutParams().height = scaleHeight(47);
				exitText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleTextSize(18));
				exitText.setShadowLayer(0.04f, 2, 2,Color.rgb(0, 0, 0));
				if(appStorage.getFonts() != null)
				{
					levelText.setTypeface(appStorage.getFonts().displayFont,Typeface.BOLD);
					dictionaryText.setTypeface(appStorage.getFonts().regularFont);
					dictionaryMessage.setTypeface(appStorage.getFonts().lightFont);
					settingsText.setTypeface(appStorage.getFonts().displayFont);
					exitText.setTypeface(appStorage.getFonts().displayFont);
				}
			}
		});
	}
	@Override
	public void onKeyHandled(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
	}
	@Override
	public void releaseResources() {
		releaseViews();
		// The next hideKeyboard call fetches the input service again because this reference is
		// cleared.
		inputManager = null;
	}
	private void releaseViews() {
		headingLayout = null;
		dictionaryLayout = null;
		settingsLayout = null;
		exitLayout = null;
		backIcon = null;
		settingsText = null;
		exitText = null;
		levelText = null;
		dictionaryText = null;
		dictionaryMessage = null;
		dictionaryInput = null;
		backButton = null;
		settingsButton = null;
	}

	public void hideKeyboard(EditText edittext)
	{
		if(inputManager == null)
			inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token; with flags 0 the keyboard is hidden however it was
		// opened.
		inputManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Resources res = getResources();
		DisplayMetrics displayMetrics = res.getDisplayMetrics();
		Configuration config = res.getConfiguration();
		// Runs on every resume, so a language changed in settings applies when the menu comes
		// back; the choice mirrors onConfigurationChanged, with en for anything but it or fr.
		if(gameSettings.getLocaleLanguage().equalsIgnoreCase("it"))
		{
			config.locale = new Locale("it");
		}
		else if(gameSettings.getLocaleLanguage().equalsIgnoreCase("fr"))
		{
			config.locale = new Locale("fr");
		}
		else
		{
			config.locale = new Locale("en");
		}
		res.updateConfiguration(config, displayMetrics);
		// Re-reads the message string after the locale update so it shows in the current language.
		updateDictionaryMessage();
	}
	private void updateDictionaryMessage()
	{
		// Needs the views bound by onCreate; after releaseViews, dictionaryMessage is null.
		dictionaryMessage.setText(R.string.look_words_n_improve_vocab);
	}
}
