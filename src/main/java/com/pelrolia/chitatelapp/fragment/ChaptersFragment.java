/*
 * Hosts three tabs for the open book in a ViewPager and ties them to action-bar navigation tabs.
 * Once the activity exists, the action bar is switched to tab mode. One adapter serves as the
 * pager content, the page-change listener and the tab listener.
 */
package com.pelrolia.chitatelapp.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelrolia.chitatelapp.ChitatelApplication;
import com.pelrolia.chitatelapp.R;

public class ChaptersFragment extends Fragment {
    ViewPager pager;
    private ChaptersPagerAdapter pagerAdapter;
    ActionBar actionBar;

    public BookInfoFragment firstTab;
    public NotesFragment secondTab;
    public BookmarksFragment thirdTab;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework routes action-bar item taps, including home, to
        // onOptionsItemSelected below.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((ChitatelApplication)getActivity().getApplication()).sendScreen(getClass().getName());
        rootView = inflater.inflate(R.layout.fragment_chapters, container, false);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as the back key; any other item is also reported handled, because the method
        // always returns true.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        actionBar = getActivity().getActionBar();
        //Enable home button
        actionBar.setDisplayHomeAsUpEnabled(true);
        //Hide icon
        actionBar.setLogo(android.R.color.transparent);
        actionBar.setTitle("Title");

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        pagerAdapter = new ChaptersPagerAdapter(this, getFragmentManager());

        pager = (ViewPager)rootView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // The same adapter receives page changes here and tab selections in the loop below.
        pager.setOnPageChangeListener(pagerAdapter);

        String[] tabNames = getResources().getStringArray(R.array.chapters_tabs_names);
        // Exactly three tabs are added, so the string array must hold at least three names; a
        // shorter array throws an index exception.
        for (int i = 0; i < 3; i++) {
            actionBar.addTab(actionBar.newTab().setText(tabNames[i]).setTabListener(pagerAdapter));
        }
    }
}
