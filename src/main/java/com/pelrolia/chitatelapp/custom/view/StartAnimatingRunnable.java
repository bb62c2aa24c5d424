package com.pelrolia.chitatelapp.custom.view;

class StartAnimatingRunnable implements Runnable
{
	final SwipeRefreshLayout refreshLayout;
	
	StartAnimatingRunnable(SwipeRefreshLayout refreshLayout)
	{
		this.refreshLayout = refreshLayout;
	}
	
    /**
     * Marks the layout as refreshing and fades the ripple progress from its current value.
     */
    @Override
    public void run() {
    	this.refreshLayout.refreshing = true;
        // Without a renderer, only the progress animation is skipped; the offset animation below
        // still runs.
        if (this.refreshLayout.rippleRenderer != null) 
        {
            this.refreshLayout.fromProgress = this.refreshLayout.currentProgress;            
            this.refreshLayout.progressAnimation.setDuration(this.refreshLayout.animationDuration);            
            this.refreshLayout.progressAnimation.setAnimationListener(this.refreshLayout.progressAnimationListener);
            // The animation object is reused, so it must be reset before startAnimation for it to
            // restart from the beginning.
            this.refreshLayout.progressAnimation.reset();
            this.refreshLayout.progressAnimation.setInterpolator(this.refreshLayout.interpolator);
            this.refreshLayout.startAnimation(this.refreshLayout.progressAnimation);
        }

        int target = this.refreshLayout.currentTargetOffsetTop + this.refreshLayout.getPaddingTop();
        this.refreshLayout.animateOffsetToStartPosition(target, this.refreshLayout.returnToStartListener);
    }
}
