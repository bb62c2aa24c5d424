package com.pelrolia.chitatelapp.activity;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrolia.chitatelapp.R;

class PageChangeListener implements ViewPager.OnPageChangeListener {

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
	public void onPageSelected(final int position) {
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
	public void onPageScrolled(final int position, final float positionOffset,
			final int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
	}
}
