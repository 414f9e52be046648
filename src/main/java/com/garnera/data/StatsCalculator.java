/*
 * Reads scores from appStorage's theme list by theme index, difficulty and puzzle index. Indexes
 * are not checked, so values out of range throw.
 */
package com.garnera.data;

import com.garnera.hangman.BaseGameActivity;

/**
 * Sums the scores held in the theme list.
 */
public class StatsCalculator {
	private BaseGameActivity activity = null;

	public StatsCalculator(BaseGameActivity activity) {
		this.activity = activity;
	}

	/**
	 * The total score of the 60 puzzles of a theme's difficulty.
	 */
	public int getLevelScore(int theme, int level) {
		int total = 0;
		for (LevelResult puzzle : activity.appStorage.getThemes().get(theme).levels[level].puzzles) {
			// Empty slots add nothing: scores of 50, none and 30 give 80.
			if (puzzle != null) total += puzzle.score;
		}
		return total;
	}

	/**
	 * A puzzle's score as text, "-" while it has none.
	 */
	public String getPuzzleScore(int theme, int level, int index) {
		LevelResult puzzle = activity.appStorage.getThemes().get(theme).levels[level].puzzles[index];
		// A score of 0 or less shows "-" just as an empty slot does.
		return (puzzle == null || puzzle.score <= 0) ? "-" : String.valueOf(puzzle.score);
	}
}
