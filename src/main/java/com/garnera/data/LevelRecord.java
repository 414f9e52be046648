/*
 * Holds one difficulty's lock flag and title, plus 60 puzzle slots that stay null until filled.
 */
package com.garnera.data;

/**
 * One difficulty of a theme: its lock, its name and its 60 puzzles.
 */
public class LevelRecord {
	public boolean locked = true;
	public String title = null;
	public LevelResult[] puzzles = new LevelResult[60];

	public LevelRecord(boolean locked, String title) {
		this.locked = locked;
		this.title = title;
	}
}
