/*
 * When its animation ends, sets the layout's currentProgress to 0; the remaining callbacks are
 * inherited from SwipeAnimationListener.
 */
package com.pelrolia.chitatelapp.custom.view;

import android.view.animation.Animation;

class ResetProgressListener  extends SwipeAnimationListener {
    final SwipeRefreshLayout refreshLayout;
	
	ResetProgressListener(SwipeRefreshLayout refreshLayout)
	{
		super(refreshLayout);
		this.refreshLayout = refreshLayout;
	}


    @Override
    public void onAnimationEnd(Animation animation) {
        this.refreshLayout.currentProgress = 0;
    }
}
