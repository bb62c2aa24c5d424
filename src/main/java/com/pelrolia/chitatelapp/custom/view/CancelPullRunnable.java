/*
 * Runnable that brings a SwipeRefreshLayout back to rest by setting its fields directly, starting
 * its progress animation when a ripple renderer exists, and then animating the offset with
 * returnToStartListener.
 */
package com.pelrolia.chitatelapp.custom.view;

class CancelPullRunnable implements Runnable
{
	final SwipeRefreshLayout refreshLayout;
	
	CancelPullRunnable(SwipeRefreshLayout refreshLayout)
	{
		this.refreshLayout = refreshLayout;
	}
	
    /**
     * Marks the layout as returning to its start and fades the ripple progress from its current
     * value.
     */
    @Override
    public void run() {
    	this.refreshLayout.returningToStart = true;
        if (this.refreshLayout.rippleRenderer != null) 
        {
            this.refreshLayout.fromProgress = this.refreshLayout.currentProgress;            
            this.refreshLayout.progressAnimation.setDuration(this.refreshLayout.animationDuration);            
            this.refreshLayout.progressAnimation.setAnimationListener(this.refreshLayout.progressAnimationListener);
            // reset() lets this shared Animation instance run again after an earlier run has
            // ended.
            this.refreshLayout.progressAnimation.reset();
            this.refreshLayout.progressAnimation.setInterpolator(this.refreshLayout.interpolator);
            this.refreshLayout.startAnimation(this.refreshLayout.progressAnimation);
        }

        // For example, an offset of 120 with top padding 8 gives a target of 128.
        int target = this.refreshLayout.currentTargetOffsetTop + this.refreshLayout.getPaddingTop();
        this.refreshLayout.animateOffsetToStartPosition(target, this.refreshLayout.returnToStartListener);
    }
}
