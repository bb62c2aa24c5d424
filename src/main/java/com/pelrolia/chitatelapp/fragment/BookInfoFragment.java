package com.pelrolia.chitatelapp.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.controls.ReaderControls;
import com.pelrolia.chitatelapp.services.BookProcessorService;

/**
 * Chapters of the book open in the book service; a tap moves the reader to the chapter start and
 * closes the screen.
 */
public class BookInfoFragment extends ListFragment {
	// Chapter end fractions of the book, index for index with the listed chapters.
	float[] chapterEnds;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		chapterEnds = BookProcessorService.bookContent.getProgress();
		setListAdapter(new ChapterListAdapter(this, getActivity(), R.layout.chapter_item_layout,
				BookProcessorService.bookContent.getChapters()));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A chapter starts where the one before it ends.
		((ReaderControls) getActivity()).seekToFraction(position > 0 ? chapterEnds[position - 1] : 0);
		getActivity().finish();
	}
}
