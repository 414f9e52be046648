/*
 * Base class for the app tests. It starts one GameServer for the whole JVM, routes all HTTP
 * through it with the proxy properties, and offers helpers that tap through the screens as a user
 * would. Background threads fetch the data, so the helpers poll: waitFor and settle run the main
 * looper and sleep between checks, and next picks up the activity that the last tap started and
 * builds it. Views found by tag need a layout pass first, which layout and tagged supply.
 */
package com.garnera.hangman;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.annotation.GraphicsMode;

import com.garnera.constants.GameConstants;

import java.util.concurrent.Callable;

import standin.GameServer;

/**
 * Starts the stand-in server once, points the JVM's HTTP proxy at it, and drives the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// server is static, so later test classes reuse the one already started.
		if (server == null) {
			server = GameServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
	}

	/** Runs the main looper until the condition holds, letting background threads work. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Gives up after 20 seconds, checking about every 20 ms after running the queued
		// main-thread work.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	protected static void settle() throws Exception {
		// Ten rounds of idling and 20 ms sleeps give background work about 200 ms to post its
		// results.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The activity that the given one started last, created and resumed. */
	protected static <T extends android.app.Activity> T next(Class<T> type) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(type.getSimpleName() + " to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// Fails if a different screen started, rather than building the wrong class.
		if (!started[0].getComponent().getClassName().equals(type.getName())) fail("started " + started[0]);
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Starts the app at the splash screen and follows it to the main screen with its themes. */
	protected static MainActivity startApp() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		final MainActivity main = next(MainActivity.class);
		final ListView list = (ListView) main.findViewById(R.id.lvThemes);
		// Waits until both the adapter and its themeNames hold more than one theme.
		waitFor("themes", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1 && ((ThemeListAdapter) list.getAdapter()).themeNames.size() > 1);
		tagged(main, "t-0");
		// Returns only after the ad schedule request has been made and AdManager reports a screen
		// count of 3, so the ad tests start from known values.
		waitFor("ad schedule", () -> server.requests.toString().contains("adsdisplay") && com.garnera.ads.AdManager.getInstance(main).getScreenCount() == 3);
		settle();
		return main;
	}

	/** Every text shown under the view, in order. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A view that is not VISIBLE adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	/** Lays the screen out at the app's screen size, as a device does before a tap. */
	protected static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// EXACTLY forces these sizes, so while screenWidth and screenHeight are still 0 the screen
		// is laid out at zero size.
		root.measure(View.MeasureSpec.makeMeasureSpec(GameConstants.screenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(GameConstants.screenHeight, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
	}

	/** The view with the tag, once the screen shows it. */
	protected static View tagged(Activity activity, Object tag) throws Exception {
		View[] found = new View[1];
		// Lays the screen out on every poll, since list rows may appear only after a layout pass.
		waitFor("view " + tag, () -> { layout(activity); return (found[0] = activity.getWindow().getDecorView().findViewWithTag(tag)) != null; });
		return found[0];
	}

	/** Expands the theme's row on the main screen and taps one of its difficulty icons. */
	protected static LevelActivity openLevel(MainActivity main, int theme, int icon) throws Exception {
		tagged(main, "t-" + theme).performClick();
		settle();
		// The row is found again after a new layout because expanding it can rebuild it; the icon
		// is then looked up inside that row's parent, so the same icon id in other rows is not
		// hit.
		layout(main);
		((View) tagged(main, "t-" + theme).getParent()).findViewById(icon).performClick();
		return next(LevelActivity.class);
	}

	/** Taps "Play>" of the theme's puzzle (1-based) on the level screen. */
	protected static BoardActivity openBoard(LevelActivity level, int theme, int puzzle) throws Exception {
		// Tags have the form "theme|puzzle", with puzzle counted from 1.
		tagged(level, theme + "|" + puzzle).performClick();
		BoardActivity board = next(BoardActivity.class);
		settle();
		return board;
	}

	/** The board's hidden word, from the letter boxes' tags. */
	protected static String word(BoardActivity board) {
		StringBuilder out = new StringBuilder();
		ViewGroup lines = (ViewGroup) board.findViewById(R.id.llGuessLettersContainer);
		for (int i = 0; i < lines.getChildCount(); i++) {
			ViewGroup line = (ViewGroup) lines.getChildAt(i);
			// Joins each letter box's tag, line by line in child order.
			for (int j = 0; j < line.getChildCount(); j++) out.append(line.getChildAt(j).getTag());
		}
		return out.toString();
	}

	protected static TextView key(BoardActivity board, char letter) {
		ViewGroup rows = (ViewGroup) board.findViewById(R.id.llQwertyKeyboard);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			// Matches the key text exactly, so case matters; returns null when no key shows the
			// letter.
			for (int j = 0; j < row.getChildCount(); j++)
				if (((TextView) row.getChildAt(j)).getText().toString().equals(String.valueOf(letter))) return (TextView) row.getChildAt(j);
		}
		return null;
	}

	/** Taps the board's keys; a disabled key takes no taps. */
	protected static void type(BoardActivity board, String letters) throws Exception {
		for (char letter : letters.toCharArray()) {
			TextView key = key(board, letter);
			// Letters with no key or with a disabled key are skipped without failing.
			if (key != null && key.isEnabled()) key.performClick();
		}
		settle();
	}
}
