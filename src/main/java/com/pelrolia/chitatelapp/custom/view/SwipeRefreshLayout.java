/*
 * Lays out a single child, pushed down by the top padding plus currentTargetOffsetTop, and draws a
 * RippleRenderer strip across the top. Touches reach onTouchEvent through onInterceptTouchEvent
 * only while the child cannot scroll further up. A downward move past the touch slop drags the
 * child and grows the ripple progress, and a move past distanceToTriggerSync starts the refresh
 * and calls the listener. Each drag step reposts the cancel runnable, so a 300 ms pause springs
 * the child back. The helper runnables, animations and listeners all work on the package-visible
 * fields.
 */
package com.pelrolia.chitatelapp.custom.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Pull-to-refresh container of one child. Pulling the child down from its top past the trigger
 * distance starts the ripple and calls the listener; a shorter pull springs back.
 */
public class SwipeRefreshLayout extends ViewGroup {
	/**
	 * Idle time in milliseconds after the last drag move before the pull is cancelled.
	 */
	private static final long RETURN_TO_ORIGINAL_POSITION_TIMEOUT = 300;
	/**
	 * Given in dp and multiplied by display density, as is the trigger distance below.
	 */
	private static final float PROGRESS_BAR_HEIGHT = 4;
	private static final float MAX_SWIPE_DISTANCE_FACTOR = .6f;
	private static final int REFRESH_TRIGGER_DISTANCE = 120;

