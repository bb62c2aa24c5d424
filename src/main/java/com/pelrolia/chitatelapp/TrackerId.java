package com.pelrolia.chitatelapp;

// Keys under which ChitatelApplication caches its trackers.
public enum TrackerId {
  APP_TRACKER};
