// Stand-in for the analytics library's entry point (obfuscated name as the app calls it).
// It makes local trackers that only write each hit to the Android log; nothing is sent anywhere.
package com.google.android.gms.b;

import android.content.Context;

public class c_2 {

	private static c_2 instance;

	public static synchronized c_2 a(Context context) {
		if (instance == null) instance = new c_2();
		return instance;
	}

	/** Makes a tracker from the tracker configuration resource. */
	public m a(int configResId) {
		return new m(configResId);
	}
}