	RippleRenderer rippleRenderer;
	View target;
	int originalOffsetTop;
	private OnUpdateListener listener;
	private MotionEvent downEvent;
	/**
	 * Start offset read by ScrollToTargetAnimation, set in animateOffsetToStartPosition.
	 */
	int from;
	// Set while the child returns to its start, so the gesture is ignored until the next DOWN.
	boolean returningToStart;
	private boolean spinnerShown;
	private int touchSlop;
	/**
	 * -1 means not yet computed; ensureTarget fills it in once the parent has a height.
	 */
	private float distanceToTriggerSync = -1;
	private float prevY;
	int animationDuration;
	float fromProgress;
	/**
	 * Ripple progress of the current drag; CancelPullRunnable copies it into fromProgress for the
	 * shrink.
	 */
	float currentProgress;
	private int progressBarHeight;
	/**
	 * onLayout adds this back, so a relayout keeps the child where it was dragged.
	 */
	int currentTargetOffsetTop;
	final Interpolator interpolator = new DecelerateInterpolator(2f);
	private final Interpolator accelerateInterpolator = new AccelerateInterpolator(1.5f);
	private final Animation scrollToTargetAnimation = new ScrollToTargetAnimation(this);
	final Animation progressAnimation = new ShrinkProgressAnimation(this);
	final Animation.AnimationListener returnToStartListener = new ResetOffsetListener(this);
	final Animation.AnimationListener progressAnimationListener = new ResetProgressListener(this);
	private final Runnable returnToStartPosition = new ReturnToStartRunnable(this);
	private final Runnable cancel = new CancelPullRunnable(this);

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
		setWillNotDraw(false);
		rippleRenderer = new RippleRenderer(this);
		progressBarHeight = (int) (getResources().getDisplayMetrics().density * PROGRESS_BAR_HEIGHT);
	}

	void animateOffsetToStartPosition(int from, Animation.AnimationListener listener) {
		this.from = from;
		// The animation object is reused, so it is reset before it can start again; it runs on the
		// child, not on this layout.
		scrollToTargetAnimation.reset();
		scrollToTargetAnimation.setDuration(animationDuration);
		scrollToTargetAnimation.setAnimationListener(listener);
		scrollToTargetAnimation.setInterpolator(interpolator);
		target.startAnimation(scrollToTargetAnimation);
	}

	public void setOnRefreshListener(OnUpdateListener listener) {
		this.listener = listener;
	}

	private void setTriggerPercentage(float percent) {
		currentProgress = percent;
		// A zero percent changes only currentProgress and leaves the renderer as it is.
		if (percent != 0f)
			rippleRenderer.setProgress(percent);
	}

	public void setRefreshing(boolean refreshing) {
		// Only a change of state starts or stops the ripple; a repeated call with the same value
		// does nothing at all.
		if (spinnerShown != refreshing) {
			ensureTarget();
			currentProgress = 0;
			spinnerShown = refreshing;
			if (spinnerShown)
				rippleRenderer.start();
			else
				rippleRenderer.stop();
		}
	}

	public void setColorSchemeResources(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		Resources res = getResources();
		rippleRenderer.setColors(res.getColor(colorRes1), res.getColor(colorRes2), res.getColor(colorRes3),
				res.getColor(colorRes4));
	}

	private void ensureTarget() {
		if (target == null) {
			// The first child becomes the target once; the layout needs a child, or target.getTop
			// fails.
			target = getChildAt(0);
			originalOffsetTop = target.getTop() + getPaddingTop();
		}
		// Computed once the parent has a height. For example, a 1000 px parent at density 2 gives
		// min(600, 240) = 240 px.
		if (distanceToTriggerSync == -1 && getParent() != null && ((View) getParent()).getHeight() > 0) {
			distanceToTriggerSync = (int) Math.min(((View) getParent()).getHeight() * MAX_SWIPE_DISTANCE_FACTOR,
					REFRESH_TRIGGER_DISTANCE * getResources().getDisplayMetrics().density);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		rippleRenderer.draw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The strip spans the full width; for example, 4 dp at density 3 is 12 px tall.
		rippleRenderer.setBounds(0, 0, getMeasuredWidth(), progressBarHeight);
		if (getChildCount() == 0)
			return;
		int childTop = currentTargetOffsetTop + getPaddingTop();
		getChildAt(0).layout(getPaddingLeft(), childTop, getMeasuredWidth() - getPaddingRight(),
				childTop + getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() > 0) {
			// The child gets exactly the padded area, so while dragged it extends below the bottom
			// rather than shrinking.
			getChildAt(0).measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ensureTarget();
		boolean handled = false;
		// A new DOWN clears the flag, so a fresh gesture is tracked even if the spring-back
		// animation is still running.
		if (returningToStart && ev.getAction() == MotionEvent.ACTION_DOWN)
			returningToStart = false;
		// Forwards events only when enabled and the child is at its top; a true result takes the
		// gesture from the child.
		if (isEnabled() && !returningToStart && !target.canScrollVertically(-1))
			handled = onTouchEvent(ev);
		return handled || super.onInterceptTouchEvent(ev);
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallow) {
		// The pull must be seen even while the child scrolls.
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				currentProgress = 0;
				// A copy is kept because the framework recycles the event it passes; the copy is
				// recycled on UP or CANCEL.
				downEvent = MotionEvent.obtain(event);
				prevY = downEvent.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (downEvent != null && !returningToStart) {
					float eventY = event.getY();
					float yDiff = eventY - downEvent.getY();
					// Only downward travel from the DOWN point counts; a move up or within the
					// slop leaves handled false.
					if (yDiff > touchSlop) {
						// startRefresh sets returningToStart through the runnable, so later moves
						// of the same gesture are ignored and the refresh fires only once.
						if (yDiff > distanceToTriggerSync) {
							startRefresh();
						} else {
							// For example, distance 240 and yDiff 120 give a ratio of 0.5, which
							// AccelerateInterpolator(1.5) turns into 0.5^3 = 0.125.
							setTriggerPercentage(accelerateInterpolator.getInterpolation(yDiff / distanceToTriggerSync));
							// While the finger moves up, the slop is taken off the offset.
							updateContentOffsetTop((int) (prevY > eventY ? yDiff - touchSlop : yDiff));
							// Moving up with the child near its start drops the pending cancel;
							// any other move re-arms the 300 ms cancel.
							if (prevY > eventY && target.getTop() < touchSlop)
								removeCallbacks(cancel);
							else
								updatePositionTimeout();
							prevY = eventY;
						}
						handled = true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (downEvent != null) {
					downEvent.recycle();
					downEvent = null;
				}
				break;
		}
		return handled;
	}

	private void startRefresh() {
		// The pending cancel is removed first, so it cannot shrink the ripple after refreshing
		// starts; the child then animates back while the ripple runs.
		removeCallbacks(cancel);
		returnToStartPosition.run();
		setRefreshing(true);
		// A listener has to be set before any pull can reach the trigger distance.
		listener.onUpdate();
	}

	private void updateContentOffsetTop(int targetTop) {
		// With a distance of 240, 300 becomes 240 and -5 becomes 0; the child is then moved by the
		// difference from its current top.
		if (targetTop > distanceToTriggerSync)
			targetTop = (int) distanceToTriggerSync;
		else if (targetTop < 0)
			targetTop = 0;
		setTargetOffsetTopAndBottom(targetTop - target.getTop());
	}

	void setTargetOffsetTopAndBottom(int offset) {
		target.offsetTopAndBottom(offset);
		// Stored so that onLayout keeps the dragged offset.
		currentTargetOffsetTop = target.getTop();
	}

	private void updatePositionTimeout() {
		removeCallbacks(cancel);
		// Each call pushes the cancel 300 ms later, so it runs only after moves pause for that
		// long.
		postDelayed(cancel, RETURN_TO_ORIGINAL_POSITION_TIMEOUT);
	}
}
