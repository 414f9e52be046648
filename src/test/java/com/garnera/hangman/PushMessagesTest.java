/*
 * Robolectric tests of push messaging. AppTest's GCMRegistrar queues intents for GCMIntentService,
 * deliver() takes the next one and runs onHandleIntent on a real service instance, and the test
 * then checks the posted notification, the media players playing the notification sound, and the
 * analytics hits recorded in Tracker.hits. Tests cover registration and token upload on the first
 * start only, message notifications with and without sound, URL messages, and deleted-message
 * counts.
 */
package com.garnera.hangman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;

import com.garnera.support.AppPreferences;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Push messages: the main screen registers, the token reaches the server, and pushed messages and
 * deleted-message counts show as notifications that open the app.
 */
public class PushMessagesTest extends AppTest {
	/**
	 * Filled by the create listener; JUnit makes a new test instance per test, so the list starts
	 * empty each time.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	/** Lets sounds play here (any source, audible volume) and records the players made. */
	@Before
	public void hearSounds() {
		// Every data source reports a 10000 ms length, so a notification sound can prepare and
		// play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}

	@Test
	public void firstStartRegistersOnceAndUploadsTheToken() throws Exception {
		// Counting starts from the current hit total, so the analytics events of earlier tests are
		// ignored.
		int hits = Tracker.hits.size();
		MainActivity main = startApp();
		assertEquals(0, pushClicks(hits).size());
		Intent registration = deliver();
		String token = registration.getStringExtra("registration_id");
		// The registration intent's "registration_id" is the token that must reach the server's
		// token set.
		waitFor("token upload", () -> server.tokens.contains(token));
		assertTrue(main.gameSettings.isAppGcm());

		startApp();
		// A second start must queue no push intent, so registration happens only once.
		assertEquals(null, nextPush());
	}

	@Test
	public void messageNotifiesWithSoundAndOpensTheAppWithItsData() throws Exception {
		// Arguments alternate name and value, so this message has both a "message" and a "data"
		// extra.
		push("message", "New words to find", "data", "theme:2");

		Notification note = notification();
		assertEquals("New words to find", note.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1, playing());
		int hits = Tracker.hits.size();
		// Sending the notification's content intent opens the splash screen, which passes the
		// "data" extra on to the main screen, and records a push-click event whose action is the
		// message text.
		note.contentIntent.send();
		next(SplashActivity.class);
		assertEquals("theme:2", next(MainActivity.class).getIntent().getStringExtra("data"));
		assertEquals("New words to find", pushClicks(hits).get(0).get(HitBuilders.ACTION));
	}

	@Test
	public void messageIsSilentWhileGameSoundsAreOff() throws Exception {
		new AppPreferences(RuntimeEnvironment.getApplication()).setSoundSettings(false, false, false);
		// With the sounds switched off in AppPreferences the notification still appears, but no
		// player plays the notification sound.
		push("message", "New words to find");
		assertEquals("New words to find", notification().extras.getString(Notification.EXTRA_TEXT));
		assertEquals(0, playing());
	}

	@Test
	public void messageWithUrlOpensTheUrl() throws Exception {
		// A message with a "url" extra gets a content intent that views that address instead of
		// opening the app.
		push("message", "Try our new game", "url", "http://games.example/new");

		Intent opened = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://games.example/new", opened.getDataString());
	}

	@Test
	public void deletedCountNotifiesTheCount() throws Exception {
		// GCMRegistrar queues a deleted-messages intent; deliver() hands it to the service, which
		// posts the count as notification text.
		GCMRegistrar.deliverDeletedCount(RuntimeEnvironment.getApplication(), 4);
		deliver();
		assertEquals("4 messages were deleted from the server", notification().extras.getString(Notification.EXTRA_TEXT));
	}

	/** Pushes a message with the given extras (name, value, ...) through to GCMIntentService. */
	private static void push(String... extras) {
		Bundle message = new Bundle();
		// Arguments are taken two at a time as a name followed by its value.
		for (int i = 0; i < extras.length; i += 2) message.putString(extras[i], extras[i + 1]);
		GCMRegistrar.deliverMessage(RuntimeEnvironment.getApplication(), message);
		deliver();
	}

	/** How many players are playing the notification sound. */
	private long playing() {
		// Only players set to the default notification ringtone and actually playing are counted,
		// so any other sound is ignored.
		DataSource sound = DataSource.toDataSource(RuntimeEnvironment.getApplication(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		return players.stream().filter(p -> p.isPlaying() && sound.equals(shadowOf(p).getDataSource())).count();
	}

	/** The PUSH_CLICKED analytics events sent since the given hit count. */
	private static List<Map<String, String>> pushClicks(int from) {
		List<Map<String, String>> clicks = new ArrayList<>();
		// String.valueOf turns a missing category into "null", so hits without one are skipped
		// without a NullPointerException.
		for (Map<String, String> hit : Tracker.hits.subList(from, Tracker.hits.size()))
			if (String.valueOf(hit.get(HitBuilders.CATEGORY)).startsWith("PUSH_CLICKED")) clicks.add(hit);
		return clicks;
	}

	/** The next intent started for the push service, or null. */
	private static Intent nextPush() {
		Intent started;
		// Started-service intents for other services are read and discarded until one for
		// GCMIntentService turns up or none are left.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			if (started.getComponent().getClassName().equals(GCMIntentService.class.getName())) return started;
		return null;
	}

	/** Hands the next push intent to GCMIntentService as the push service would. */
	private static Intent deliver() {
		Intent intent = nextPush();
		// onHandleIntent is called directly on a created service, so the work is done before
		// deliver() returns.
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
		return intent;
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification posted with id 0.
		return shadowOf(manager).getNotification(0);
	}
}
