package com.garnera.hangman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnera.data.LevelResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Playing: the theme list, the level screen, the board, pause and the rules they rest on.
 */
public class PlayTest extends AppTest {
	static View find(Activity activity, Object tag) {
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	/** Expands the theme's row on the main screen and returns its difficulty icons' container. */
	static View expand(MainActivity main, int theme) throws Exception {
		find(main, "t-" + theme).performClick();
		settle();
		return ((View) find(main, "t-" + theme).getParent()).findViewById(R.id.rlLevelContainer);
	}

	static LevelActivity openLevel(MainActivity main, int theme, int icon) throws Exception {
		expand(main, theme).findViewById(icon).performClick();
		return next(LevelActivity.class);
	}

	static BoardActivity openBoard(LevelActivity level, int theme, int puzzle) throws Exception {
		settle();
		find(level, theme + "|" + puzzle).performClick();
		BoardActivity board = next(BoardActivity.class);
		settle();
		return board;
	}

	static BoardActivity openBoard(int puzzle) throws Exception {
		return openBoard(openLevel(startApp(), 0, R.id.ivQuick), 0, puzzle);
	}

	/** The board's hidden word, from the letter boxes' tags. */
	static String word(BoardActivity board) {
		StringBuilder out = new StringBuilder();
		ViewGroup lines = (ViewGroup) board.findViewById(R.id.llGuessLettersContainer);
		for (int i = 0; i < lines.getChildCount(); i++) {
			ViewGroup line = (ViewGroup) lines.getChildAt(i);
			for (int j = 0; j < line.getChildCount(); j++) out.append(line.getChildAt(j).getTag());
		}
		return out.toString();
	}

	static String shown(BoardActivity board) {
		return texts(board.findViewById(R.id.llGuessLettersContainer)).replace("\n", "");
	}

	static TextView key(BoardActivity board, char letter) {
		ViewGroup rows = (ViewGroup) board.findViewById(R.id.llQwertyKeyboard);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++)
				if (((TextView) row.getChildAt(j)).getText().toString().equals(String.valueOf(letter))) return (TextView) row.getChildAt(j);
		}
		return null;
	}

	static void type(BoardActivity board, String letters) throws Exception {
		// A disabled key takes no taps
		for (char letter : letters.toCharArray()) if (key(board, letter).isEnabled()) key(board, letter).performClick();
		settle();
	}

	static String wrongLetters(String word, int count) {
		String wrong = "";
		for (char c = 'Z'; wrong.length() < count; c--) if (word.indexOf(c) < 0) wrong += c;
		return wrong;
	}

	static String attempts(BoardActivity board) {
		return ((TextView) board.findViewById(R.id.tvAttemtsLeft)).getText().toString();
	}

	static LevelResult puzzle(Activity activity, int difficulty, int index) {
		return ((BaseGameActivity) activity).appStorage.getThemes().get(0).levels[difficulty].puzzles[index];
	}

	/** Stores scores for puzzles of the first theme's Quick difficulty, as finished games. */
	static void storeScores(Activity activity, int count, int score) {
		for (int i = 0; i < count; i++)
			((BaseGameActivity) activity).appStorage.getDatabase().updateCompletedDetails(puzzle(activity, 0, i).gameId, 10, "", score, 1, 0, 8);
		((BaseGameActivity) activity).appStorage.getDatabase().loadLevels(1, 0);
	}

	static int drawable(ImageView view) {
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
	public void levelScreenListsSixtyPuzzlesAndPlayOpensThatPuzzle() throws Exception {
		LevelActivity level = openLevel(startApp(), 0, R.id.ivQuick);
		settle();
		String shown = texts(level.getWindow().getDecorView());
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
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertEquals("[1, 0]", ((ThemeListAdapter) ((ListView) main.findViewById(R.id.lvThemes)).getAdapter()).percents.toString());
	}

	@Test
	public void winScoreLoses500ForEveryStartedHalfMinuteAfterTheFirst() throws Exception {
		LevelActivity level = openLevel(startApp(), 0, R.id.ivQuick);
		level.appStorage.getDatabase().updateCompletedDetails(puzzle(level, 0, 0).gameId, 95, "", 0, 0, 0, 8);
		level.appStorage.getDatabase().updateCompletedDetails(puzzle(level, 0, 1).gameId, 600, "", 0, 0, 0, 8);
		level.appStorage.getDatabase().loadLevels(1, 0);
		BoardActivity board = openBoard(level, 0, 1);
		type(board, word(board));
		assertEquals(5500, puzzle(board, 0, 0).score);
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
			level.onActivityResult(10003, Activity.RESULT_OK, null);
			settle();
			assertEquals(scores[1], drawable((ImageView) level.findViewById(R.id.ivLevelStar)));
			assertEquals(scores[0] * 7000 + " =", ((TextView) level.findViewById(R.id.tvLevelScore)).getText().toString());
			assertEquals(scores[0] >= 40 ? View.VISIBLE : View.GONE, level.findViewById(R.id.tvLevelShare).getVisibility());
		}
	}
}
