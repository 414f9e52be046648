/*
 * Four display strings for one player, each null until filled.
 */
package com.garnera.data;

/**
 * The four stats shown for a player in the friends list.
 */
public class PlayerStats {
	public String firstStat = null;
	public String secondStat = null;
	public String thirdStat = null;
	public String fourthStat = null;
}
