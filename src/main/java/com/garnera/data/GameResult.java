/*
 * Mutable record of one game's word, time, keys, finish and upload flags and score, with
 * attemptsLeft starting at 8.
 */
package com.garnera.data;

/**
 * A game row read back from game_details and completed_details.
 */
public class GameResult {
	public String word = "";
	public int elapsed = 0;
	public String matchedUnmatchedKeys = "";
	public boolean finished = false;
	public int score = 0;
	public boolean uploaded = false;
	public int attemptsLeft = 8;
}
