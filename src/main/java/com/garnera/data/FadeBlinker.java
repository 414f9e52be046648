/*
 * Switches a text view between full and 0.3 opacity on each tick, makes it visible each time, and
 * then calls the optional listener. The caller drives the timing by calling tick.
 */
package com.garnera.data;

import android.view.View;
import android.widget.TextView;

import com.garnera.hangman.BaseGameActivity;

/**
 * Shows a text (the board's hint text starts hidden) and fades it in and out, one step per tick,
 * and tells the listener on every blink.
 */
public class FadeBlinker {
	public static interface BlinkListener {
		public void onBlink();
	}

	private TextView view = null;
	private BlinkListener listener = null;
	private boolean faded = false;

	public FadeBlinker(BaseGameActivity activity, TextView view, BlinkListener listener) {
		this.view = view;
		this.listener = listener;
	}

	public void tick() {
		// faded starts false, so the first tick dims the text.
		faded = !faded;
		view.setVisibility(View.VISIBLE);
		view.setAlpha(faded ? 0.3f : 1.0f);
		if (listener != null) listener.onBlink();
	}
}
