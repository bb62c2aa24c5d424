/*
 * Loads the current chapter text from BookProcessorService into the reader view, paginates it, and
 * logs how long both steps took. Does nothing when the owner has no voicePlayerHost.
 */
package com.pelrolia.chitatelapp.fragment;

import android.util.Log;

import com.pelrolia.chitatelapp.services.BookProcessorService;

class ChapterLoaderRunnable implements Runnable {

	final ChapterLoader loader;

	ChapterLoaderRunnable(ChapterLoader chapterLoader) {
		loader = chapterLoader;
	}

	@Override
	public void run() {
		// The early return leaves textReady and the reader UI untouched.
		if (loader.owner.voicePlayerHost == null) {
			return;
		}
		// textReady is false while the text is set and paginated, then true again; updateReaderUi runs
		// at both points.
		loader.owner.textReady=false;
		loader.owner.updateReaderUi();

		// The logged time covers setText and paginateText together.
		long startTime = System.currentTimeMillis();
		Log.d("METHOD_LENGTH", "ReaderFragment.loadCurrentChapter start:" + String.valueOf(startTime));
		
		loader.owner.readerText.setText(BookProcessorService.currentText);
		
		loader.owner.paginateText();
		Log.d("METHOD_LENGTH", "ReaderFragment.loadCurrentChapter time:" + String.valueOf(System.currentTimeMillis() - startTime));

		loader.owner.textReady=true;
		loader.owner.updateReaderUi();
	}
}
