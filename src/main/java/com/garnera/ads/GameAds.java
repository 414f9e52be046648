/*
 * Shows a panel of game ads, one clickable row per game with an icon, a title and a description,
 * inside a layout inflated from resources. buildView either rebuilds the rows from the game list
 * saved in default SharedPreferences with icons read from app storage, or, when the saved list is
 * at least a day old, posts a JSON request. The response is parsed on a worker thread that saves
 * each game and starts one ImageLoadTask per image. Each ImageLoadTask downloads and saves its
 * icon, then adds a row on completion. The parallel lists, currentIndex and gameCount are the
 * state shared across these steps.
 */
package com.garnera.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnera.hangman.MainActivity;
import com.garnera.hangman.R;
import com.garnera.network.JsonSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAds {

	/**
	 * The same activity is also kept as context, which every created view and both tasks use.
	 */
	private MainActivity activity = null;
	TextView titleView;

	/**
	 * Endpoint that buildView hands to GameListLoadTask as its only parameter.
	 */
	String adsUrl = "http://games.example/in-house.php";
	/**
	 * Static, filled by buildView before any request is built, and used in both the request body
	 * and the image storage path.
	 */
	public static String packageName;
	public static String versionName;
	public static String platform = "AP";
	public static String action = "allgames";
	/**
	 * titles and descriptions are parallel lists appended in response order; showAd reads them at
	 * currentIndex.
	 */
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<String> descriptions = new ArrayList<String>();
	/**
	 * Insertion order decides the order in which image downloads start. A repeated image URL
	 * replaces its game URL but keeps its first position, so its size can be below the number of
	 * games.
	 */
	LinkedHashMap<String, String> imageToGameUrl = new LinkedHashMap<String, String>();
	HashMap<String, String> titleToDescription = new HashMap<String, String>();
	/**
	 * Serves as the loop counter of the cached path and as the cursor showAd uses to pick the next
	 * title and description.
	 */
	int currentIndex = 0;
	View rootView;
	String currentGameUrl, currentImageUrl;
	/**
	 * Set to the number of distinct image URLs after each parsed game and saved as hmapsize.
	 */
	int gameCount;
	Context context;
	RelativeLayout mainLayout;
	LinearLayout gamesContainer;

	/**
	 * Only stores references; buildView must be called before anything is shown or loaded.
	 */
	public GameAds(MainActivity activity) {
		this.activity = activity;
		this.context = activity;

	}

	/**
	 * Returns the root view at once. On the cached path it is filled and made visible here; on the
	 * network path it stays hidden until the first showAd. The caller has to attach it.
	 */
	public View buildView() {
		rootView = View.inflate(activity, R.layout.other_game_ads, null);
		rootView.setVisibility(View.GONE);
		gamesContainer = (LinearLayout) rootView.findViewById(R.id.ll_for_both);
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.rl_main);
		titleView = (TextView) rootView
				.findViewById(R.id.textView_games_title);
		titleView.setTextSize(0, scaleTextSize(10));
		titleView.setPadding(20, 10, 5, 0);
		// Must be set here because the loader and the cached path both build their storage
		// directory from it.
		packageName = context.getPackageName();
		try {
			versionName = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The default of 0 makes the difference larger than a day on a first run, so the network
		// path is taken.
		long lastUpdateTime = preferences.getLong("lastUpdateTime", 0);
		long difference = System.currentTimeMillis() - lastUpdateTime;
		// reload the list from the server once a day, otherwise use the cached one
		if (difference >= 86400000) {
			new GameListLoadTask().execute(adsUrl);
		} else {
			String title, desc, imageName;
			// With no saved count the default of -1 makes the loop below run zero times.
			int size = preferences.getInt("hmapsize", -1);
			for (currentIndex = 0; currentIndex < size; currentIndex++) {

				title = preferences.getString("title" + currentIndex, "");
				desc = preferences.getString("desc" + currentIndex, "");
				imageName = preferences.getString("gamesImage" + currentIndex, "");
				final String playUrl = preferences.getString("gPlayURL"
						+ currentIndex, "");
				// This is the same directory downloadBitmap writes to, and imageName is the name
				// it derived from the image URL.
				String appDirectoryName = Environment
						.getExternalStorageDirectory().toString()
						+ "/Android/data/" + packageName + "/files";
				File imageDirectory = new File(appDirectoryName);
				File file = new File(imageDirectory, imageName);
				Bitmap bm = null;
				// A missing or unreadable file is caught here; bm stays null and the row is still
				// built without an icon.
				try (InputStream in = new FileInputStream(file)) {
					bm = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
				gamesContainer.setPadding(2, 5, 2, 10);
				// Each game gets one horizontal row with a shadow border. The whole row is the
				// click target.
				LinearLayout ll_for_children = new LinearLayout(context);
				LinearLayout.LayoutParams ll_for_children_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll_for_children_params.setMargins(13, 0, 3, 3);
				ll_for_children.setLayoutParams(ll_for_children_params);
				ll_for_children.setBackgroundResource(R.drawable.shadow_border);
				gamesContainer.addView(ll_for_children);
				// Runs exactly once; it only scopes the per-row views.
				for (int i = 0; i < 1; i++) {

					LinearLayout iconContainer = new LinearLayout(context);
					LinearLayout textContainer = new LinearLayout(context);
					LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.MATCH_PARENT);
					// With zero widths, weights 1 and 2 split the row so the icon column takes one
					// third and the text two thirds.
					iconParams.weight = 1;
					iconContainer.setLayoutParams(iconParams);
					LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.MATCH_PARENT);
					textParams.weight = 2;
					textContainer.setLayoutParams(textParams);
					ll_for_children.addView(iconContainer);
					ll_for_children.addView(textContainer);
					iconContainer.setGravity(Gravity.CENTER);
					textContainer.setGravity(Gravity.CENTER);
					textContainer.setOrientation(LinearLayout.VERTICAL);

					ImageView iv_game_icon = new ImageView(context);
					iv_game_icon.setLayoutParams(new LinearLayout.LayoutParams(
							scaleWidth(50), scaleWidth(50)));
					iconContainer.addView(iv_game_icon);

					// playUrl is a fresh final local on each outer iteration, so every row opens
					// its own saved game URL.
					ll_for_children.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(playUrl));
							context.startActivity(intent);

						}
					});
					iv_game_icon.setImageBitmap(bm);

					for (int j = 0; j < 1; j++) {

						TextView tvTitle = new TextView(context);
						TextView tvDesc = new TextView(context);
						LinearLayout.LayoutParams tvTopParam = new LinearLayout.LayoutParams(
								scaleWidth(125), 0);
						tvTopParam.weight = 1;
						tvTitle.setLayoutParams(tvTopParam);
						LinearLayout.LayoutParams tvBottomParam = new LinearLayout.LayoutParams(
								scaleWidth(125), 0);
						tvBottomParam.weight = 3;
						tvDesc.setLayoutParams(tvBottomParam);
						tvTitle.setText(title);
						tvTitle.setTextSize(0, scaleTextSize(8));
						tvTitle.setPadding(10, 0, 10, 0);
						tvTitle.setTextColor(Color.parseColor("#404040"));
						tvDesc.setText(desc);
						tvDesc.setPadding(10, 0, 10, 0);
						tvDesc.setTextSize(0, scaleTextSize(7));
						tvDesc.setSingleLine(false);
						tvDesc.setEllipsize(TextUtils.TruncateAt.END);
						// Fixed at four lines; longer descriptions are cut with an ellipsis at the
						// end.
						tvDesc.setLines(4);
						tvDesc.setTextColor(Color.parseColor("#afafaf"));
						textContainer.addView(tvTitle);
						textContainer.addView(tvDesc);
					}

				}
			}
			rootView.setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	/**
	 * Scales a size from a 320-wide base to the screen width, truncating. With 50 on a
	 * 1080-pixel-wide screen this gives 50 / 320 * 1080 = 168.75, which becomes 168. A result of 0
	 * becomes 1.
	 */
	public int scaleWidth(int srcWidth) {
		int scaled = (int) (srcWidth / 320.0 * context
				.getResources().getDisplayMetrics().widthPixels);
		return scaled == 0 ? 1 : scaled;
	}

	/**
	 * Same scaling kept as a float, used as a pixel size by the setTextSize(0, ...) calls. For
	 * example, 8 on 1080 pixels gives 27.0.
	 */
	public float scaleTextSize(int srcSize) {
		float scaled = (float) (srcSize / 320.0 * context
				.getResources().getDisplayMetrics().widthPixels);
		return scaled == 0 ? 1 : scaled;
	}

	/**
	 * Sends the list request. The response arrives through a callback, not through this task's
	 * result.
	 */
	private class GameListLoadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			String url = params[0];
			JSONObject requestObject = new JSONObject();
			try {

				// Body fields come from the statics set in buildView plus the fixed platform and
				// action values.
				requestObject.put("pckg_nme", packageName);
				requestObject.put("ver", versionName);
				requestObject.put("pltfrm", platform);
				requestObject.put("action", action);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// postJson takes a callback, and doInBackground returns null right after this call, so
			// onPostExecute does not mark the end of loading.
			JsonSender.create().postJson(url, context, requestObject,

			new JsonSender.ResponseCallback() {
				@Override
				public void onResult(boolean ok, final JSONObject json) {

					// Parsing, saving and starting downloads run on a separate thread started from
					// the callback.
					new Thread(new Runnable() {
						public void run() {
							try {
								// A missing key throws and is caught at the end. That skips the
								// remaining games and all image downloads, but games already
								// committed stay saved.
								JSONArray gamesArray = json
										.getJSONArray("games");

								SharedPreferences preferences;
								for (int i = 0; i < gamesArray.length(); i++) {
									JSONObject gameObject = gamesArray
											.getJSONObject(i);

									String title = gameObject
											.getString("title");
									String desc = gameObject.getString("text");
									String imgUrl = gameObject
											.getString("image_url");
									String gameUrl = gameObject
											.getString("url");
									titles.add(title);
									descriptions.add(desc);
									imageToGameUrl.put(imgUrl, gameUrl);
									titleToDescription.put(title, desc);
									String imageName = "";

									// The file name is whatever follows the last "%20", or else
									// the last path segment. For example, ".../My%20Game.png"
									// gives "Game.png" and ".../hangman.png" gives "hangman.png".
									if (imgUrl.contains("%20")) {
										String[] split = imgUrl.split("%20");
										imageName = split[split.length - 1];
									} else {
										String[] split = imgUrl.split("/");
										imageName = split[split.length - 1];
									}

									gameCount = imageToGameUrl.size();

									preferences = PreferenceManager
											.getDefaultSharedPreferences(context);
									// Each game is committed on its own under keys suffixed with
									// i. lastUpdateTime is refreshed at the same time, so one
									// saved game is enough to make the next buildView use the
									// cached path.
									SharedPreferences.Editor editor = preferences
											.edit();
									editor.putString("title" + i, title);
									editor.putString("desc" + i, desc);
									editor.putString("gamesImage" + i,
											imageName);
									editor.putString("gPlayURL" + i, gameUrl);
									editor.putLong("lastUpdateTime", System
											.currentTimeMillis());
									editor.putInt("hmapsize", gameCount);
									editor.commit();

								}

								// Starts one ImageLoadTask per distinct image URL, passing the
								// image URL first and the game URL second.
								for (String currentImageUrl : imageToGameUrl
										.keySet()) {
									GameAds.this.currentImageUrl = currentImageUrl;
									currentGameUrl = imageToGameUrl
											.get(currentImageUrl);
									new ImageLoadTask()
											.execute(new String[] {
													currentImageUrl,
													currentGameUrl });
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

				}
			});

			return null;

		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
		}

		@Override
		protected void onProgressUpdate(String... s) {
		}
	}

	private class ImageLoadTask extends
			AsyncTask<String, String, Bitmap> {

		/**
		 * Holds the game URL from params[1]; the row's click listener reads it, and each task
		 * instance has its own.
		 */
		String link;
		Bitmap bitmap;

		@Override
		protected Bitmap doInBackground(String... strings) {

			
			// Runs off the main thread; the bitmap it returns is handed to onPostExecute.
			return downloadBitmap(strings);

		}

		@Override
		protected void onPostExecute(Bitmap bm) {

			// Runs on the main thread, so showAd can add views there.
			showAd(bm);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected Bitmap downloadBitmap(String... params) {
			link = params[1];

			String appDirectoryName = Environment
					.getExternalStorageDirectory().toString()
					+ "/Android/data/" + packageName + "/files";

			File imageDirectory = new File(appDirectoryName);

			// Creates the storage directory if needed before the file is written.
			imageDirectory.mkdirs();

			File file = null;
			// Uses the same name rule as the parser, so the cached path in buildView finds this
			// file under the saved gamesImage name.
			if (params[0].contains("%20")) {
				String[] imgNamesplit = params[0].split("%20");
				String imageName = imgNamesplit[imgNamesplit.length - 1];

				file = new File(imageDirectory, imageName);
			} else
				// no encoded space in the url: use its last path segment
			{
				String[] imgNamesplit = params[0].split("/");
				String imageName = imgNamesplit[imgNamesplit.length - 1];

				file = new File(imageDirectory, imageName);
			}

			String url = params[0];
			// The bitmap is decoded from the stream and re-encoded as JPEG at quality 85, whatever
			// the file extension says. If decoding yields null, compress throws, the exception is
			// caught, and null is returned.
			try (InputStream in = (InputStream) new URL(url).getContent()) {
				bitmap = BitmapFactory
						.decodeStream(in);

				// write the bitmap to the file
				try (OutputStream out = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
					out.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;

		}

		/**
		 * Adds one row with the same layout as the cached path, then reveals the panel.
		 */
		protected void showAd(Bitmap bm) {

			gamesContainer.setPadding(2, 5, 2, 10);
			LinearLayout ll_for_children = new LinearLayout(context);
			LinearLayout.LayoutParams ll_for_children_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_for_children_params.setMargins(13, 0, 3, 3);
			ll_for_children.setLayoutParams(ll_for_children_params);
			ll_for_children.setBackgroundResource(R.drawable.shadow_border);
			gamesContainer.addView(ll_for_children);
			for (int i = 0; i < 1; i++) {


				LinearLayout iconContainer = new LinearLayout(context);
				LinearLayout textContainer = new LinearLayout(context);
				LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT);
				iconParams.weight = 1;
				iconContainer.setLayoutParams(iconParams);
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT);
				textParams.weight = 2;
				textContainer.setLayoutParams(textParams);

				ll_for_children.addView(iconContainer);

				ll_for_children.addView(textContainer);

				iconContainer.setGravity(Gravity.CENTER);
				textContainer.setGravity(Gravity.CENTER);
				textContainer.setOrientation(LinearLayout.VERTICAL);
				ImageView iv_game_icon = new ImageView(context);
				iv_game_icon.setLayoutParams(new LinearLayout.LayoutParams(
						scaleWidth(50), scaleWidth(50)));
				iconContainer.addView(iv_game_icon);
				ll_for_children.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(link));
						context.startActivity(intent);
					}
				});

				// If the download failed, the row keeps an empty icon but still gets its text and
				// click target.
				if (bm != null)

					iv_game_icon.setImageBitmap(bm);
				for (int j = 0; j < 1; j++) {

					TextView tvTitle = new TextView(context);
					TextView tvDesc = new TextView(context);
					LinearLayout.LayoutParams tvTopParam = new LinearLayout.LayoutParams(
							scaleWidth(125), 0);
					tvTopParam.weight = 1;
					tvTitle.setLayoutParams(tvTopParam);

					LinearLayout.LayoutParams tvBottomParam = new LinearLayout.LayoutParams(
							scaleWidth(125), 0);
					tvBottomParam.weight = 3;
					tvDesc.setLayoutParams(tvBottomParam);

					// The text comes from position currentIndex in the parallel lists, which
					// advances by one for each row shown.
					tvTitle.setText(titles.get(currentIndex));
					tvTitle.setTextSize(0, scaleTextSize(8));
					tvTitle.setPadding(10, 0, 10, 0);
					tvTitle.setTextColor(Color.parseColor("#404040"));

					tvDesc.setText(descriptions.get(currentIndex));
					tvDesc.setPadding(10, 0, 10, 0);
					tvDesc.setTextSize(0, scaleTextSize(7));
					tvDesc.setSingleLine(false);
					tvDesc.setEllipsize(TextUtils.TruncateAt.END);
					tvDesc.setLines(4);
					tvDesc.setTextColor(Color.parseColor("#afafaf"));

				

					textContainer.addView(tvTitle);
					textContainer.addView(tvDesc);

				}

				// Wraps to 0 on reaching gameCount. With gameCount 3, for example, the positions
				// used are 0, 1, 2, then 0 again.
				currentIndex++;
				if (currentIndex == gameCount) {
					currentIndex = 0;
				}
			}

			rootView.setVisibility(View.VISIBLE);
		}

	}

}
