package com.pelrolia.chitatelapp.custom.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the ripple progress from fromProgress down to 0. For example, 0.8 at half time gives
 * 0.4.
 */
class ProgressAlphaAnimation extends Animation {
    final SwipeRefreshLayout refreshLayout;    
    
    ProgressAlphaAnimation(SwipeRefreshLayout refreshLayout)
    {    	
    	this.refreshLayout = refreshLayout;

        
    }
    
    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        float targetAlpha = 0;
        float currentAlpha = this.refreshLayout.fromProgress;
        
        float endAlpha = currentAlpha + interpolatedTime * (targetAlpha - currentAlpha);
        
        this.refreshLayout.rippleRenderer.setProgress(endAlpha);        
    }
}
