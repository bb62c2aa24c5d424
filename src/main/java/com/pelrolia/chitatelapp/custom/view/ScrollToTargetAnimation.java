/*
 * Each frame moves the layout's target from `from` toward originalOffsetTop by interpolatedTime,
 * never letting its top become negative.
 */
package com.pelrolia.chitatelapp.custom.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ScrollToTargetAnimation extends Animation {
    final SwipeRefreshLayout refreshLayout;
    
    ScrollToTargetAnimation(SwipeRefreshLayout refreshLayout)
    {   
    	this.refreshLayout = refreshLayout;
    }
    
    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        int endTarget = 0;

        // When from equals originalOffsetTop the goal stays 0. For example, from 200 with original
        // 0 at time 0.25 gives 150, and a current top of 180 gives an offset of -30.
        if (this.refreshLayout.from != this.refreshLayout.originalOffsetTop)
        {
        	endTarget = this.refreshLayout.from + 
        			(int)((this.refreshLayout.originalOffsetTop - this.refreshLayout.from) * interpolatedTime);
        }
        int targetTop = (endTarget - refreshLayout.target.getTop());
        int currentTop = this.refreshLayout.target.getTop();

        if (targetTop + currentTop < 0)
        	targetTop = 0 - currentTop;
        
        this.refreshLayout.setTargetOffsetTopAndBottom(targetTop);
    }
}
