/*
 * Plain holder for one game record returned by the server: score as text, elapsed time, game id,
 * matched keys and attempts left, all set by the constructor.
 */
package com.garnera.data;

/**
 * A game record sent back by the server, kept until it is saved locally.
 */
public class CachedTheme {
	public String score = null;
	public int elapsed = 0;
	public String gameId = null;
	public String matchedKeys = null;
	public int attemptsLeft = 0;

	public CachedTheme(String score, int elapsed, String gameId, String matchedKeys, int attemptsLeft) {
		this.score = score;
		this.elapsed = elapsed;
		this.gameId = gameId;
		this.matchedKeys = matchedKeys;
		this.attemptsLeft = attemptsLeft;
	}
}
