/*
 * Turns one theme, chosen by its position in the activity's theme list, into a label and a
 * completion percentage capped at 100. The first instance created also rebuilds the stored word
 * counts once, guarded by a static flag that every instance shares.
 */
package com.garnera.share;

import com.garnera.constants.GameConstants;
import com.garnera.data.ThemeEntry;
import com.garnera.hangman.BaseGameActivity;

import java.util.ArrayList;

public class ProgressItem {

	private BaseGameActivity activity = null;
	private int index = 0;
	ArrayList<String> items = new ArrayList<String>();
	
	public ProgressItem(BaseGameActivity activity, int position){
		this.activity = activity;
		this.index = position;
		
		// one-time initialization of the stored data
		if(!GameConstants.dataInitialized){
			activity.appStorage.getDatabase().rebuildWordCountsIfEmpty();
			GameConstants.dataInitialized = true;
		}
	}
	
	public String getLabel(){
		ThemeEntry theme =  activity.appStorage.getThemes().get(index);
		return theme.themeName;
		
	}
	
	public int getPercent(){
		ThemeEntry theme =  activity.appStorage.getThemes().get(index);
		// formatPercent gives back text, so it is parsed to an int, and non-numeric text makes
		// parseInt throw; 120 becomes 100, while 57 or a negative value passes through unchanged.
		int percent = Integer.parseInt(activity.formatPercent(theme.themeId));
		return percent >= 100 ? 100 : percent;
	}
}
