// Stand-in for the analytics tracker: records the current screen and logs each hit locally.
package com.google.android.gms.b;

import android.util.Log;

import java.util.Map;

public class m {

	private final int configResId;
	private String screenName;

	m(int configResId) {
		this.configResId = configResId;
	}

	/** Sets the screen name that the following hits belong to. */
	public void a(String screenName) {
		this.screenName = screenName;
	}

	/** Sends a hit: here, logs it. */
	public void a(Map<String, String> hit) {
		Log.i("Analytics", "tracker " + configResId + " screen " + screenName + ": " + hit);
	}
}
