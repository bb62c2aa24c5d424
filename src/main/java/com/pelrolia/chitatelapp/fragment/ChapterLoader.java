package com.pelrolia.chitatelapp.fragment;

/**
 * Started on a worker thread by loadCurrentChapter; hands the chapter loading to the UI thread
 * while the activity is there.
 */
class ChapterLoader implements Runnable {

	final ReaderFragment owner;

	ChapterLoader(ReaderFragment readerFragment) {
		owner = readerFragment;
	}

	@Override
	public void run() {
		if (owner.getActivity() != null) {
			owner.getActivity().runOnUiThread(new ChapterLoaderRunnable(this));
		}
	}
}
