package com.pelrolia.chitatelapp.fragment;

import android.view.MenuItem;

/**
 * Shows the owner's normal results when the search action view collapses.
 */
class SearchCollapseListener implements MenuItem.OnActionExpandListener {

	final ShelfSearchAdapter owner;

	SearchCollapseListener(ShelfSearchAdapter animationAdapterV2) {
		owner = animationAdapterV2;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem arg0) {
		// Expansion is always allowed.
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem arg0) {
		owner.showResults();
		return true;
	}
}
