/*
 * Stores the processing service for the voice activity when the bind completes and keeps
 * serviceBound in step with the connection; on disconnect only the flag is cleared, and
 * processorService keeps its old reference.
 */
package com.pelrolia.chitatelapp.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelrolia.chitatelapp.services.LocalBinder;

class VoiceServiceConnection implements ServiceConnection
{
    final VoiceActivity activity;

    VoiceServiceConnection(VoiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        LocalBinder binder = (LocalBinder) service;
        activity.processorService = binder.getService();
        activity.serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        activity.serviceBound = false;
    }
}
