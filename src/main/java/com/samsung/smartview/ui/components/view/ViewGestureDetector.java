/*
 * Gesture listener that calls performClick on a view when a vertical fling goes in the one
 * direction chosen by the operation code. Each fling in that direction has to cover more than 120
 * pixels at more than 200 pixels per second.
 */
package com.samsung.smartview.ui.components.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ViewGestureDetector extends GestureDetector.SimpleOnGestureListener {

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Any operation value other than these two constants never triggers a click.
	 */
	public static final int FLING_BOTTOM_TOP = 10;
	public static final int FLING_TOP_BOTTOM = 20;

	private View view;
	private int operation;

	public ViewGestureDetector(View view, int operation) {
		this.view = view;
		this.operation = operation;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		// Screen y grows downward, so a positive start-minus-end means an upward fling. For
		// example, moving from y 500 to y 350 covers 150 pixels and passes the distance test.
		if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
			if(operation == FLING_BOTTOM_TOP){
				view.performClick();
			}
		} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
			if(operation == FLING_TOP_BOTTOM){
				view.performClick();
			}
		}
		
		// Every fling is reported as consumed, even when no click is performed.
		return true;
	}

}
