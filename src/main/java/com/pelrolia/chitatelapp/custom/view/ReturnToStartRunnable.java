package com.pelrolia.chitatelapp.custom.view;

class ReturnToStartRunnable implements Runnable
{
	final SwipeRefreshLayout refreshLayout;
	
	ReturnToStartRunnable(SwipeRefreshLayout refreshLayout)
	{
		this.refreshLayout = refreshLayout;
	}
	
	@Override
    public void run() {
		// returningToStart is set before the offset animation starts. The target is the current
		// offset plus the top padding.
		this.refreshLayout.returningToStart = true;
        int target = this.refreshLayout.currentTargetOffsetTop + this.refreshLayout.getPaddingTop();
        this.refreshLayout.animateOffsetToStartPosition(target, this.refreshLayout.returnToStartListener);
    }
}
