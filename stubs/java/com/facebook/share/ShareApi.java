// Stand-in for Facebook sharing, which can't be reached here: each post is recorded in posts,
// where tests read it, and the callback is told on the main thread.
package com.facebook.share;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareApi {
	public interface Callback {
		void onShared();
	}

	public static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

	public static void share(String target, String message, Bitmap picture, final Callback callback) {
		// The callback only ever hears of success; Facebook's share callbacks also report errors
		// and cancels.
		posts.add(target + ": " + message + (picture != null ? " [picture " + picture.getWidth() + "x" + picture.getHeight() + "]" : ""));
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.onShared();
				}
			});
		}
	}
}
