/*
 * Loads a fixed set of typefaces from the app's asset folder when constructed and exposes them as
 * public fields for views to apply. All nine fonts are created eagerly in the constructor, so a
 * missing asset file makes construction fail instead of a later lookup.
 */
package com.garnera.data;

import android.graphics.Typeface;

import com.garnera.hangman.BaseGameActivity;

public class FontSet {
	public Typeface boldFont = null;
	public Typeface lightFont = null;
	public Typeface courierBoldFont = null;
	public Typeface regularFont = null;
	public Typeface courierFont = null;
	public Typeface semiboldFont = null;
	public Typeface roundedFont = null;
	public Typeface displayFont = null;
	public Typeface robotoBoldFont = null;
	/**
	 * Kept only to reach the asset manager while the fonts are loaded.
	 */
	private BaseGameActivity activity = null;

	public FontSet(BaseGameActivity activity) {
		this.activity = activity;
		this.loadFonts();
	}

	/**
	 * Each call builds a new Typeface from the named asset file.
	 */
	private void loadFonts() {
		this.courierBoldFont = Typeface.createFromAsset(this.activity.getAssets(), "courbd.ttf");
		this.boldFont = Typeface.createFromAsset(this.activity.getAssets(), "OpenSans-Bold.ttf");
		this.lightFont = Typeface.createFromAsset(this.activity.getAssets(), "OpenSans-Light.ttf");
		this.regularFont = Typeface.createFromAsset(this.activity.getAssets(), "OpenSans-Regular.ttf");
		this.courierFont = Typeface.createFromAsset(this.activity.getAssets(), "Courier.ttf");
		this.semiboldFont = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Semibold.ttf");
		this.roundedFont = Typeface.createFromAsset(activity.getAssets(), "VarelaRound-Regular.ttf");
		this.displayFont = Typeface.createFromAsset(activity.getAssets(), "LuckiestGuy.ttf");
		this.robotoBoldFont = Typeface.createFromAsset(activity.getAssets(), "Roboto-Bold.ttf");
	}
}
