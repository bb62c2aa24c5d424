/*
 * Animation listener that zeroes the layout's currentTargetOffsetTop when the animation ends; its
 * other callbacks come from SwipeAnimationListener.
 */
package com.pelrolia.chitatelapp.custom.view;

import android.view.animation.Animation;

class ResetOffsetListener extends SwipeAnimationListener {
	final SwipeRefreshLayout refreshLayout;
	
    ResetOffsetListener(SwipeRefreshLayout refreshLayout)
    {
    	super(refreshLayout);
    	
    	this.refreshLayout = refreshLayout;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        this.refreshLayout.currentTargetOffsetTop = 0;
    }
}
