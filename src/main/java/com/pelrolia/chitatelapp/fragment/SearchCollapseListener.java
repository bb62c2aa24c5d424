package com.pelrolia.chitatelapp.fragment;

import android.view.MenuItem;

/**
 * Ends the owner's search when the search action view collapses.
 */
class SearchCollapseListener implements MenuItem.OnActionExpandListener {

	final ShelfSearchAdapter owner;

	SearchCollapseListener(ShelfSearchAdapter shelfSearch) {
		owner = shelfSearch;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem arg0) {
		// Expansion is always allowed.
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem arg0) {
		owner.endSearch();
		return true;
	}
}
