package com.pelrolia.chitatelapp.activity;

import android.os.AsyncTask;

class BackgroundTask extends AsyncTask<Void, Void, Void> {

	final MainActivity activity;

	BackgroundTask(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... args) {
		try {
			activity.addTestBooks();
		} catch (Exception e) {
		}
		return null;
	}

}
