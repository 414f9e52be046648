/*
 * Shows a share dialog with Facebook, Twitter and store-review buttons for either the main screen
 * or the game board. Each constructor fills exactly one of the two activity references, and every
 * method checks the main activity first and then the board, so behaviour follows whichever screen
 * built the dialog. Facebook sharing goes through a helper kept in a field, which may first log
 * the user in and share only after that succeeds. Dismissing clears the helper and then notifies
 * the optional dismiss listener.
 */
package com.garnera.share;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.garnera.common.Analytics.ButtonName;
import com.garnera.common.Analytics.ScreenName;
import com.garnera.constants.GameConstants;
import com.garnera.data.FacebookManager;
import com.garnera.hangman.BoardActivity;
import com.garnera.hangman.MainActivity;
import com.garnera.hangman.R;

public class ShareDialog2 extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Set only by the main-screen constructor, and paired with callbackManager.
	 */
	private MainActivity activity = null;
	private DismissListener dismissListener =  null;
	/**
	 * Set only by the board constructor, and paired with boardCallbackManager.
	 */
	private BoardActivity boardActivity = null;
	private CallbackManager callbackManager = null;
	private CallbackManager boardCallbackManager =  null;
	/**
	 * Held in a field so the login callback can reach it later; dismiss sets it back to null.
	 */
	private FacebookManager shareHelper = null;
	
	/**
	 * Builds the dialog for the main screen. requestWindowFeature has to come before
	 * setContentView, because Android rejects window feature requests once content has been added.
	 */
	public ShareDialog2(MainActivity activity, CallbackManager callbackManager, DismissListener dialogDismissListener) {
		super(activity);
		this.activity = activity;
		this.dismissListener = dialogDismissListener;
		this.callbackManager = callbackManager;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share);
		getWindow().setBackgroundDrawableResource(R.xml.black_rounded);
		// A cancelable dialog also closes on the back key.
		setCancelable(true);
		
		RelativeLayout rlContainer = (RelativeLayout)findViewById(R.id.rlShareContainer);
		// The container width is a base of 256 scaled to the screen. The paddings below use width
		// scaling horizontally and height scaling vertically.
		rlContainer.getLayoutParams().width = activity.scaleWidth(256);
		rlContainer.setPadding(activity.scaleWidth(8), activity.scaleHeight(8), activity.scaleWidth(8), activity.scaleHeight(8));
		
		TextView tvHeaderTxt = (TextView)findViewById(R.id.tvShareHeaderTxt);
		tvHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleTextSize(15));
		
		TextView tvBodySubTxt= (TextView)findViewById(R.id.tvBodySubTxt);
		tvBodySubTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleTextSize(12));
		
		RelativeLayout rlShareBtn = (RelativeLayout)findViewById(R.id.rlSharebutton);
		rlShareBtn.setPadding(0, activity.scaleHeight(10), 0, activity.scaleHeight(10));
		
		
		ImageView ivShareCancel = (ImageView)findViewById(R.id.ivCancelBtn);
		// Both sides of the square buttons use scaleWidth, so they stay square on any aspect
		// ratio.
		ivShareCancel.getLayoutParams().width = activity.scaleWidth(25);
		ivShareCancel.getLayoutParams().height =activity.scaleWidth(25);
		ivShareCancel.setOnClickListener(this);
		
		ImageView ivShareFb = (ImageView)findViewById(R.id.ivFbShare);
		ivShareFb.getLayoutParams().width = activity.scaleWidth(80);
		ivShareFb.getLayoutParams().height = activity.scaleWidth(32);
		ivShareFb.setOnClickListener(this);
		
		// The Twitter button gets fresh LinearLayout params at the same 80 by 32 base size as the
		// Facebook button. Its 10 left margin is applied as raw pixels, without scaling.
		LayoutParams ivTweetParams = new LayoutParams(activity.scaleWidth(80), activity.scaleWidth(32));
		ivTweetParams.leftMargin = 10;
		ImageView ivShareTweet = (ImageView)findViewById(R.id.ivTwitter);
		ivShareTweet.setLayoutParams(ivTweetParams);
		ivShareTweet.setOnClickListener(this);
		
		RelativeLayout rlShareReview = (RelativeLayout)findViewById(R.id.rlShareReview);
		rlShareReview.setPadding(0, activity.scaleHeight(5), 0, activity.scaleHeight(5));
		
		View vView = findViewById(R.id.vView);
		vView.getLayoutParams().height = activity.scaleHeight(1);
		
		// These params add scaled top spacing above the review header, and the next ones add top
		// and bottom spacing around its subtitle.
		LinearLayout.LayoutParams shareReviewlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		shareReviewlp.setMargins(0, activity.scaleHeight(5), 0, 0);
		
		TextView tvShareReview = (TextView)findViewById(R.id.tvShareReviewHeaderTxt);
		tvShareReview.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleTextSize(15));
		tvShareReview.setText(R.string.leave_a_review);
		tvShareReview.setLayoutParams(shareReviewlp);
		
		LinearLayout.LayoutParams shareReviewSubLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		shareReviewSubLp.setMargins(0, activity.scaleHeight(5), 0, activity.scaleHeight(10));
		
		TextView tvShareReviewSub = (TextView)findViewById(R.id.tvShareReviewSubTxt);
		tvShareReviewSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleTextSize(12));
		tvShareReviewSub.setLayoutParams(shareReviewSubLp);
		
		ImageView ivShareReviewBtn = (ImageView)findViewById(R.id.ivShareReviewBtn);
		ivShareReviewBtn.getLayoutParams().width = activity.scaleWidth(81);
		ivShareReviewBtn.getLayoutParams().height = activity.scaleWidth(26);
		ivShareReviewBtn.setOnClickListener(this);
	}
	
	/**
	 * Builds the same layout as the first constructor but stores the board activity and its
	 * callback manager in the board fields. The main activity stays null, so every later method
	 * takes the board branch.
	 */
	public ShareDialog2(String str, BoardActivity activity, CallbackManager callbackManager, DismissListener dialogDismissListener) {
		super(activity);
		this.boardActivity = activity;
		this.dismissListener = dialogDismissListener;
		this.boardCallbackManager = callbackManager;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share);
		getWindow().setBackgroundDrawableResource(R.xml.black_rounded);
		setCancelable(true);
		
		RelativeLayout rlContainer = (RelativeLayout)findViewById(R.id.rlShareContainer);
		rlContainer.getLayoutParams().width = boardActivity.scaleWidth(256);
		rlContainer.setPadding(boardActivity.scaleWidth(8), boardActivity.scaleHeight(8), boardActivity.scaleWidth(8), boardActivity.scaleHeight(8));
		
		TextView tvHeaderTxt = (TextView)findViewById(R.id.tvShareHeaderTxt);
		tvHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, boardActivity.scaleTextSize(15));
		
		TextView tvBodySubTxt= (TextView)findViewById(R.id.tvBodySubTxt);
		tvBodySubTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, boardActivity.scaleTextSize(12));
		
		RelativeLayout rlShareBtn = (RelativeLayout)findViewById(R.id.rlSharebutton);
		rlShareBtn.setPadding(0, boardActivity.scaleHeight(10), 0, boardActivity.scaleHeight(10));
		
		
		ImageView ivShareCancel = (ImageView)findViewById(R.id.ivCancelBtn);
		ivShareCancel.getLayoutParams().width = boardActivity.scaleWidth(25);
		ivShareCancel.getLayoutParams().height = boardActivity.scaleWidth(25);
		ivShareCancel.setOnClickListener(this);
		
		ImageView ivShareFb = (ImageView)findViewById(R.id.ivFbShare);
		ivShareFb.getLayoutParams().width = boardActivity.scaleWidth(80);
		ivShareFb.getLayoutParams().height = boardActivity.scaleWidth(32);
		ivShareFb.setOnClickListener(this);
		
		LayoutParams ivTweetParams = new LayoutParams(boardActivity.scaleWidth(80), boardActivity.scaleWidth(32));
		ivTweetParams.leftMargin = 10;
		ImageView ivShareTweet = (ImageView)findViewById(R.id.ivTwitter);
		ivShareTweet.setLayoutParams(ivTweetParams);
		ivShareTweet.setOnClickListener(this);
		
		RelativeLayout rlShareReview = (RelativeLayout)findViewById(R.id.rlShareReview);
		rlShareReview.setPadding(0, boardActivity.scaleHeight(5), 0, boardActivity.scaleHeight(5));
		
		View vView = findViewById(R.id.vView);
		vView.getLayoutParams().height = boardActivity.scaleHeight(1);
		
		LinearLayout.LayoutParams shareReviewlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		shareReviewlp.setMargins(0, boardActivity.scaleHeight(5), 0, 0);
		
		TextView tvShareReview = (TextView)findViewById(R.id.tvShareReviewHeaderTxt);
		tvShareReview.setTextSize(TypedValue.COMPLEX_UNIT_PX, boardActivity.scaleTextSize(15));
		tvShareReview.setText(R.string.leave_a_review);
		tvShareReview.setLayoutParams(shareReviewlp);
		
		LinearLayout.LayoutParams shareReviewSubLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		shareReviewSubLp.setMargins(0, boardActivity.scaleHeight(5), 0, boardActivity.scaleHeight(10));
		
		TextView tvShareReviewSub = (TextView)findViewById(R.id.tvShareReviewSubTxt);
		tvShareReviewSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, boardActivity.scaleTextSize(12));
		tvShareReviewSub.setLayoutParams(shareReviewSubLp);
		
		ImageView ivShareReviewBtn = (ImageView)findViewById(R.id.ivShareReviewBtn);
		ivShareReviewBtn.getLayoutParams().width = boardActivity.scaleWidth(81);
		ivShareReviewBtn.getLayoutParams().height = boardActivity.scaleWidth(26);
		ivShareReviewBtn.setOnClickListener(this);
	}
	
	/**
	 * If the user is already logged in, a new helper shares immediately. Otherwise the helper is
	 * told not to post to the feed, a login listener is attached and login starts. The share runs
	 * only when the listener reports success, and a failed login shares nothing.
	 */
	private void shareOnFacebook(){
		
		if(activity!=null){
			
			if(activity.gameSettings.isLoggedIn()){
				shareHelper = new FacebookManager(activity, callbackManager);
				shareHelper.shareApp();
			}
			else{
				// log in first, then share once the login succeeds
				shareHelper = new FacebookManager(activity, callbackManager);
				shareHelper.setPostToFeed(false);
				shareHelper.setLoginListener(new FacebookManager.LoginListener(){
					
					@Override
					public void onLoginResult(boolean isLoggedIn){
						
						if(isLoggedIn){
							
							// The Thread object serves only as a Runnable: runOnUiThread executes
							// its run method on the UI thread and never starts a separate thread.
							// If the dialog was dismissed before login finished, shareHelper is
							// null here and the exception is swallowed, so nothing is shared.
							activity.runOnUiThread(new Thread(){
								public void run(){
									try{
										shareHelper.shareApp();
									}catch(Exception ex){}
								}
							});
							
						}
					}
				});
				// The listener has to be attached before login starts so that it sees the result.
				shareHelper.login(true);
			}
		}
		else if(boardActivity!=null){
			
			if(boardActivity.gameSettings.isLoggedIn()){
				shareHelper = new FacebookManager(boardActivity, boardCallbackManager);
				shareHelper.shareApp();
			}
			else{
				// Mirrors the main-screen branch but uses the board activity and the board's
				// callback manager.
				shareHelper = new FacebookManager(boardActivity, boardCallbackManager);
				shareHelper.setPostToFeed(false);
				shareHelper.setLoginListener(new FacebookManager.LoginListener(){
					
					@Override
					public void onLoginResult(boolean isLoggedIn){
						
						if(isLoggedIn){
							
							boardActivity.runOnUiThread(new Thread(){
								public void run(){
									try{
										shareHelper.shareApp();
									}catch(Exception ex){}
								}
							});
							
						}
					}
				});
				shareHelper.login(true);
			}
		}	
	}
	
	/**
	 * Opens a prefilled tweet link with a view intent, which lets a browser or a Twitter app
	 * handle it. An exception, such as no handler for the link, is caught and the click does
	 * nothing.
	 */
	private void shareOnTwitter(){
		if(activity!=null){
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://twitter.com/intent/tweet?text=I'm playing Hangman on my Android! Check it out at &url=https://play.google.com/store/apps/details?id=com.garnera.hangman"));
				activity.startActivity(intent);
			}catch(Exception ex){}
		}
		else if(boardActivity!=null){
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://twitter.com/intent/tweet?text=I'm playing Hangman on my Android! Check it out at &url=https://play.google.com/store/apps/details?id=com.garnera.hangman"));
				boardActivity.startActivity(intent);
			}catch(Exception ex){}
		}
	}

	/**
	 * super.dismiss runs first, then the helper reference is dropped, then the listener, if one
	 * was given, is told. The cancel button therefore reaches the listener through this method
	 * too.
	 */
	@Override
	public void dismiss(){
		super.dismiss();
		this.shareHelper = null;
		
		if(this.dismissListener != null)  this.dismissListener.onDismiss();
	}
	
	/**
	 * The click sound plays before the button is identified, so any click on a registered view
	 * plays it. Each case acts first and then records its analytics event.
	 */
	@Override
	public void onClick(View v) {
		
		if(activity!=null){
			activity.gameSettings.playSound(GameConstants.clickSound);		
			switch(v.getId()){
			case R.id.ivCancelBtn:
				// Tracking after dismiss still works, because dismiss leaves the activity
				// reference intact.
				dismiss();
				activity.trackEvent(ScreenName.SHARE_SCREEN.name(), ButtonName.SHARE_CANCEL.name());
			break;
			case R.id.ivFbShare:
				shareOnFacebook();
				activity.trackEvent(ScreenName.SHARE_SCREEN.name(), ButtonName.SHARE_FB.name());
			break;
			case R.id.ivTwitter:
				shareOnTwitter();
				activity.trackEvent(ScreenName.SHARE_SCREEN.name(), ButtonName.SHARE_TWITTER.name());
			break;
			
			case R.id.ivShareReviewBtn:
				openStorePage();
				activity.trackEvent(ScreenName.SHARE_SCREEN.name(), ButtonName.SHARE_REVIEW.name());
			break;
			}
		}
		else if (boardActivity!=null) {
			// Board-screen mirror of the branch above, using the board activity for sound and
			// tracking.
			boardActivity.gameSettings.playSound(GameConstants.clickSound);		
			switch(v.getId()){
			case R.id.ivCancelBtn:
				dismiss();
				boardActivity.trackEvent(ScreenName.SHARE_SCREEN.name(), ButtonName.SHARE_CANCEL.name());
			break;
			case R.id.ivFbShare:
				shareOnFacebook();
				boardActivity.trackEvent(ScreenName.SHARE_SCREEN.name(), ButtonName.SHARE_FB.name());
			break;
			case R.id.ivTwitter:
				shareOnTwitter();
				boardActivity.trackEvent(ScreenName.SHARE_SCREEN.name(), ButtonName.SHARE_TWITTER.name());
			break;
			
			case R.id.ivShareReviewBtn:
				openStorePage();
				boardActivity.trackEvent(ScreenName.SHARE_SCREEN.name(), ButtonName.SHARE_REVIEW.name());
			break;
			}
		}
		
	}
	
	/**
	 * Public, so callers outside the dialog can also open the store page. It starts from whichever
	 * activity is set, and with neither set the intent is built but never started.
	 */
	public void openStorePage(){
		try{
		Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.garnera.hangman"));  
		if(activity != null) activity.startActivity(marketIntent);
		else if(boardActivity != null) boardActivity.startActivity(marketIntent);
		}catch (Exception ex){}
	}
	
	
	/**
	 * Receives a single callback after each dismissal that goes through this dialog's dismiss
	 * override.
	 */
	public interface DismissListener {
		public void onDismiss();
	}
	

}
