package com.pelrolia.chitatelapp.custom.view;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * Text view whose size TextSizeChecker tests; holds the paint, bounds and spacing it reads.
 */
public class AutoResizeTextView extends TextView {
	TextPaint paint;
	RectF textRect = new RectF();
	int widthLimit;
	float spacingMult = 1.0F;
	float spacingAdd = 0.0F;

	public AutoResizeTextView(Context context) {
		super(context);
		paint = new TextPaint(getPaint());
	}
}
