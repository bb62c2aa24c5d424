/*
 * After the voices list's first layout, when its height is known, adds two footers and a scroll
 * listener to it. onGlobalLayout unregisters itself, and only on a list with no footers yet does
 * it inflate an info footer and push its info layout down into the space left under the list. It
 * then adds a loading footer below that, looks up the arrow button and installs
 * ArrowScrollListener, which relies on the loadingView and arrowButton set here.
 */
package com.pelrolia.chitatelapp.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelrolia.chitatelapp.R;

class VoicesListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final VoicesFragment voicesFragment;

    VoicesListLayoutListener(VoicesFragment voicesFragment) {
        this.voicesFragment = voicesFragment;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so the listener each start adds runs once and does not pile up.
        this.voicesFragment.getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // The height is read here, after layout, because the list has no measured height before
        // it.
        int height = this.voicesFragment.getListView().getHeight();
        // Each start adds a listener. Adding footers makes the count non-zero, so this setup runs
        // only once.
        if (this.voicesFragment.getListView().getFooterViewsCount() == 0) {
            LayoutInflater inflater = (LayoutInflater) this.voicesFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.voicesFragment.infoFooter = inflater.inflate(R.layout.footer, null);
            int actionBarHeight = this.voicesFragment.getActivity().getActionBar().getHeight();
            int smallAdsLayoutHeight = this.voicesFragment.getResources().getDimensionPixelSize(R.dimen.small_ads_layout_height);
            // Free space is the screen height minus the action bar, the list and 20 px. E.g. 1920
            // - 168 - 1200 - 20 = 532; with an ads height of 150 the top margin becomes 382. When
            // the list fills the screen, freeSpace is small or negative and the margin is left
            // unchanged.
            int freeSpace = ((this.voicesFragment.getResources().getDisplayMetrics().heightPixels - actionBarHeight) - height) - 20;
            if (freeSpace > smallAdsLayoutHeight) {
                View infoLayout = this.voicesFragment.infoFooter.findViewById(R.id.infoLayout);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
                lp.topMargin = freeSpace - smallAdsLayoutHeight;
                infoLayout.setLayoutParams(lp);
            }
            this.voicesFragment.getListView().setFooterDividersEnabled(false);
            // Both footers are non-selectable: infoFooter first, then loadingView below it.
            this.voicesFragment.getListView().addFooterView(this.voicesFragment.infoFooter, null, false);
            this.voicesFragment.loadingView = inflater.inflate(R.layout.footer2, null);
            this.voicesFragment.getListView().addFooterView(this.voicesFragment.loadingView, null, false);
            this.voicesFragment.arrowButton = (ImageButton) this.voicesFragment.rootView.findViewById(R.id.arrowUpDown);
            // The scroll listener is installed last, after loadingView and arrowButton are
            // assigned, because ArrowScrollListener uses both in every onScroll call.
            this.voicesFragment.getListView().setOnScrollListener(new ArrowScrollListener(this));
        }
    }
}
