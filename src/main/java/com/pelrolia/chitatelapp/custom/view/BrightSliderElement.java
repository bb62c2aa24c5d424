/*
 * Wraps one VerticalSeekBar that fills the frame and passes progress and the listener through to
 * it. The one-argument constructor reads no attributes, so the bar keeps SeekBar's own starting
 * progress.
 */
package com.pelrolia.chitatelapp.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.pelrolia.chitatelapp.R;

/**
 * Left twin of VoiceSliderElement: a vertical brightness slider (0-100) whose start progress is
 * the startProgress attribute of the BrightSliderElement styleable, 33 when absent.
 */
public class BrightSliderElement extends FrameLayout {
	private SeekBar seekBar;

	public BrightSliderElement(Context context) {
		super(context);
		initViews();
	}
	public BrightSliderElement(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public BrightSliderElement(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrightSliderElement, 0, 0);
		// Read as a float and truncated, so 45.7 becomes 45; setProgress clamps values outside
		// 0..max.
		setProgress((int) a.getFloat(R.styleable.BrightSliderElement_startProgress, 33));
		// The TypedArray must be recycled once the value has been read.
		a.recycle();
	}

	private void initViews() {
		seekBar = new VerticalSeekBar(getContext());
		addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		seekBar.setOnSeekBarChangeListener(listener);
	}
}
