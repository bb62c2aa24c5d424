/*
 * Supplies three tab pages to a ViewPager and keeps them in step with the action bar tabs.
 * Selecting a page selects the matching navigation item, and selecting a tab scrolls the pager
 * there with animation. Each page fragment is created on first request and cached in the owner's
 * firstTab, secondTab or thirdTab field, so later calls return the same instance.
 */
package com.pelrolia.chitatelapp.fragment;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;

public class ChaptersPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

	final ChaptersFragment owner;

	public ChaptersPagerAdapter(ChaptersFragment chaptersFragment, FragmentManager fm) {
		super(fm);
		owner = chaptersFragment;
	}

	@Override
	public Fragment getItem(int i) {
		// Any position other than 0, 1 or 2 matches no case and returns null.
		Fragment fragment = null;
		switch (i) {
        case 0:
        	if (owner.firstTab == null) {
        		owner.firstTab = new BookInfoFragment();
        	}
        	fragment = owner.firstTab;
            break;
        case 1:
        	if (owner.secondTab == null) {
        		owner.secondTab = new NotesFragment();
        	}
        	fragment = owner.secondTab;
            break;
        case 2:
        	if (owner.thirdTab == null) {
        		owner.thirdTab = new BookmarksFragment();
        	}
        	fragment = owner.thirdTab; 
    } return fragment;
	}

	@Override
	public int getCount() {
		// This count must match the cases handled in getItem.
		return 3;
	}

	@Override
	public void onPageSelected(int position) {
		owner.actionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		Log.d("tag", "onPageScrolled");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.d("tag", "onPageScrollStateChanged");
	}

	@Override
	public void onTabUnselected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
		  // Tab positions are used directly as page indexes, so the tab order must match the order
		  // of the getItem cases.
		  owner.pager.setCurrentItem(tab.getPosition(), true);
	        
	}
}
