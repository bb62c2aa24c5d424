package com.pelrolia.chitatelapp.controls;

import android.app.Activity;

import com.pelrolia.chitatelapp.listeners.HostListener;

public interface ActivityHost {
    void setListener(HostListener listener);
    Activity getActivity2();
}
