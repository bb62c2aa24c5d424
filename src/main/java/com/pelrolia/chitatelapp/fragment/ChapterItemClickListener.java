package com.pelrolia.chitatelapp.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelrolia.chitatelapp.services.BookProcessorService;
import com.zalratec.book.Chapter;

class ChapterItemClickListener implements AdapterView.OnItemClickListener {

	final BookmarksFragment owner;

	ChapterItemClickListener(
			BookmarksFragment fragment) {
		owner = fragment;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Chapter[] chapters = BookProcessorService.bookContent.getChapters();
		int i = 0;
		// Finds the bookmark's chapter by id; with no match, i ends at chapters.length.
		for (; i < chapters.length; i++) {
			if (chapters[i].id.equals(owner.bookmarks[position].chapterId)) {
				break;
			}
		}
		float fraction = 0,
				chapterLength = 0,
				chapterProgress = 0;
		if (i == chapters.length) {
			i = -1;
		} else {
			// getProgress()[i] is read as the end of chapter i and [i - 1] as its start, so the
			// first chapter starts at 0.
			if (i == 0) {
				fraction = 0;
			} else {
				fraction = BookProcessorService.bookContent.getProgress()[i - 1];
			}
			// position inside the chapter scaled to the whole book
			chapterLength = BookProcessorService.bookContent.getProgress()[i] - fraction;
			chapterProgress = owner.bookmarks[position].chapterProgress;
			// With offsets [0.2, 0.5] and chapter 1 at progress 0.5, the result is 0.2 + 0.5 × 0.3
			// = 0.35.
			fraction += chapterProgress * chapterLength;
		}
		if (i != -1) {
			owner.host.seekToFraction(fraction);
		}
		// Finishes the activity whether or not a seek happened.
		owner.getActivity().finish();
	}
}
