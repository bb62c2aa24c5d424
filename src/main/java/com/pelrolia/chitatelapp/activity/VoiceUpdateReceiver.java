package com.pelrolia.chitatelapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VoiceUpdateReceiver extends BroadcastReceiver
{
    final VoiceActivity activity;

    public VoiceUpdateReceiver(VoiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
