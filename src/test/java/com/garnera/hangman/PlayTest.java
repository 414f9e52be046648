/*
 * Robolectric tests that drive the real game screens through clicks, typed letters and activity
 * callbacks, using helpers inherited from AppTest (startApp, openLevel, openBoard, type, word,
 * next, settle, waitFor, tagged, texts). The static helpers here read the board's state, build
 * guesses that are certain to miss, and write finished-game records straight into the database and
 * then reload them, so a test can start from any score or saved time. Tests go from the theme list
 * to the level screen to the board and back, and check scoring, losing, saving on exit, unlocking,
 * stars, pause, settings, the review panel and Italian resources.
 */
package com.garnera.hangman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnera.data.LevelResult;
import com.garnera.support.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

/**
 * Playing: the theme list, the level screen, the board, pause and the rules they rest on.
 */
public class PlayTest extends AppTest {
	/** Expands the theme's row on the main screen and returns its difficulty icons' container. */
	static View expand(MainActivity main, int theme) throws Exception {
		// Each theme's title view carries the tag "t-" plus the theme index. Clicking it toggles
		// the row, and the difficulty icons are then looked up under the title's parent, which is
		// the whole row.
		tagged(main, "t-" + theme).performClick();
		settle();
		return ((View) tagged(main, "t-" + theme).getParent()).findViewById(R.id.rlLevelContainer);
	}

	/**
	 * Opens the puzzle with this 1-based number on the first theme's Quick difficulty from a fresh
	 * start, so openBoard(1) is the game that puzzle(board, 0, 0) reads back.
	 */
	static BoardActivity openBoard(int puzzle) throws Exception {
		return openBoard(openLevel(startApp(), 0, R.id.ivQuick), 0, puzzle);
	}

	/**
	 * Joins the texts of the guess-letter slots and drops the newlines between them, so an
	 * unsolved five-letter word reads as "_____" and can be compared with a pattern made from the
	 * word.
	 */
	static String shown(BoardActivity board) {
		return texts(board.findViewById(R.id.llGuessLettersContainer)).replace("\n", "");
	}

	/**
	 * Walks down from 'Z' and keeps each letter the word does not contain until there are count of
	 * them. For "ACUTE" and a count of 2 this gives "ZY", so every key typed from it is a miss.
	 */
	static String wrongLetters(String word, int count) {
		String wrong = "";
		for (char c = 'Z'; wrong.length() < count; c--) if (word.indexOf(c) < 0) wrong += c;
		return wrong;
	}

	static String attempts(BoardActivity board) {
		return ((TextView) board.findViewById(R.id.tvAttemtsLeft)).getText().toString();
	}

	/**
	 * Reads from the in-memory themes, not the database, so after any direct database write the
	 * caller must run loadLevels (as storeScores does) before these values change.
	 */
	static LevelResult puzzle(Activity activity, int difficulty, int index) {
		return ((BaseGameActivity) activity).appStorage.getThemes().get(0).levels[difficulty].puzzles[index];
	}

	/** Stores scores for puzzles of the first theme's Quick difficulty, as finished games. */
	static void storeScores(Activity activity, int count, int score) {
		// Overwrites the first count puzzles in order. Example: storeScores(level, 39, 7000) gives
		// a total of 273000, so one more 7000-point win reaches the 280000 unlock threshold; the
		// loadLevels call afterwards refreshes what puzzle() and the unlock checks read.
		for (int i = 0; i < count; i++)
			((BaseGameActivity) activity).appStorage.getDatabase().updateCompletedDetails(puzzle(activity, 0, i).gameId, 10, "", score, 1, 0, 8);
		((BaseGameActivity) activity).appStorage.getDatabase().loadLevels(1, 0);
	}

	static int drawable(ImageView view) {
		// Robolectric records the resource id each drawable was inflated from, which is what lets
		// tests compare icons against R.drawable constants.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void themeRowExpandsToFourDifficultiesOfWhichOnlyOpenOnesOpen() throws Exception {
		MainActivity main = startApp();
		View icons = expand(main, 0);
		assertEquals(View.VISIBLE, icons.getVisibility());
		assertEquals(60, main.appStorage.getThemes().get(0).levels[0].puzzles.length);
		assertEquals(R.drawable.level_zero_star_top, drawable((ImageView) icons.findViewById(R.id.ivQuick)));
		assertEquals(R.drawable.lock, drawable((ImageView) icons.findViewById(R.id.ivEasy)));
		assertEquals(R.drawable.lock, drawable((ImageView) icons.findViewById(R.id.ivChanp)));
		assertEquals(5, ((ViewGroup) icons.findViewById(R.id.llLevel1Puzzle)).getChildCount());
		icons.findViewById(R.id.ivEasy).performClick();
		settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		icons.findViewById(R.id.ivQuick).performClick();
		assertEquals("0|0", next(LevelActivity.class).getIntent().getStringExtra("info"));
	}

