/*
 * Sets the app's default font when the process starts and hands out Google Analytics trackers,
 * creating each one lazily and caching it under its TrackerId key. sendScreen and sendEvent both
 * go through getTracker with APP_TRACKER. The first send therefore builds the tracker from the
 * app_tracker XML config, and later sends reuse the same instance.
 */
package com.pelrolia.chitatelapp;

import android.app.Application;

import app.typeface.FontConfig;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class ChitatelApplication extends Application {
	
	/**
	 * Plain HashMap with no locking of its own; it relies on getTracker being synchronized.
	 */
	HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();
	
	@Override
    public void onCreate() {
		super.onCreate();
		FontConfig.initialize("fonts/roboto_regular.otf", R.attr.fontPath);
	}

	
	/**
	 * Synchronized so that two threads missing the same key cannot both create and store a
	 * tracker; every key is built from the same XML config.
	 */
	public synchronized Tracker getTracker(TrackerId trackerId) {
	    if (!trackers.containsKey(trackerId)) {
	
	      Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
	      trackers.put(trackerId, tracker);

	    }
	    return trackers.get(trackerId);
	  }
	
	
	public void sendScreen(String screenName) {
		Tracker tracker = getTracker(TrackerId.APP_TRACKER);
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void sendEvent(String category, String action, String label) {
		Tracker tracker = getTracker(TrackerId.APP_TRACKER);
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}
	

}
