package com.pelrolia.chitatelapp.activity;

import android.support.v4.view.bn;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrolia.chitatelapp.R;

class PageChangeListener implements bn {

	final MainActivity activity;
	private final Button nextButton;
	private final ImageView pageIndicator;

	PageChangeListener(final MainActivity activity,
			final Button nextButton, final ImageView pageIndicator) {
		this.activity = activity;
		this.nextButton = nextButton;
		this.pageIndicator = pageIndicator;
	}

	@Override
	public void a_(final int position) {
		nextButton.setVisibility(Button.INVISIBLE);
		pageIndicator.setVisibility(ImageView.VISIBLE);
		if (position == 0)
			pageIndicator.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.current_page1));
		if (position == 1)
			pageIndicator.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.current_page2));
		if (position == 2) {
			nextButton.setVisibility(Button.VISIBLE);
			pageIndicator.setVisibility(ImageView.GONE);
			pageIndicator.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.current_page2));
		}
	}

	@Override
	public void a(final int position, final float positionOffset,
			final int positionOffsetPixels) {
	}

	@Override
	public void c(final int state) {
	}
}
