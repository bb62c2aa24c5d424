/*
 * Wires the reader activity to its processing service once bound: stores the service, marks it
 * bound, and registers readerFragment as the service's callback.
 */
package com.pelrolia.chitatelapp.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelrolia.chitatelapp.services.LocalBinder;

class ReaderServiceConnection implements ServiceConnection
{
    final ReaderActivity activity;

    ReaderServiceConnection(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        LocalBinder binder = (LocalBinder) service;
        activity.processorService = binder.getService();
        activity.serviceBound = true;
        // The callback is set only after processorService is stored, and the action bar is
        // refreshed last, once the connection state is in place.
        activity.processorService.setCallback(activity.readerFragment);
        activity.readerFragment.refreshActionBar();
    }

    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        // Only the flag is cleared; processorService still points at the old service object.
        activity.serviceBound = false;
    }
}
