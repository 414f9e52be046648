/*
 * Shows a help screen built around a snapshot of the game board and lets the player share that
 * snapshot to Facebook. onCreate binds the views and reads the tinfo extra. On its first pass,
 * initViews scales sizes and fonts to the screen, or hands over to the splash screen when no stats
 * are loaded. A share click either posts the photo right away or logs in first and posts from
 * onLoginResult; the photo listener callbacks drive the loading and confirmation dialogs. Leaving
 * goes through an interstitial whose tag comes back in onScreenName, and releaseResources frees
 * the shared board bitmap and deletes board.png.
 */
package com.garnera.hangman;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.garnera.ads.AdManager;
import com.garnera.common.Analytics.ButtonName;
import com.garnera.common.Analytics.ScreenName;
import com.garnera.data.FacebookManager;
import com.garnera.share.CustomDialog;

import java.io.File;
import java.util.Locale;

// class displays help text information
public class HelpActivity extends BaseGameActivity implements com.garnera.data.FacebookManager.LoginListener, com.garnera.data.FacebookManager.PhotoShareListener
{
	private RelativeLayout				headingLayout		= null;
	private RelativeLayout				shareLayout			= null;
	private ImageView					backIcon			= null;
	private ImageView					bodyImage			= null;
	private TextView					headingText			= null;
	private LinearLayout				backButton			= null;
	private LinearLayout				bodyTextLayout		= null;
	private TextView					mainText				= null;
	private TextView					subText				= null;
	private TextView					shareText			= null;
	private View						divider				= null;
	private String						themeName			= "";
	/**
	 * Cleared by onRestart, so the layout scaling in initViews runs only once per instance.
	 */
	private boolean						firstResume			= true;
	private AdManager nav = null;
	/**
	 * Created in onCreate and handed to FacebookManager; onActivityResult forwards the login
	 * result to it.
	 */
	private CallbackManager callbackManager = null;
	private FacebookManager shareHelper = null;
	private CustomDialog postDialog = null;
	/**
	 * Set only in onConfigurationChanged, just before this instance finishes.
	 */
	private boolean restarted = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callbackManager = CallbackManager.Factory.create();
		setContentView(R.layout.activity_help);
		// themeName is null when the extra is absent, and it is passed to sharePhoto unchanged.
		themeName = getIntent().getStringExtra("tinfo");
		headingLayout = (RelativeLayout) findViewById(R.id.rlHeading);
		backButton = (LinearLayout) findViewById(R.id.llBack);
		backButton.setOnClickListener(this);
		backIcon = (ImageView) findViewById(R.id.ivBack);
		headingText = (TextView) findViewById(R.id.tvHeading);
		bodyTextLayout = (LinearLayout) findViewById(R.id.llBodyText);
		mainText = (TextView) findViewById(R.id.tvMainTxt);
		subText = (TextView) findViewById(R.id.tvSubTxt);
		divider = findViewById(R.id.vView);
		bodyImage = (ImageView) findViewById(R.id.ivBodyImage);
		shareLayout = (RelativeLayout) findViewById(R.id.rlShare);
		shareLayout.setOnClickListener(this);
		shareText = (TextView) findViewById(R.id.tvShare);
		nav = AdManager.getInstance(this);
	}

	private void applyScaledLayout()
	{
		// The Thread object serves only as a Runnable for the UI thread and is never started, so
		// the view changes run on the UI thread.
		runOnUiThread(new Thread()
		{
			@Override
			public void run()
			{
				// Design values pass through the scaleHeight, scaleWidth and scaleTextSize
				// helpers: 45 sizes the heading bar and the square back button, and 47 sizes the
				// share bar.
				int scaledHeight = scaleHeight(45);
				headingLayout.getLayoutParams().height = scaledHeight;
				backButton.getLayoutParams().width = scaledHeight;
				backButton.getLayoutParams().height = scaledHeight;
				backIcon.getLayoutParams().width = scaleWidth(36);
				backIcon.getLayoutParams().height = scaleWidth(32);
				headingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(20));
				headingText.setShadowLayer(0.04f, 2, 2,Color.rgb(0, 0, 0));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				int margin = scaleWidth(10);
				params.setMargins(margin, 0, margin, margin);
				bodyTextLayout.setLayoutParams(params);
				mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(15));
				subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(15));
				divider.getLayoutParams().height = scaleHeight(1);
				int shareHeight = scaleHeight(47);
				if (com.garnera.constants.GameConstants.boardBitmap != null)
				{
					// The image is shown at three quarters of the bitmap's pixel size; for
					// example, a 640 by 480 board becomes 480 by 360. Without a bitmap, the view
					// keeps its layout size and shows no picture.
					bodyImage.getLayoutParams().width = (com.garnera.constants.GameConstants.boardBitmap.getWidth() * 3)/4;
					bodyImage.getLayoutParams().height = (com.garnera.constants.GameConstants.boardBitmap.getHeight() * 3)/4;
					bodyImage.setImageBitmap(com.garnera.constants.GameConstants.boardBitmap);
				}
				shareLayout.getLayoutParams().height = shareHeight;
				shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(20));
				shareText.setShadowLayer(0.04f, 2, 2, Color.rgb(0, 0, 0));
				// Fonts are applied only once loaded; otherwise the texts keep their default
				// typeface.
				if(appStorage.getFonts() != null)
				{
					headingText.setTypeface(appStorage.getFonts().displayFont,Typeface.BOLD);
					mainText.setTypeface(appStorage.getFonts().regularFont);
					subText.setTypeface(appStorage.getFonts().lightFont);
					shareText.setTypeface(appStorage.getFonts().boldFont);
				}
			}
		});
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		firstResume = false;
	}

	@Override
	public void initViews()
	{
		if (firstResume)
		{
			if(appStorage.getStats() == null)
			{
				// Without loaded stats the screen hands over to the splash screen and returns
				// before trackScreen.
				goToSplash();
				return;
			}
			applyScaledLayout();
		}
		// Screen tracking runs on every initViews call that gets past the stats check, not only
		// the first.
		trackScreen(ScreenName.HINT_SCREEN.name());
	}

	private void releaseViews() {
		headingLayout = null;
		shareLayout = null;
		backIcon = null;
		headingText = null;
		backButton = null;
		bodyTextLayout = null;
		backIcon = null;
		mainText = null;
		subText = null;
		shareText = null;
		divider = null;
		backIcon = null;
		bodyImage = null;
	}

	@Override
	public void releaseResources()
	{
		releaseViews();
		// The helper is dropped here and rebuilt on the next share click.
		shareHelper = null;
		// The board bitmap is shared through GameConstants; once it is recycled, anything reading
		// boardBitmap afterwards sees null. A failure to delete "board.png" is ignored. An instance
		// closed by a restart leaves the bitmap to the new instance showing it.
		if (com.garnera.constants.GameConstants.boardBitmap != null && !restarted)
		{
			com.garnera.constants.GameConstants.boardBitmap.recycle();
			com.garnera.constants.GameConstants.boardBitmap = null;
		}
		try
		{
			(new File(getFilesDir().toString(), "board.png")).delete();
		}
		catch (Exception e) {
		}

		postDialog = null;
		themeName = null;
	}

	@Override
	public void onKeyHandled(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
	}

	@Override
	public void onClick(View view)
	{
		// The click sound plays for every click, including ids that match no case.
		gameSettings.playSound(com.garnera.constants.GameConstants.clickSound);
		switch (view.getId() )
		{
			case R.id.rlShare:
				// The helper is built on the first share and then reused, so listeners set on it
				// persist between clicks.
				if(shareHelper == null)
					shareHelper = new FacebookManager(this, callbackManager);
				// When not logged in, sharing waits for a login and continues in
				// onLoginResult; a failed login shares nothing.
				if (gameSettings.isLoggedIn())
				{
					shareHelper.setPhotoListener(this);
					shareHelper.sharePhoto(themeName);
				} else {
					shareHelper.setLoginListener(this);
					shareHelper.login(true);
				}
				// The share event is tracked whether the photo went out directly or a login is
				// still pending.
				trackEvent(ScreenName.HINT_SCREEN.name(), ButtonName.HINT_SHARE.name());
				break;
			case R.id.llBack:
				goBack();
				break;
		}
	}

	private void goBack()
	{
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
		// Only the goBackScreen tag, the one goBack passes to showInterstitial, closes the screen;
		// any other tag maps to -1 and matches no case.
		String action = ((name.equals("goBackScreen"))?"0":"-1");
		switch(action)
		{
		case "0":
			finish();
			overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
			break;
		}
	}
	@Override
	public void onLoginResult(boolean loggedIn)
	{
		// A failed login leaves the screen as it is and shows no dialog.
		if(loggedIn)
		{
			shareHelper.setPhotoListener(this);
			shareHelper.sharePhoto(themeName);
		}
	}

	@Override
	public void onPhotoShareStarted()
	{
		// Here onPhotoShareStarted only shows the loading dialog; onPhotoShared hides it.
		showLoadingDialog();
	}
	@Override
	public void onPhotoShared()
	{
		// Any exception from hiding the loading dialog or showing the confirmation is swallowed,
		// so a late share completion does not propagate an error.
		try
		{
			hideLoadingDialog();
			postDialog = new CustomDialog(this, getString(R.string.txt_after_board_post));
			postDialog.show();
		}
		catch (Exception e){}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// request code used by the Facebook login
			case 64206:
				callbackManager.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Configuration config = getBaseContext().getResources().getConfiguration();
		// Only it and fr are kept; any other stored language falls back to en.
		if(gameSettings.getLocaleLanguage().equalsIgnoreCase("it"))
		{
			config.locale = new Locale("it");
		}
		else if(gameSettings.getLocaleLanguage().equalsIgnoreCase("fr"))
		{
			config.locale = new Locale("fr");
		} else {
			config.locale = new Locale("en");
		}
		// The base context's resources are updated in place before the replacement instance
		// starts, so it loads its strings in the chosen locale.
		getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		// A fresh instance with the same share info is started so the text reloads in the chosen
		// locale, and this instance closes.
		Intent intent = new Intent(HelpActivity.this,HelpActivity.class);
		intent.putExtra("tinfo", themeName);
		startActivity(intent);
		restarted = true;
		finish();
	}
}
