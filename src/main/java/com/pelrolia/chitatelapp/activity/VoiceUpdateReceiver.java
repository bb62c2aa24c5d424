/*
 * Routes download broadcasts to the shared voices fragment held by VoiceHelper. Progress
 * broadcasts only update the progress for the language and voice ids in the intent. Any other
 * action clears the loading flag; the finished action then marks the voice loaded and reports
 * completion, while every other action reports failure.
 */
package com.pelrolia.chitatelapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrolia.chitatelapp.fragment.VoicesFragment;
import com.pelrolia.chitatelapp.helpers.VoiceHelper;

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
        VoicesFragment fragment = VoiceHelper.voicesFragment;
        // Missing ids default to -1 and are passed on unchanged.
        int langId = intent.getIntExtra("LANGUAGE_ID", -1);
        int voiceId = intent.getIntExtra("VOICE_ID", -1);
        if (intent.getAction().equals("com.pelrolia.chitatelapp.services.ACTION_PROGRESS")) {
            // Returns early so that progress updates never clear the loading flag; a missing
            // PROGRESS extra reads as 0.
            fragment.updateDownloadProgress(langId, voiceId, intent.getIntExtra("PROGRESS", 0));
            return;
        }
        VoiceHelper.setVoiceLoading(activity, langId, voiceId, false);
        if (intent.getAction().equals("com.pelrolia.chitatelapp.services.ACTION_FINISHED")) {
            VoiceHelper.setVoiceLoaded(activity, langId, voiceId, true);
            fragment.onDownloadComplete(langId, voiceId);
        } else {
            fragment.onDownloadFailed(langId, voiceId);
        }
    }
}
