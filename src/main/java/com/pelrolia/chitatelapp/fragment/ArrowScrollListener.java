package com.pelrolia.chitatelapp.fragment;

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
        // The counts include the footers. E.g. first 10, 5 visible and 15 total means the end is
        // reached.
        boolean loadMore = firstVisible + visibleCount >= totalCount;
        if (loadMore) {
            this.listLayoutListener.voicesFragment.loadingView.setVisibility(0);
            this.listLayoutListener.voicesFragment.playButton.setImageDrawable(this.listLayoutListener.voicesFragment.getActivity().getResources().getDrawable(R.drawable.arrow_up));
            return;
        }
        // 4 is View.INVISIBLE, so the loading footer keeps its space and the list height does not
        // change.
        this.listLayoutListener.voicesFragment.loadingView.setVisibility(4);
        this.listLayoutListener.voicesFragment.playButton.setImageDrawable(this.listLayoutListener.voicesFragment.getActivity().getResources().getDrawable(R.drawable.arrow_down));
    }
}
