/*
 * Mutable record of one puzzle's game id, score, solved and timed flags, attempts left, keys and
 * elapsed time. StatsCalculator reads its score and treats zero or less as no score.
 */
package com.garnera.data;

/**
 * One puzzle of a level as stored in completed_details.
 */
public class LevelResult {
	public int gameId = 0;
	public int score = 0;
	public boolean solved = false;
	public boolean timed = false;
	public int attemptsLeft = 8;
	public String keys = "";
	public int elapsed = 0;

	public LevelResult(int gameId, int score, boolean solved, boolean timed, int attemptsLeft, String keys, int elapsed) {
		this.gameId = gameId;
		this.score = score;
		this.solved = solved;
		this.timed = timed;
		this.attemptsLeft = attemptsLeft;
		this.keys = keys;
		this.elapsed = elapsed;
	}
}
