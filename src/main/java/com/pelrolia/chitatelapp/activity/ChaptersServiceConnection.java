package com.pelrolia.chitatelapp.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelrolia.chitatelapp.services.LocalBinder;

class ChaptersServiceConnection implements ServiceConnection {

	final ChaptersActivity chaptersActivity;

	ChaptersServiceConnection(final ChaptersActivity chaptersActivity) {
		this.chaptersActivity = chaptersActivity;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		// cast the IBinder and get the service instance
		LocalBinder binder = (LocalBinder) service;
		chaptersActivity.service = binder.getService();
		chaptersActivity.bound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		chaptersActivity.bound = false;

	}

}
