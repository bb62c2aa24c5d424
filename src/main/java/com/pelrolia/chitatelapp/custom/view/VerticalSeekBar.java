package com.pelrolia.chitatelapp.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	public VerticalSeekBar(Context paramContext) {
		super(paramContext);
	}

	public VerticalSeekBar(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	public VerticalSeekBar(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	protected void onSizeChanged(int paramInt1, int paramInt2,
			int paramInt3, int paramInt4) {
		// Width and height are passed swapped so the base SeekBar lays its track out along this
		// view's height.
		super.onSizeChanged(paramInt2, paramInt1, paramInt4, paramInt3);
	}

	public synchronized void setProgress(int paramInt) {
		super.setProgress(paramInt);
		// Re-running the size pass with the current size makes the base class place the thumb for
		// the new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	protected synchronized void onMeasure(int paramInt1,
			int paramInt2) {
		super.onMeasure(paramInt2, paramInt1);
		// Measures with swapped specs, then swaps the result back so the view reports itself tall
		// and narrow.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	protected void onDraw(Canvas paramCanvas) {
		paramCanvas.rotate(-90.0F);
		// After the -90 degree rotation, shifting by -height brings the horizontal drawing back
		// into the view.
		paramCanvas.translate(-getHeight(), 0.0F);
		super.onDraw(paramCanvas);
	}

	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		if (!isEnabled())
			return false;
		switch (paramMotionEvent.getAction()) {
		// A cancel leaves progress unchanged.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			// The top of the view maps to max and the bottom to 0. With max 100, height 200 and y
			// 50, progress is 100 - 25 = 75.
			int i = getMax()
					- (int) (getMax() * paramMotionEvent
							.getY() / getHeight());

			setProgress(i);
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		case MotionEvent.ACTION_CANCEL:
		default:
			break;
		}
		return true;
	}
}
