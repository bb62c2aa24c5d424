package com.pelrolia.chitatelapp;

import android.app.Application;

import app.typeface.FontConfig;

import com.google.android.gms.b.c_2;
import com.google.android.gms.b.g;
import com.google.android.gms.b.h;
import com.google.android.gms.b.m;

import java.util.HashMap;

public class ChitatelApplication extends Application {
	
	HashMap<TrackerId, m> trackers = new HashMap<TrackerId, m>();
	
	@Override
    public void onCreate() {
		super.onCreate();
		FontConfig.initialize("fonts/roboto_regular.otf", R.attr.fontPath);
	}

	
	public synchronized m getTracker(TrackerId trackerId) {
	    if (!trackers.containsKey(trackerId)) {
	
	      m tracker = c_2.a(this).a(R.xml.app_tracker);
	      trackers.put(trackerId, tracker);

	    }
	    return trackers.get(trackerId);
	  }
	
	
	public void sendScreen(String screenName) {
		m tracker = getTracker(TrackerId.APP_TRACKER);
		tracker.a(screenName);
		tracker.a(new g().a());
	}

	public void sendEvent(String category, String action, String label) {
		m tracker = getTracker(TrackerId.APP_TRACKER);
		tracker.a(new h().a(category).b(action).c(label).a());
	}
	

}
