package com.pelrolia.chitatelapp.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Once the full screen slide-out ends, the bottom bar and both sliders are taken out of the layout.
 */
class MenuHideListener extends AnimatorListenerAdapter {

	final ReaderFragment owner;

	MenuHideListener(ReaderFragment readerFragment) {
		owner = readerFragment;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		owner.bottomBar.setVisibility(View.GONE);
		owner.brightSlider.setVisibility(View.GONE);
		owner.voiceSlider.setVisibility(View.GONE);
	}
}
