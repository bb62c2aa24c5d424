/*
 * Moves the ripple progress linearly from the layout's fromProgress to zero and pushes each
 * frame's value into the ripple renderer; CancelPullRunnable starts it.
 */
package com.pelrolia.chitatelapp.custom.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the ripple progress from fromProgress down to 0. For example, 0.8 at half time gives
 * 0.4.
 */
class ShrinkProgressAnimation extends Animation {
    final SwipeRefreshLayout refreshLayout;    
    
    ShrinkProgressAnimation(SwipeRefreshLayout refreshLayout)
    {    	
    	this.refreshLayout = refreshLayout;

        
    }
    
    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        float targetProgress = 0;
        // fromProgress is read on every frame, so it has to be set before the animation starts and
        // must stay unchanged while it runs.
        float startProgress = this.refreshLayout.fromProgress;
        
        float progress = startProgress + interpolatedTime * (targetProgress - startProgress);
        
        this.refreshLayout.rippleRenderer.setProgress(progress);        
    }
}
