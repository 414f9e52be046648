/*
 * Slides a view vertically between an offset position and its laid-out position, then tells a
 * listener when done. The constructor derives the start offset from the view's screen position,
 * startSlide plays a 250 ms translation, and beginExit reverses the endpoints before the next
 * startSlide. After an entering slide the listener fires about three seconds later on a background
 * thread; after an exit it fires right away.
 */
package com.garnera.data;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideOutAnimator implements Animation.AnimationListener {
	public static interface SlideFinishedListener {
		public void onDone();
	}
	private TranslateAnimation slideAnimation = null;
	private int screenLocation[] = {0,0};	
	private boolean exiting = false;
	private float startX = 0.0f, startY = 0.0f, endY = 0.0f;
	private View view = null;
	private SlideFinishedListener doneListener;
	
	/**
	 * Example: a view at screen y 300 with offsetY 100 starts 200 pixels below its place and
	 * slides up to it.
	 */
	public SlideOutAnimator(View view, int offsetY) {
		this.view = view;
        view.getLocationOnScreen(screenLocation);
        startX = 0+screenLocation[0];
        startY = screenLocation[1]-offsetY;
        endY = 0;			
	}
	public void beginExit() {
		exiting = true;
		endY = startY;
		startY = 0;
	}
	public void setDoneListener(SlideFinishedListener listener) {
		this.doneListener = listener;
	}
	public void startSlide() {
		slideAnimation = new TranslateAnimation(startX, startX, startY, endY);
        slideAnimation.setDuration(250);
        slideAnimation.setAnimationListener(this);
        view.startAnimation(slideAnimation);
	}
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		animation.setFillAfter(true);
        if (!exiting)
        	scheduleDone();
        else
        	if (doneListener != null)
        		doneListener.onDone();
	}
	private void scheduleDone() {
		new Thread() {
            public void run() {
        		try {
        			Thread.sleep(3000);
                	if (doneListener != null)
                		doneListener.onDone();
        		} catch (Exception e) {}
            }
        }.start();
	}
}
