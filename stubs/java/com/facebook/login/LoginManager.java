// Stand-in for Facebook Login, which can't be reached here: a login succeeds at once for the local
// user that the settings name (system properties facebook.user.id and facebook.user.name; an
// empty id refuses the login), and the friend list comes from facebook.friends ("id:name,...").
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LoginManager {
	public interface Callback {
		void onLogin(String userId, String userName);
	}

	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	/**
	 * The activity and publish flag are ignored and no screen opens; Facebook's LoginManager
	 * starts its login activity from the given activity.
	 */
	public void logIn(Activity activity, boolean publish, final Callback callback) {
		final String id = System.getProperty("facebook.user.id", "100001");
		final String name = System.getProperty("facebook.user.name", "Local Player");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onLogin(id.length() > 0 ? id : null, name);
			}
		});
	}

	/** Each friend as {id, name}. */
	public List<String[]> getFriends() {
		List<String[]> friends = new ArrayList<String[]>();
		for (String entry : System.getProperty("facebook.friends", "100002:Ann Lee,100003:Bo Chen").split(",")) {
			String[] parts = entry.split(":", 2);
			if (parts.length == 2) friends.add(parts);
		}
		return friends;
	}
}
