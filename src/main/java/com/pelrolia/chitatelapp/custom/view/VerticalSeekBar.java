/*
 * Turns the platform SeekBar upright. It swaps width and height when measuring and sizing, rotates
 * the canvas by -90 degrees before drawing, and maps touch Y to progress so the top is max and the
 * bottom is zero. setProgress reruns onSizeChanged so the base class recomputes the thumb position
 * for the rotated track.
 */
package com.pelrolia.chitatelapp.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onSizeChanged(int w, int h,
			int oldw, int oldh) {
		// Passing swapped sizes makes the base class lay its track out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The base measures with swapped specs, and the result is swapped back so the view is tall
		// rather than wide.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	protected void onDraw(Canvas canvas) {
		canvas.rotate(-90.0F);
		// After the rotation the content lies above the view, and translating by -height brings it
		// back into the visible area.
		canvas.translate(-getHeight(), 0.0F);
		super.onDraw(canvas);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		// A cancel leaves progress unchanged.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			// Progress is inverted from touch Y; for example, max 100, height 400 and y 100 give
			// 100 - 25 = 75, and values past either end are clamped by setProgress.
			int progress = getMax()
					- (int) (getMax() * event
							.getY() / getHeight());

			setProgress(progress);
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		case MotionEvent.ACTION_CANCEL:
		default:
			break;
		}
		// Every touch is consumed while the bar is enabled.
		return true;
	}
}
