/*
 * Swaps the voices list's arrow between up and down as the list scrolls, and shows the loading
 * footer once the end of the list is on screen. It reaches the list's views through the
 * VoicesListLayoutListener that created it, so loadingView and arrowButton must be set before it
 * is installed as the scroll listener.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.pelrolia.chitatelapp.R;

class ArrowScrollListener implements AbsListView.OnScrollListener {
    final VoicesListLayoutListener listLayoutListener;

    ArrowScrollListener(VoicesListLayoutListener listLayoutListener) {
        this.listLayoutListener = listLayoutListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // The end counts as reached when the last row is on screen, e.g. first 10 + visible 5 >=
        // total 15; an empty list gives 0 + 0 >= 0 and also counts as the end.
        boolean loadMore = firstVisible + visibleCount >= totalCount;
        if (loadMore) {
            this.listLayoutListener.voicesFragment.loadingView.setVisibility(View.VISIBLE);
            this.listLayoutListener.voicesFragment.arrowButton.setImageDrawable(this.listLayoutListener.voicesFragment.getActivity().getResources().getDrawable(R.drawable.arrow_up));
            return;
        }
        // INVISIBLE rather than GONE, so the loading footer keeps its space and the list height does not
        // change.
        this.listLayoutListener.voicesFragment.loadingView.setVisibility(View.INVISIBLE);
        this.listLayoutListener.voicesFragment.arrowButton.setImageDrawable(this.listLayoutListener.voicesFragment.getActivity().getResources().getDrawable(R.drawable.arrow_down));
    }
}