	@Test
	public void aThemeRowShowsItsLevelsOnceWhenExpandedAgainOrRebound() throws Exception {
		MainActivity main = startApp();
		expand(main, 0);
		tagged(main, "t-0").performClick();
		settle();
		assertEquals(1, ((ViewGroup) expand(main, 0)).getChildCount());
		ListView list = (ListView) main.findViewById(R.id.lvThemes);
		View row = (View) tagged(main, "t-0").getParent();
		// Passing the existing row as the convertView is what ListView does when it recycles a
		// row, so the adapter runs its rebinding path on a row that is already filled.
		list.getAdapter().getView(0, row, list);
		assertEquals(1, ((ViewGroup) row.findViewById(R.id.rlLevelContainer)).getChildCount());
	}

	@Test
	public void levelScreenListsSixtyPuzzlesAndPlayOpensThatPuzzle() throws Exception {
		LevelActivity level = openLevel(startApp(), 0, R.id.ivQuick);
		settle();
		String shown = texts(level.getWindow().getDecorView());
		// The full screen text is passed as the failure message, so a mismatch shows everything
		// that was rendered.
		assertTrue(shown, shown.startsWith("WORDS A TO M\nSolve puzzles to complete 'QUICK'\nEarn at least 2 stars to unlock the next level!\nPuzzle 1\n-\nPlay>"));
		assertTrue(shown.contains("Puzzle 60\n-\nPlay>"));
		assertEquals(R.drawable.lock, drawable((ImageView) level.findViewById(R.id.ivEasy)));
		assertEquals(View.GONE, level.findViewById(R.id.llFooterTab1).getVisibility());
		assertEquals("0|2|0", openBoard(level, 0, 2).getIntent().getStringExtra("info"));
	}

	@Test
	public void keysRevealEveryOccurrenceOrCostAnAttemptAndAHangmanPart() throws Exception {
		BoardActivity board = openBoard(1);
		String word = word(board);
		assertEquals(word.replaceAll(".", "_"), shown(board));
		assertEquals(word, board.appStorage.getDatabase().getGameResult(puzzle(board, 0, 0).gameId).word);
		char letter = word.charAt(0);
		type(board, String.valueOf(letter));
		// The regex turns every character other than the guessed letter into an underscore, so
		// "ACUTE" with 'A' becomes "A____".
		assertEquals(word.replaceAll("[^" + letter + "]", "_"), shown(board));
		assertFalse(key(board, letter).isEnabled());
		int parts = ((ViewGroup) board.findViewById(R.id.rl_HangmanImage)).getChildCount();
		type(board, wrongLetters(word, 1));
		assertEquals("7", attempts(board));
		assertEquals(parts + 1, ((ViewGroup) board.findViewById(R.id.rl_HangmanImage)).getChildCount());
	}

	@Test
	public void solvingScoresSavesAndCountsTheWordSoTheThemePercentRises() throws Exception {
		BoardActivity board = openBoard(1);
		for (int i = 0; i < 3; i++) {
			type(board, word(board));
			assertEquals(View.VISIBLE, board.findViewById(R.id.llGameOverMenu).getVisibility());
			LevelResult saved = puzzle(board, 0, i);
			assertTrue(saved.solved);
			assertEquals(7000, saved.score);
			assertTrue(board.appStorage.getDatabase().getGameResult(saved.gameId).finished);
			board.findViewById(R.id.ll_Next).performClick();
			settle();
		}
		assertEquals(3, board.appStorage.getDatabase().getWordCount(1));
		// A new main screen is built so the theme adapter reads its percentages from the updated
		// counts; only the first theme rises, to 1.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertEquals("[1, 0]", ((ThemeListAdapter) ((ListView) main.findViewById(R.id.lvThemes)).getAdapter()).percents.toString());
	}

