/*
 * Inflates a small review prompt and runs a three-step conversation on it. The text shown in the
 * message view is the only record of which step is active. The first step asks whether the player
 * enjoys the game. Yes leads to a store-rating prompt that opens the store page, and No leads to a
 * feedback prompt that opens an email chooser. A No on any later step hides the panel.
 */
package com.garnera.share;

import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.garnera.common.Analytics.ButtonName;
import com.garnera.common.Analytics.ScreenName;
import com.garnera.hangman.BaseGameActivity;
import com.garnera.hangman.R;

/**
 * createView must run before any click, because onClick and hideReview read the views it stores.
 */
public class ReviewPanel implements OnClickListener {

	private BaseGameActivity activity = null;
	private RelativeLayout reviewLayout = null;
	private RelativeLayout contentLayout = null;
	private RelativeLayout buttonBar = null;
	private TextView messageView = null;
	private Button noButton = null;
	private Button yesButton = null;
	
	public ReviewPanel(BaseGameActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Inflates the layout without a parent, and the caller attaches the returned root. Every size
	 * goes through the activity's scaling helpers, so 50 is a base value, not a raw pixel count.
	 */
	public View createView(){
		View rootView = View.inflate(activity, R.layout.review, null);
		reviewLayout = (RelativeLayout)rootView.findViewById(R.id.rlReview);
		contentLayout = (RelativeLayout)rootView.findViewById(R.id.rltvReview);
		messageView = (TextView)rootView.findViewById(R.id.tvAppReview);
		buttonBar = (RelativeLayout)rootView.findViewById(R.id.rlBtn);
		noButton = (Button)rootView.findViewById(R.id.btn_notreally);
		yesButton = (Button)rootView.findViewById(R.id.btn_yes);
		
		// Replaces the root's params so the panel fills the width and is only as tall as its
		// content.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		reviewLayout.setLayoutParams(params);
		contentLayout.setPadding(0, activity.scaleWidth(10), 0,activity.scaleWidth(5));
		buttonBar.getLayoutParams().height = activity.scaleWidth(50);
		buttonBar.setPadding(activity.scaleWidth(20), activity.scaleWidth(5), activity.scaleWidth(20), activity.scaleWidth(10));
		// Text sizes are set in pixels because scaleTextSize already returns a screen-scaled
		// value.
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleTextSize(15));
		// Sets the starting step; onClick compares the message against this same string to detect
		// it.
		messageView.setText(R.string.enjoying_hangman);
		
		noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleTextSize(15));
		noButton.getLayoutParams().height = activity.scaleWidth(30);
		noButton.getLayoutParams().width = activity.scaleWidth(100);
		noButton.setOnClickListener(this);
		
		yesButton.getLayoutParams().height = activity.scaleWidth(30);
		yesButton.getLayoutParams().width = activity.scaleWidth(100);
		yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.scaleTextSize(15));
		yesButton.setOnClickListener(this);
		return rootView;
	}
	
	/**
	 * Builds a send intent with the email message type and wraps it in a chooser, so the user
	 * picks the mail app.
	 */
	protected void sendFeedback() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		String[] to = {"support@contact.example"};
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.feed_back));
		activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.feed_back)));
	}

	/**
	 * Hides the panel with GONE, so it gives up its layout space, and writes false to the setting.
	 */
	protected void hideReview() {
		reviewLayout.setVisibility(View.GONE);
		activity.gameSettings.setNoThanks(false);
	}

	@Override
	public void onClick(View view) {

		// Each branch finds the current step by comparing the visible text with a resolved string
		// resource, so two resources with identical text would make the earlier branch win.
		switch(view.getId()){
		
		// On the rating step this opens the store, hides the panel and records the event. On the
		// feedback step it starts the email chooser and hides the panel.
		case R.id.btn_yes:
				 if(messageView.getText().toString().equals(activity.getResources().getString(R.string.enjoying_hangman))){
					 messageView.setText(R.string.rate_on_appstore);
					 yesButton.setText(R.string.ok_sure);
					 noButton.setText(R.string.no_thanks);
					 
				 }
				 else if(messageView.getText().toString().equals(activity.getResources().getString(R.string.rate_on_appstore))){
					 openStorePage();
					 hideReview();
					 activity.gameSettings.setNoThanks(false);
					 activity.trackEvent(ScreenName.SHARE_SCREEN.name(), ButtonName.SHARE_REVIEW.name());
					 
				 }
				 else if(messageView.getText().toString().equals(activity.getResources().getString(R.string.review_feedback))){
					 sendFeedback();
					 hideReview();
				 }
			break;
		case R.id.btn_notreally:
			// From the first step, No switches to the feedback prompt and relabels both buttons.
			// From any other step it closes the panel.
			if(messageView.getText().toString().equals(activity.getResources().getString(R.string.enjoying_hangman))){
				messageView.setText(R.string.review_feedback);
				noButton.setText(R.string.no_thanks);
				yesButton.setText(R.string.ok_sure);
			}
			else {
				hideReview();
			}
			break;
		}
		
	}
	
	/**
	 * Any exception from startActivity, such as no app able to open the link, is caught so the
	 * click does nothing instead of crashing.
	 */
	private void openStorePage(){
		try{
		Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.garnera.hangman"));  
		activity.startActivity(marketIntent);
		}catch (Exception e){}
	}
}
