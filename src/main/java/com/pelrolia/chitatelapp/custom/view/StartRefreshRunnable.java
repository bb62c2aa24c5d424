package com.pelrolia.chitatelapp.custom.view;

class StartRefreshRunnable implements Runnable
{
	final SwipeRefreshLayout refreshLayout;
	
	StartRefreshRunnable(SwipeRefreshLayout refreshLayout)
	{
		this.refreshLayout = refreshLayout;
	}
	
	@Override
    public void run() {
		// Refreshing is set before the offset animation starts. The target is the current offset
		// plus the top padding.
		this.refreshLayout.refreshing = true;
        int target = this.refreshLayout.currentTargetOffsetTop + this.refreshLayout.getPaddingTop();
        this.refreshLayout.animateOffsetToStartPosition(target, this.refreshLayout.returnToStartListener);
    }
}
