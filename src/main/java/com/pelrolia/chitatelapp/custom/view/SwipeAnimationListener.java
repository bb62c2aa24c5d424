package com.pelrolia.chitatelapp.custom.view;

import android.view.animation.Animation;

/**
 * Animation listener of SwipeRefreshLayout that does nothing; subclasses override what they need.
 */
class SwipeAnimationListener implements Animation.AnimationListener {

	SwipeAnimationListener(SwipeRefreshLayout refreshLayout) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
