/*
 * Connects the screens to the Facebook login and share libraries. login stores the user in
 * gameSettings and rebuilds appStorage's friend list before telling the login listener. The share
 * methods only build a message, and post sends it through ShareApi as a feed post or a dialog
 * according to postToFeed. Listeners are optional and are skipped while null, so they must be set
 * before the action whose result they should receive.
 */
package com.garnera.data;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.garnera.constants.GameConstants;
import com.garnera.hangman.BaseGameActivity;

/**
 * Facebook login, friend list and posts for the screens.
 */
public class FacebookManager {
	public static interface LoginListener {
		public void onLoginResult(boolean loggedIn);
	}

	public static interface PhotoShareListener {
		// Called when the picture post starts
		public void onPhotoShareStarted();

		public void onPhotoShared();
	}

	private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.garnera.hangman";
	private BaseGameActivity activity = null;
	private LoginListener loginListener = null;
	private PhotoShareListener photoListener = null;
	private boolean postToFeed = true;

	public FacebookManager(BaseGameActivity activity, CallbackManager callbackManager) {
		this.activity = activity;
	}

	public void setLoginListener(LoginListener listener) {
		this.loginListener = listener;
	}

	public void setPhotoListener(PhotoShareListener listener) {
		this.photoListener = listener;
	}

	public void setPostToFeed(boolean postToFeed) {
		this.postToFeed = postToFeed;
	}

	/**
	 * On success the user is kept in the preferences and the friend list in the storage.
	 */
	public void login(boolean publish) {
		LoginManager.getInstance().logIn(activity, publish, new LoginManager.Callback() {
			@Override
			public void onLogin(String userId, String userName) {
				if (userId != null) {
					activity.gameSettings.setUser(userId, userName);
					// The list is emptied first, so logging in again replaces the friends instead
					// of adding them twice.
					activity.appStorage.getFriends().removeAllElements();
					for (String[] friend : LoginManager.getInstance().getFriends()) {
						// Each friend row holds the id at index 0 and the name at index 1, and the
						// picture address is built from the id.
						activity.appStorage.getFriends().add(new FriendEntry(friend[0], friend[1], false, "https://graph.facebook.com/" + friend[0] + "/picture"));
					}
				}
				// A null userId means the login failed, so the listener gets false and nothing is
				// stored.
				if (loginListener != null) loginListener.onLoginResult(userId != null);
			}
		});
	}

	public void shareApp() {
		post("I'm playing Hangman on my Android! " + STORE_URL, null, null);
	}

	public void shareLevelComplete(int score, String nextLevel, int stars, String themeName, String levelTitle, int difficulty) {
		// With nextLevel "none" the bracketed part is left out; any other value is shown in
		// brackets after the level title.
		post("I scored " + score + " points and earned " + stars + " stars in " + themeName + " - " + levelTitle
				+ ("none".equals(nextLevel) ? "" : " (" + nextLevel + ")") + " on Hangman! " + STORE_URL, null, null);
	}

	/**
	 * Posts the board picture; the listener is told when the post starts and when it is done.
	 */
	public void sharePhoto(String themeName) {
		// The listener is told before the post is sent, while onPhotoShared waits for ShareApi's
		// callback.
		if (photoListener != null) photoListener.onPhotoShareStarted();
		post("Can you guess this word? Theme: " + themeName + " " + STORE_URL, GameConstants.boardBitmap, new ShareApi.Callback() {
			@Override
			public void onShared() {
				if (photoListener != null) photoListener.onPhotoShared();
			}
		});
	}

	private void post(String message, android.graphics.Bitmap picture, ShareApi.Callback callback) {
		ShareApi.share(postToFeed ? "feed" : "dialog", message, picture, callback);
	}
}
