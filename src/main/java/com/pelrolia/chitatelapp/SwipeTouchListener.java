/*
 * Touch listener whose swipe hooks do nothing until a subclass overrides them; each touch event
 * goes to a GestureDetector whose SwipeGestureListener calls back into this instance.
 */
package com.pelrolia.chitatelapp;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
	private final GestureDetector gestureDetector;

	public SwipeTouchListener (Context context){
		gestureDetector = new GestureDetector(context, new SwipeGestureListener(this));
	}

	public void onSwipeLeft(){
	}

	public void onSwipeRight(){
	}

	public void onSwipeUp(float xStart, float dy){
	}

	public void onSwipeDown(float xStart, float dy){
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result becomes the touch result, so the claimed down event keeps the
		// event stream coming.
		return gestureDetector.onTouchEvent(event);
	}
}