	@Test
	public void winScoreLoses500ForEveryStartedHalfMinuteAfterTheFirst() throws Exception {
		LevelActivity level = openLevel(startApp(), 0, R.id.ivQuick);
		// Stores 95 and 600 seconds as the saved times of puzzles 1 and 2, so each board resumes
		// its clock from there.
		level.appStorage.getDatabase().updateCompletedDetails(puzzle(level, 0, 0).gameId, 95, "", 0, 0, 0, 8);
		level.appStorage.getDatabase().updateCompletedDetails(puzzle(level, 0, 1).gameId, 600, "", 0, 0, 0, 8);
		level.appStorage.getDatabase().loadLevels(1, 0);
		BoardActivity board = openBoard(level, 0, 1);
		type(board, word(board));
		assertEquals(5500, puzzle(board, 0, 0).score);
		// Next carries play on to puzzle 2, which starts from its stored 600 seconds.
		board.findViewById(R.id.ll_Next).performClick();
		settle();
		type(board, word(board));
		assertEquals(0, puzzle(board, 0, 1).score);
	}

	@Test
	public void eightWrongKeysLoseAndRevealTheWord() throws Exception {
		BoardActivity board = openBoard(1);
		String word = word(board);
		type(board, wrongLetters(word, 8));
		assertEquals(word, shown(board));
		assertEquals(View.VISIBLE, board.findViewById(R.id.llGameOverMenu).getVisibility());
		LevelResult saved = puzzle(board, 0, 0);
		assertTrue(saved.solved);
		assertEquals(0, saved.score);
		assertEquals(0, saved.attemptsLeft);
		assertEquals(1, board.appStorage.getDatabase().getWordCount(1));
	}

