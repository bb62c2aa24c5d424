/*
 * Every touch first clears owner.isPaused, while onSwipeLeft and onSwipeRight set it to true
 * before paging. onTouch times and measures each down and up pair, treats short, small moves as
 * taps, and splits the screen width into quarters to choose the previous page, the next page or a
 * full screen toggle. Vertical swipes scale their distance by readerHeightPx to change brightness
 * in the left quarter or speed in the right quarter. A toast with the new value appears only while
 * the UI is hidden. Every event also reaches SwipeTouchListener, and onTouch always returns false.
 */
package com.pelrolia.chitatelapp.fragment;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelrolia.chitatelapp.SwipeTouchListener;
import com.pelrolia.chitatelapp.services.BookProcessorService;

/**
 * Horizontal swipes and edge taps page through the book. Vertical swipes change brightness in the
 * left quarter and call changeSpeedBy in the right quarter. A centre tap toggles full screen.
 */
class ReaderTouchListener extends SwipeTouchListener {

	final ReaderFragment owner;
	private float downX;
	private float downY;
	/**
	 * downTime and upTime are wall clock times, used to require a tap to last under 700 ms.
	 */
	private long downTime;
	private long upTime;

	ReaderTouchListener(ReaderFragment readerFragment, Context context) {
		super(context);
		owner = readerFragment;
	}

	@Override
	public void onSwipeLeft(){
		Log.d("ONTOUCH", "ONLEFT");
		owner.isPaused = true;
		owner.onPlayNext();
	}

	@Override
	public void onSwipeRight(){
		Log.d("ONTOUCH", "ONRIGHT");
		owner.isPaused = true;
		owner.onPlayPrevious();
	}
	
	@Override
	public void onSwipeDown(float x, float dy) {
		Log.d("ONTOUCH", "ONDOWN");
		// A zero readerHeightPx skips the swipe, so py never becomes infinite.
		if (ReaderFragment.readerHeightPx != 0) {
			// Swipe distance as a fraction of page height; dy 240 over height 960 gives 0.25, so
			// the change is -25.
			float py = dy / ReaderFragment.readerHeightPx;
			// For a 1080 pixel width, x below 270 changes brightness and x above 810 changes
			// speed. Swipes in the middle half do nothing.
			if (x < owner.getResources().getDisplayMetrics().widthPixels / 4) {// left
				owner.changeBrightnessBy(-py * 100);
				if (owner.uiHidden) {
					Toast.makeText(owner.getActivity(),
							"\u042f\u0440\u043a\u043e\u0441\u0442\u044c " + String.valueOf(
									(int) (owner.getScreenBrightness() * 100)) + "%",
							Toast.LENGTH_SHORT).show();
				}
			} else if ((x > owner.getResources().getDisplayMetrics().widthPixels - owner.getResources().getDisplayMetrics().widthPixels / 4)) {// right
				// Speed changes only when the voice player reports ready; otherwise the swipe is
				// ignored.
				if (owner.voicePlayerHost.isReady()) {
					owner.changeSpeedBy(-py * 100);
					if (owner.uiHidden) {
						// Speed is truncated to two decimals; 1.256 shows as x1.25.
						Toast.makeText(owner.getActivity(),
								"\u0421\u043a\u043e\u0440\u043e\u0441\u0442\u044c x" 
										+ String.valueOf(((int) (BookProcessorService.voiceSpeed * 100)) / 100f), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void onSwipeUp(float x, float dy) {
		Log.d("ONTOUCH", "ONDOWN");
		if (ReaderFragment.readerHeightPx != 0) {
			// dy is made absolute, so an upward swipe always raises the value. For example, 240
			// over 960 adds 25.
			float py = Math.abs(dy) / ReaderFragment.readerHeightPx;
			if (x < owner.getResources().getDisplayMetrics().widthPixels / 4) {// left
				owner.changeBrightnessBy(py * 100);
				if (owner.uiHidden) {
					Toast.makeText(owner.getActivity(),
							"\u042f\u0440\u043a\u043e\u0441\u0442\u044c " + String.valueOf(
									(int) (owner.getScreenBrightness() * 100)) + "%",
							Toast.LENGTH_SHORT).show();
				}
			} else if ((x > owner.getResources().getDisplayMetrics().widthPixels - owner.getResources().getDisplayMetrics().widthPixels / 4)) {// right
				if (owner.voicePlayerHost.isReady()) {
					owner.changeSpeedBy(py * 100);
					if (owner.uiHidden) {
						Toast.makeText(owner.getActivity(),
								"\u0421\u043a\u043e\u0440\u043e\u0441\u0442\u044c x" 
										+ String.valueOf(((int) (BookProcessorService.voiceSpeed * 100)) / 100f), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("ONTOUCH", "ONTOUCH");
		owner.isPaused = false;
		switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            downX = event.getX();
            downY = event.getY();
            downTime = System.currentTimeMillis();
            break;
        }
        case MotionEvent.ACTION_UP: {
            float upX = event.getX();
            float upY = event.getY();
            upTime = System.currentTimeMillis();
            // A tap must move at most 20 pixels on each axis and last under 700 ms. Longer or
            // farther gestures get no tap action.
            if (isTap(downX, upX, downY, upY) && upTime - downTime < 700L) {
            	// With width 1080, upX under 270 goes back, above 810 goes forward, and anything
            	// between toggles full screen.
            	int i = owner.getResources().getDisplayMetrics().widthPixels;
            	if (upX < i / 4) {
            		owner.onPlayPrevious();	
				} else if ((upX > i - i / 4)) {
        			owner.onPlayNext();
				} else {
			    	owner.setFullscreenMode(owner.uiHidden == false);
				}
            } 
        break;
        }
        }
    super.onTouch(v, event);
    // Returns false whatever the superclass reported.
    return false;
	}
	
 	/**
 	 * Offsets of exactly 20 pixels still count as a tap; 21 on either axis does not.
 	 */
 	private boolean isTap(float x1, float x2, float y1, float y2) {
		  float threshold = 20;
		  float dx = Math.abs(x1 - x2);
		  float dy = Math.abs(y1 - y2);
		  return (dx > threshold || dy > threshold) ? false : true;
	}
}
