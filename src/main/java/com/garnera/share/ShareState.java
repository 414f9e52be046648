/*
 * Stores the given game activity on construction; the title view, root view and share intent
 * fields keep their null defaults.
 */
package com.garnera.share;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garnera.hangman.BaseGameActivity;

public class ShareState {

	private BaseGameActivity activity = null;
	private TextView titleView = null;
	private View rootView = null;
    private Intent shareIntent = null;
	
	public ShareState(BaseGameActivity activity){
		this.activity = activity;
	}

}
