/*
 * Receives push messages from Google Cloud Messaging and turns them into status-bar notifications.
 * When registration completes, onRegistered stores the new token in the shared
 * GameConstants.pushToken, records a registered flag in the APP_PROPERTY preferences and posts the
 * token to the game server from a background thread. onMessage and onDeletedMessages both go
 * through showNotification. showNotification builds a tap target, posts the notification under a
 * fixed id, records the text in lastMessage and then plays the default notification sound if the
 * GAME_SOUND preference allows it.
 */
package com.garnera.hangman;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.garnera.constants.GameConstants.PrefKey;
import com.garnera.constants.ServerConfig;

import org.json.JSONObject;

//This class receives push notifications sent by google cloud messaging
public class GCMIntentService extends com.google.android.gcm.GCMBaseIntentService
{
	com.garnera.support.AppPreferences	supportManager	= null;
	/**
	 * Loaded lazily, either by onRegistered or by playNotificationSound when it is still null.
	 */
	private SharedPreferences		preferences		= null;
	private boolean					soundEnabled	= false;
	private Uri						soundUri		= null;
	private Ringtone				ringtone		= null;

	public GCMIntentService()  //Constructor
	{
		super(MainActivity.PUSH_SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String newRegisteredId)
	{
		//when registration completed, the token has to be registered at the game server
		preferences = getSharedPreferences(PrefKey.APP_PROPERTY.name(),
				Context.MODE_PRIVATE);
		com.garnera.constants.GameConstants.pushToken = newRegisteredId;
		System.out.println("--gGCM :"+newRegisteredId);
		// Order matters: pushToken must be set before sendTokenToServer, because its thread reads
		// the token from GameConstants rather than from the method argument.
		markGcmRegistered();
		sendTokenToServer(context);
	}

	/**
	 * Requires preferences to be loaded already, which onRegistered does just before calling this;
	 * commit writes the flag synchronously.
	 */
	public void markGcmRegistered()
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PrefKey.APP_GCM.name(), true);
		editor.commit();
	}

	// updates the Token value at server side
	private void sendTokenToServer(final Context context)
	{
		// The post runs on its own thread so onRegistered returns without waiting; any exception,
		// such as a JSON or network error, is swallowed, and the token is not retried here.
		new Thread()
		{
			@Override
			public void run()
			{
				try	{

					JSONObject request = new JSONObject();
					// The request carries the action name, a device tag, the token under the key
					// pin, and the app version name.
					request.put("action", "iphonepin_insert");
					request.put("device", "AP");
					request.put("pin", com.garnera.constants.GameConstants.pushToken);
					request.put("ver", com.garnera.constants.GameConstants.versionName);
					String url = "http://www.word-puzzle-api.example/engine/"+ ServerConfig.ServerEndpoints.engineUrl;
					com.garnera.network.JsonSender.create().postJson(url,
																	context, request,
																	null);
				}
				catch (Exception e) {}
			};
		}.start();
	}

	@Override
	public void onError(Context con, String newRegisteredId) {	}

	@Override
	protected void onUnregistered(Context con, String registeredId) {}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		// Pushes without a message extra are dropped; url and data may be absent, and then they
		// arrive as null.
		if(intent.hasExtra("message"))
			showNotification(context, intent.getStringExtra("message"), intent.getStringExtra("url"),intent.getStringExtra("data"));
	}

	public static String	lastMessage	= null;

	@Override
	protected void onDeletedMessages(Context context, int total)
	{
		// total is the number of messages the server discarded, formatted into the gcm_deleted
		// string; with no url attached, tapping it opens the splash screen.
		showNotification(context, getString(R.string.gcm_deleted, total),null,null);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		return super.onRecoverableError(context, errorId);
	}

	private void showNotification(Context context, String message, String url,String data)
	{
		// Every shown notification overwrites lastMessage, including the one built from the count
		// in onDeletedMessages.
		GCMIntentService.lastMessage = message;
		Notification note = null;
		NotificationManager manager;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent launchIntent = null;

		// A missing or empty url opens SplashActivity; any other url is opened with ACTION_VIEW by
		// whichever app handles it.
		if (url == null || url.equals(""))
			launchIntent = new Intent(context,SplashActivity.class);
		else
			launchIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));

		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Bundle extras = new Bundle();
		// data is stored even when null, so the launched screen always finds the key, possibly
		// with a null value.
		extras.putString("data",data);
		launchIntent.putExtras(extras);
		launchIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// A later push updates the pending intent with its own extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		note = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(message).setContentText(message).setTicker(message)
				.build();
		note.flags |= Notification.FLAG_AUTO_CANCEL;
		// The id is always 0, so each new push replaces the previous notification instead of
		// stacking another one.
		manager.notify(0, note);
		playNotificationSound();
	}
	private void playNotificationSound()
	{
		// preferences is loaded only in onRegistered, and a push can reach a fresh service instance first, so
		// it is loaded here on demand.
		if (preferences == null)
			 preferences = getSharedPreferences(PrefKey.APP_PROPERTY.name(),Context.MODE_PRIVATE);
		 // Sound defaults to on when GAME_SOUND has never been stored.
		 soundEnabled = preferences.getBoolean(PrefKey.GAME_SOUND.name(), true);
		if (soundEnabled)
		{
			 soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (soundUri != null)
			{
				 ringtone = RingtoneManager.getRingtone(getApplicationContext(),soundUri);
				if (ringtone != null)
				{
					ringtone.play();
					ringtone = null;
				}
				soundUri = null;
			}
		}
	}
}