	@Test
	public void backSavesAnUnfinishedGameThatReturnsWithItsGuessesTimeAndAttempts() throws Exception {
		LevelActivity level = openLevel(startApp(), 0, R.id.ivQuick);
		level.appStorage.getDatabase().updateCompletedDetails(puzzle(level, 0, 0).gameId, 65, "", 0, 0, 0, 8);
		level.appStorage.getDatabase().loadLevels(1, 0);
		BoardActivity board = openBoard(level, 0, 1);
		String word = word(board);
		String wrong = wrongLetters(word, 2);
		type(board, word.charAt(0) + wrong);
		board.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, null);
		waitFor("board to close", board::isFinishing);
		LevelResult saved = puzzle(level, 0, 0);
		assertFalse(saved.solved);
		assertEquals(6, saved.attemptsLeft);
		assertEquals(word.charAt(0) + "|" + wrong.charAt(0) + "," + wrong.charAt(1), saved.keys);
		BoardActivity again = openBoard(level, 0, 1);
		assertEquals(word.replaceAll("[^" + word.charAt(0) + "]", "_"), shown(again));
		assertEquals("6", attempts(again));
		assertFalse(key(again, wrong.charAt(0)).isEnabled());
		assertTrue(((TextView) again.findViewById(R.id.tvBoardTimer)).getText().toString().startsWith("01:0"));
	}

	@Test
	public void aLeftBoardKeepsAFinishedPuzzlesAttemptsAndStopsTheClockOfAnUnfinishedOne() throws Exception {
		LevelActivity level = openLevel(startApp(), 0, R.id.ivQuick);
		level.appStorage.getDatabase().updateCompletedDetails(puzzle(level, 0, 0).gameId, 95, "", 0, 1, 0, 0);
		level.appStorage.getDatabase().loadLevels(1, 0);
		getInstrumentation().callActivityOnPause(openBoard(level, 0, 1));
		assertEquals(0, level.appStorage.getDatabase().getGameResult(puzzle(level, 0, 0).gameId).attemptsLeft);

		// Threads alive before the board opens are recorded so that only the threads the board
		// starts are checked.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		BoardActivity board = openBoard(level, 0, 2);
		List<Thread> clocks = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
		// A java.util.Timer thread is named "Timer-" and a number by default, so the new threads
		// with that prefix are the board's clock threads.
		clocks.removeIf(thread -> before.contains(thread) || !thread.getName().startsWith("Timer"));
		assertFalse(clocks.isEmpty());
		board.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		waitFor("board to close", board::isFinishing);
		getInstrumentation().callActivityOnPause(board);
		getInstrumentation().callActivityOnDestroy(board);
		// Back alone only finishes the activity; the pause and destroy callbacks are run by hand
		// because the clock may stop in either of them.
		waitFor("clock to stop", () -> clocks.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void nextAfterPuzzleSixtyOpensPuzzleOne() throws Exception {
		BoardActivity board = openBoard(60);
		type(board, wrongLetters(word(board), 8));
		board.findViewById(R.id.ll_Next).performClick();
		settle();
		assertEquals(board.appStorage.getDatabase().getGameResult(puzzle(board, 0, 0).gameId).word, word(board));
	}

	@Test
	public void reaching280000PointsOrSolvingAllSixtyUnlocksTheNextDifficultyWithADialog() throws Exception {
		LevelActivity level = openLevel(startApp(), 0, R.id.ivQuick);
		storeScores(level, 39, 7000);
		BoardActivity board = openBoard(level, 0, 40);
		type(board, word(board));
		assertFalse(board.appStorage.getThemes().get(0).levels[1].locked);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Easy"));
		board.appStorage.getDatabase().loadLevels(1, 0);
		assertFalse(board.appStorage.getThemes().get(0).levels[1].locked);

		// All 60 played with no points opens it too
		level.appStorage.getDatabase().updateLevelLock(1, 1, 1);
		// The second path relocks Easy, then overwrites 59 puzzles as played with 0 points, so
		// only the count of 60 played can unlock it once puzzle 60 is lost.
		storeScores(level, 59, 0);
		assertTrue(level.appStorage.getThemes().get(0).levels[1].locked);
		board = openBoard(level, 0, 60);
		type(board, wrongLetters(word(board), 8));
		assertFalse(board.appStorage.getThemes().get(0).levels[1].locked);
	}

	@Test
	public void levelStarsFollowTheTotalScore() throws Exception {
		LevelActivity level = openLevel(startApp(), 0, R.id.ivQuick);
		int[][] cases = { { 22, R.drawable.level_one_star }, { 40, R.drawable.level_two_star }, { 52, R.drawable.level_three_star } };
		for (int[] scores : cases) {
			storeScores(level, scores[0], 7000);
			// storeScores only reloads the data, so this activity result is sent before the star,
			// score and share views are read.
			level.onActivityResult(10003, Activity.RESULT_OK, null);
			settle();
			assertEquals(scores[1], drawable((ImageView) level.findViewById(R.id.ivLevelStar)));
			// The score line is the total followed by " =", for example "154000 =".
			assertEquals(scores[0] * 7000 + " =", ((TextView) level.findViewById(R.id.tvLevelScore)).getText().toString());
			assertEquals(scores[0] >= 40 ? View.VISIBLE : View.GONE, level.findViewById(R.id.tvLevelShare).getVisibility());
		}
	}

	@Test
	public void pauseLooksUpWordsOpensSettingsAndEndsTheRoundWithTheGameSaved() throws Exception {
		BoardActivity board = openBoard(1);
		type(board, wrongLetters(word(board), 1));
		board.findViewById(R.id.llPause).performClick();
		ResumeActivity pause = next(ResumeActivity.class);
		EditText field = (EditText) pause.findViewById(R.id.et_dictionary);
		field.setText("CAT");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("http://www.oneworddaily.com/?lang=en&search=CAT", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		pause.findViewById(R.id.llSettingBtn).performClick();
		next(SettingsActivity.class);
		pause.findViewById(R.id.rlexitpuzzle).performClick();
		assertTrue(pause.isFinishing());
		// The result is handed over by hand, so the board sees exactly the intent the pause screen
		// set before finishing.
		board.onActivityResult(10004, Activity.RESULT_OK, shadowOf(pause).getResultIntent());
		waitFor("board to close", board::isFinishing);
		assertEquals(7, board.appStorage.getDatabase().getGameResult(puzzle(board, 0, 0).gameId).attemptsLeft);
	}

	@Test
	public void pauseAndHintScreensOpenAgainOnceForAConfigurationChangeWithWhatTheyWereGiven() throws Exception {
		BoardActivity board = openBoard(1);
		board.findViewById(R.id.llPause).performClick();
		ResumeActivity pause = next(ResumeActivity.class);
		pause.onConfigurationChanged(pause.getResources().getConfiguration());
		assertTrue(pause.isFinishing());
		assertTrue((next(ResumeActivity.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

		// The hint button is read only after the board has made it visible.
		waitFor("hint shown", () -> board.findViewById(R.id.tvHint).getVisibility() == View.VISIBLE);
		layout(board);
		board.findViewById(R.id.llHint).performClick();
		HelpActivity help = next(HelpActivity.class);
		help.onConfigurationChanged(help.getResources().getConfiguration());
		assertTrue(help.isFinishing());
		HelpActivity again = next(HelpActivity.class);
		assertEquals("Words A to M", again.getIntent().getStringExtra("tinfo"));
		getInstrumentation().callActivityOnPause(help);
		getInstrumentation().callActivityOnDestroy(help);
		// The bitmap shown by the new help screen is checked after the old one is destroyed.
		assertFalse(((BitmapDrawable) ((ImageView) again.findViewById(R.id.ivBodyImage)).getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void settingsTogglesShowOnOffAreKeptAndDriveTheMusic() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity main = startApp();
		main.findViewById(R.id.ibSettings).performClick();
		SettingsActivity settings = next(SettingsActivity.class);
		TextView sounds = (TextView) settings.findViewById(R.id.tvSoundBtn);
		TextView music = (TextView) settings.findViewById(R.id.tvBGSoundBtn);
		assertEquals("ON ON", sounds.getText() + " " + music.getText());
		assertTrue(settings.gameSettings.backgroundPlayer.isPlaying());
		settings.findViewById(R.id.rlSoundProperty).performClick();
		settings.findViewById(R.id.rlBGSoundProperty).performClick();
		// Turning music off drops the background player to null, and both switches are written to
		// AppPreferences. Turning music back on makes a new player that plays.
		assertEquals("OFF OFF", sounds.getText() + " " + music.getText());
		assertNull(settings.gameSettings.backgroundPlayer);
		AppPreferences stored = new AppPreferences(settings);
		assertFalse(stored.isGameSound() || stored.isBackgroundSound());
		settings.findViewById(R.id.rlBGSoundProperty).performClick();
		assertEquals("ON", music.getText().toString());
		assertTrue(settings.gameSettings.backgroundPlayer.isPlaying());

		settings.findViewById(R.id.rlFaqs).performClick();
		assertEquals("http://www.wordapp.example/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		settings.findViewById(R.id.rlContactus).performClick();
		// The contact button starts a chooser, and the mail intent it offers is carried under
		// EXTRA_INTENT.
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@wordapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		settings.findViewById(R.id.llBack).performClick();
		waitFor("settings to close", settings::isFinishing);
	}

	/** The main screen of a later start, with the review reminder and no-thanks values given. */
	static MainActivity startLater(MainActivity main, long reminder, long noThanks) throws Exception {
		main.getSharedPreferences("APP_PROPERTY", 0).edit().putLong("HANGMAN_REVIW_REMINDER", reminder).putLong("NO_THANKS", noThanks).commit();
		main.appStorage.setPreferences(null);
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return later;
	}

	static TextView review(MainActivity main) {
		ViewGroup holder = (ViewGroup) main.findViewById(R.id.llReviewHolder);
		// Null means the review panel was never added; otherwise the panel's prompt text is
		// returned.
		return holder.getChildCount() == 0 ? null : (TextView) holder.findViewById(R.id.tvAppReview);
	}

	@Test
	public void reviewPanelComesAfterAWeekLeadsToTheStoreOrToFeedbackAndThenHidesForGood() throws Exception {
		MainActivity main = startApp();
		assertNull(review(main));
		MainActivity later = startLater(main, System.currentTimeMillis() - 1000, 0);
		assertEquals("Enjoying Hangman?", review(later).getText().toString());
		later.findViewById(R.id.btn_yes).performClick();
		assertEquals(later.getString(R.string.rate_on_appstore), review(later).getText().toString());
		later.findViewById(R.id.btn_yes).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.garnera.hangman", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertEquals(View.GONE, later.findViewById(R.id.rlReview).getVisibility());
		assertNull(review(startLater(later, -1, later.gameSettings.getNoThanks())));

		MainActivity again = startLater(later, -1, 0);
		again.findViewById(R.id.btn_notreally).performClick();
		assertEquals(again.getString(R.string.review_feedback), review(again).getText().toString());
		again.findViewById(R.id.btn_yes).performClick();
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(View.GONE, again.findViewById(R.id.rlReview).getVisibility());
		assertEquals(-1, again.gameSettings.getNoThanks());
	}

	@Test
	@Config(qualifiers = "it")
	public void italianDeviceShowsItalianScreens() throws Exception {
		MainActivity main = startApp();
		assertEquals("Impostazioni", ((TextView) main.findViewById(R.id.ibSettings)).getText().toString());
		String shown = texts(openLevel(main, 0, R.id.ivQuick).getWindow().getDecorView());
		assertTrue(shown, shown.contains("Risolvi i puzzle per completare 'RAPIDO'\nGuadagna almeno 2 stelle per sbloccare il livello successivo!\nPuzzle 1\n-\nGioca>"));
	}
}
