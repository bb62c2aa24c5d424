/*
 * Turns a fling into one of four swipe directions and forwards it to the hooks of the
 * SwipeTouchListener that owns this listener.
 */
package com.pelrolia.chitatelapp;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final SwipeTouchListener touchListener;

	SwipeGestureListener(SwipeTouchListener touchListener) {
		super();
		this.touchListener = touchListener;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// Claiming the down event makes SwipeTouchListener.onTouch return true, so the view keeps
		// receiving the rest of the gesture and onFling can fire.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		if (event1 == null || event2 == null) return false;
		float dx = event2.getX() - event1.getX();
		float dy = event2.getY() - event1.getY();

		// Horizontal needs x to dominate and both distance and x speed above 100; for example,
		// dx=150, dy=40, velocityX=300 is a right swipe.
		if(Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > 100 && Math.abs(velocityX) > 100) {
			if(dx > 0) touchListener.onSwipeRight();
			else touchListener.onSwipeLeft();

			return true;
		}

		if(Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > 100 && Math.abs(velocityY) > 100){
			// Vertical hooks also get the start x and the signed dy, which is negative for an
			// upward swipe.
			if(dy > 0) touchListener.onSwipeDown(event1.getX(), dy);
			else touchListener.onSwipeUp(event1.getX(), dy);

			return true;
		}

		// Equal, short or slow flings, such as |dx|=|dy|, are not consumed.
		return false;
	}
}
