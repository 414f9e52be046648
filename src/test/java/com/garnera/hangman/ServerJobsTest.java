/*
 * Robolectric tests of the app's jobs that talk to the game server started by AppTest, whose
 * recorded tokens, saved games and request lines the tests read as the field "server". The jobs
 * covered are sync, the daily theme refresh, cloud saves of finished puzzles, word meanings on the
 * board and the other-games list. Server failure is made by pointing http.proxyPort at a port with
 * no listener or at a second server with an empty theme list, and the port is restored afterwards.
 * Results are read from the database, the views and the latest dialog, waiting with waitFor for
 * jobs that run in the background.
 */
package com.garnera.hangman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.database.GameRepository;
import com.garnera.data.GameResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The jobs that talk to the game server (the stand-in): sync, theme refresh, cloud save, word
 * meanings and the other-games list, and what the app does when the server is out of reach.
 */
public class ServerJobsTest extends AppTest {
	/**
	 * One day in milliseconds; a theme reload time two days old is past due.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;

	@Test
	public void syncUploadsFinishedGamesAndTheLevelScreenShowsTheServersRecords() throws Exception {
		MainActivity main = startApp();
		main.gameSettings.setUser("200001", "Sam Sync");
		Map<String, JSONObject> stored = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
		stored.put("3", new JSONObject().put("gid", "3").put("score", "6500").put("elapsed", "45").put("matched_unmatched_keys", "A,J,R|").put("attempts_left", 8));
		server.savedGames.put("200001", stored);
		main.appStorage.getDatabase().updateCompletedDetails(2, 20, "A,G,E,N,T|", 7000, 1, 0, 8);

		main.findViewById(R.id.ibSync).performClick();
		waitFor("sync message", () -> dialogText().contains(main.getString(R.string.sync_done)));

		assertEquals("7000", server.savedGames.get("200001").get("2").getString("score"));
		GameResult record = main.appStorage.getDatabase().getGameResult(3);
		assertEquals(6500, record.score);
		assertEquals(45, record.elapsed);
		assertTrue(main.appStorage.getDatabase().getGameResult(2).uploaded);
		String shown = texts(openLevel(main, 0, R.id.ivQuick).getWindow().getDecorView());
		assertTrue(shown, shown.contains("Puzzle 2\n7000\n") && shown.contains("Puzzle 3\n6500\n"));
	}

	@Test
	public void aDayLaterTheServersThemesReplaceTheLocalOneWithTheSameIdAndItsResults() throws Exception {
		MainActivity first = startApp();
		first.appStorage.getDatabase().updateCompletedDetails(1, 20, "A,C,U,T,E|", 7000, 1, 1, 8);
		first.gameSettings.setThemeReloadTime(System.currentTimeMillis() - 2 * DAY);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ThemeListAdapter adapter = (ThemeListAdapter) ((ListView) main.findViewById(R.id.lvThemes)).getAdapter();
		waitFor("server themes", () -> adapter.themeNames.size() == 4);
		assertEquals("[Animals II, Countries and Cities, Food and Drink, Words N to Z]", adapter.themeNames.toString());
		GameRepository db = main.appStorage.getDatabase();
		assertFalse(db.getGameResult(1).finished);
		assertEquals("CALF", db.getGameResult(10001).word);
		assertTrue(main.gameSettings.getThemeReloadTime() > System.currentTimeMillis() - DAY);
	}

	@Test
	public void withTheServerOutOfReachThemesStayAsTheyWereAndSyncSaysItFailed() throws Exception {
		MainActivity first = startApp();
		first.gameSettings.setThemeReloadTime(System.currentTimeMillis() - 2 * DAY);
		String port = System.getProperty("http.proxyPort");
		// closedPort returns a port whose socket is already closed, so every request made through
		// the proxy setting is refused.
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor("refresh failure", () -> dialogText().contains(main.getString(R.string.sync_failed)));
			assertEquals("[Words A to M, Words N to Z]", ((ThemeListAdapter) ((ListView) main.findViewById(R.id.lvThemes)).getAdapter()).themeNames.toString());
			// The failure dialog is dismissed so that the next wait only ends on a new dialog from
			// the sync.
			ShadowDialog.getLatestDialog().dismiss();

			main.findViewById(R.id.ibSync).performClick();
			waitFor("sync failure", () -> dialogText().contains(main.getString(R.string.sync_failed)));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void aThemesReplyWithNoThemesEndsTheRefreshWithTheFailureMessage() throws Exception {
		MainActivity first = startApp();
		first.gameSettings.setThemeReloadTime(System.currentTimeMillis() - 2 * DAY);
		// A fresh data folder copies the other server files unchanged and gives themes.json an
		// empty array, so only the theme reply is empty.
		Path data = Files.createTempDirectory("no-themes");
		for (String name : new String[] {"settings.properties", "other-games.json", "dictionary.json"})
			Files.copy(Paths.get("stubs/server", name), data.resolve(name));
		Files.write(data.resolve("themes.json"), "[]".getBytes());
		// Port 0 lets the second server take any free port, and that port is then set as the proxy
		// port.
		GameServer noThemes = GameServer.start(0, data.toFile());
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(noThemes.getPort()));
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor("refresh failure", () -> dialogText().contains(main.getString(R.string.sync_failed)));
			assertEquals("[Words A to M, Words N to Z]", ((ThemeListAdapter) ((ListView) main.findViewById(R.id.lvThemes)).getAdapter()).themeNames.toString());
		} finally {
			System.setProperty("http.proxyPort", port);
			// The second server is stopped in the finally block so it does not outlive the test.
			noThemes.stop();
		}
	}

	@Test
	public void finishingAPuzzleWhileLoggedInSavesItToTheServerAndMarksItTimed() throws Exception {
		MainActivity main = startApp();
		main.gameSettings.setUser("200003", "Cleo Cloud");
		type(openBoard(openLevel(main, 0, R.id.ivQuick), 0, 2), "AGENT");
		waitFor("local save", () -> main.appStorage.getDatabase().getGameResult(2).finished);

		GameResult saved = main.appStorage.getDatabase().getGameResult(2);
		assertTrue(saved.uploaded);
		assertTrue(main.appStorage.getThemes().get(0).levels[0].puzzles[1].timed);
		assertEquals(String.valueOf(saved.score), server.savedGames.get("200003").get("2").getString("score"));
	}

	@Test
	public void aPuzzleFinishedWhileLoggedInCountsForTheUnlockAndStaysTimedWhenTheBoardIsLeft() throws Exception {
		MainActivity main = startApp();
		main.gameSettings.setUser("200005", "Una Lock");
		LevelActivity level = openLevel(main, 0, R.id.ivQuick);
		PlayTest.storeScores(level, 39, 7000);
		BoardActivity board = openBoard(level, 0, 40);
		type(board, word(board));
		assertFalse(main.appStorage.getThemes().get(0).levels[1].locked);
		int gid = PlayTest.puzzle(board, 0, 39).gameId;
		waitFor("server's confirmation", () -> main.appStorage.getDatabase().getGameResult(gid).uploaded);
		getInstrumentation().callActivityOnPause(board);
		assertTrue(main.appStorage.getDatabase().getGameResult(gid).uploaded);
		assertTrue(PlayTest.puzzle(board, 0, 39).timed);
	}

	@Test
	public void aPuzzleFinishedWithTheServerOutOfReachIsSavedLocallyNotTimed() throws Exception {
		MainActivity main = startApp();
		main.gameSettings.setUser("200004", "Otto Offline");
		BoardActivity board = openBoard(openLevel(main, 0, R.id.ivQuick), 0, 3);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		try {
			type(board, "AJR");
			waitFor("local save", () -> main.appStorage.getDatabase().getGameResult(3).finished);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertFalse(main.appStorage.getDatabase().getGameResult(3).uploaded);
		assertFalse(main.appStorage.getThemes().get(0).levels[0].puzzles[2].timed);
		assertFalse(server.savedGames.containsKey("200004"));
	}

	@Test
	public void theBoardShowsTheMeaningsOfAKnownWordAndHidesThemForAnUnknownOne() throws Exception {
		MainActivity main = startApp();
		LevelActivity level = openLevel(main, 0, R.id.ivQuick);
		BoardActivity known = openBoard(level, 0, 1);
		TextView word = (TextView) known.findViewById(R.id.tv_word);
		waitFor("meaning", () -> "ACUTE".contentEquals(word.getText()));
		WebView meaning = (WebView) known.findViewById(R.id.wv_WordMeaning);
		assertEquals(View.VISIBLE, meaning.getVisibility());
		assertTrue(shadowOf(meaning).getLastLoadDataWithBaseURL().data.contains("less than 90 degrees"));

		BoardActivity unknown = openBoard(level, 0, 2);
		waitFor("hidden meaning", () -> unknown.findViewById(R.id.tv_word).getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, unknown.findViewById(R.id.wv_WordMeaning).getVisibility());
	}

	@Test
	public void otherGamesComeFromTheServerWithImagesThenFromTheCacheAndOpenTheirAddress() throws Exception {
		MainActivity main = startApp();
		waitFor("other games with images", () -> images(main.findViewById(R.id.llOtherGames)) == 3);
		assertEquals("market://details?id=com.garnera.sudoku", opened(main.findViewById(R.id.llOtherGames), "Sudoku Classic"));
		// Request count before the second start, used to prove the cache served it.
		int asked = allgamesRequests();

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		View games = again.findViewById(R.id.llOtherGames);
		assertTrue(texts(games).contains("Daily Crossword\nA new crossword every day"));
		assertEquals(3, images(games));
		assertEquals("market://details?id=com.garnera.crossword", opened(games, "Daily Crossword"));
		settle();
		assertEquals(asked, allgamesRequests());
	}

	static List<View> all(View view) {
		// Depth-first list of the view and all its descendants, with the root first.
		List<View> views = new ArrayList<View>(Collections.singletonList(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.addAll(all(((ViewGroup) view).getChildAt(i)));
		return views;
	}

	static View find(View root, String text) {
		// The first TextView whose text equals the title; Optional.get throws if there is none,
		// which fails the test.
		return all(root).stream().filter(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).findFirst().get();
	}

	/** Image views under the root that show a picture. */
	static int images(View root) {
		return (int) all(root).stream().filter(v -> v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() != null).count();
	}

	/** Taps the other game with the title and gives the address it opens. */
	static String opened(View games, String title) {
		((View) find(games, title).getParent().getParent()).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		return opened.getDataString();
	}

	static int allgamesRequests() {
		// The count is taken while holding the request list's lock, so lines the server adds
		// cannot change the list during the stream.
		synchronized (server.requests) {
			return (int) server.requests.stream().filter(r -> r.endsWith(" allgames")).count();
		}
	}

	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives "" when no dialog exists or the latest one is closed, so waits on dialog text keep
		// polling instead of failing.
		return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
	}

	static int closedPort() throws Exception {
		// try-with-resources closes the socket on return, leaving a port number with nothing
		// listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
