package com.garnera.hangman;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.GameServer;

/**
 * Starts the stand-in server once, points the JVM's HTTP proxy at it, and drives the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = GameServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
	}

	/** Runs the main looper until the condition holds, letting background threads work. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	protected static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The activity that the given one started last, created and resumed. */
	protected static <T extends android.app.Activity> T next(Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(type.getSimpleName() + " to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		if (!started[0].getComponent().getClassName().equals(type.getName())) fail("started " + started[0]);
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Starts the app at the splash screen and follows it to the main screen with its themes. */
	protected static MainActivity startApp() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		final MainActivity main = next(MainActivity.class);
		final ListView list = (ListView) main.findViewById(R.id.lvThemes);
		waitFor("themes", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1 && ((ThemeListAdapter) list.getAdapter()).themeNames.size() > 1);
		waitFor("ad schedule", () -> server.requests.toString().contains("adsdisplay") && com.garnera.ads.AdManager.getInstance(main).getScreenCount() == 3);
		settle();
		return main;
	}

	/** Every text shown under the view, in order. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}
}
