package com.pelrolia.chitatelapp.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin bar on a book tile: the read part of the book, 0..1, drawn from the left.
 */
public class ReadingProgressView extends View {
	private float progress;
	private final Paint paint = new Paint();

	public ReadingProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#1565C0"));
	}

	public void setReadingPercentProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public float getReadingPercentProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
	}
}
