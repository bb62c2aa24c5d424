/*
 * Forwards left swipes to the owner's onPlayNext and right swipes to onPlayPrevious. On touch
 * release, it asks owner.isTapWithinThreshold whether the movement counts as a tap and, if so,
 * toggles full screen mode. Every event is then passed to SwipeTouchListener, and its result is
 * returned.
 */
package com.pelrolia.chitatelapp.fragment;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.pelrolia.chitatelapp.SwipeTouchListener;

class ReaderGestureListener extends SwipeTouchListener {

	final ReaderFragment owner;
	/**
	 * downX and downY hold the ACTION_DOWN position until the matching ACTION_UP compares against
	 * them.
	 */
	private float downX;
	private float downY;

	ReaderGestureListener(ReaderFragment readerFragment, Context context) {
		super(context);
		owner = readerFragment;
	}

	@Override
	public void onSwipeLeft(){
		owner.onPlayNext();
	}
	
	@Override
	public void onSwipeRight(){
		owner.onPlayPrevious();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            downX = event.getX();
            downY = event.getY();
            break;
        }
        case MotionEvent.ACTION_UP: {
            float upX = event.getX();
            float upY = event.getY();
            if (owner.isTapWithinThreshold(downX, upX, downY, upY)) {
            	owner.setFullscreenMode(owner.uiHidden == false);
            }
        }
        }
		return super.onTouch(v, event);
	}
}
