/*
 * Lets a BaseFragment register itself as the listener and reach the hosting Activity.
 */
package com.pelrolia.chitatelapp.controls;

import android.app.Activity;

import com.pelrolia.chitatelapp.actionbar.BaseFragment;

public interface ActivityHost {
    void setListener(BaseFragment listener);
    Activity getHostActivity();
}
