package com.pelrolia.chitatelapp.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrolia.chitatelapp.R;

class CoverLayoutRunnable implements Runnable {

	final MainActivity activity;
	private final ImageView coverView;

	CoverLayoutRunnable(final MainActivity activity,
			final ImageView cover) {
		this.activity = activity;
		this.coverView = cover;
	}

	@Override
	public void run() {
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		int width = activity.getResources().getDisplayMetrics().widthPixels;

		int mHeight = (int) (width * (16f / 9f));
		int mWidth = width;
		if (mHeight < height) {
			mHeight = height;
			mWidth = (int) (height * (9f / 16f));
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverView
				.getLayoutParams();
		int margH = 0;
		int margW = 0;

		if (mHeight > height)
			margH += (height - mHeight);

		if (mWidth > width)
			margW += (width - mWidth) / 2;

		params.height = mHeight;
		params.width = mWidth;

		params.setMargins(margW, margH, 0, 0);

		coverView.setLayoutParams(params);
		coverView.setImageResource(R.drawable.ain);
	}

}
