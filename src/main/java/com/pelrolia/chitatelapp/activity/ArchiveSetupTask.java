/*
 * Runs first-start setup off the UI thread. It marks the (1, 5) voice as bought, prepares voice
 * directories, and, when at least 250 MB is free, adds test books and unpacks the voice from the
 * OBB. Each step's label is published to installingProgress on the UI thread. The IS_FIRST_START
 * preference is cleared on success or when the archive is missing or cannot be unpacked, but not
 * when space runs out or directory preparation throws. On finish the OK button appears and
 * recreates the activity when clicked.
 */
package com.pelrolia.chitatelapp.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.helpers.VoiceHelper;

class ArchiveSetupTask extends AsyncTask<Void, String, Boolean>
{
    final MainActivity activity;

    ArchiveSetupTask(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        boolean success;
        // Set before any step can fail, so the bought flag stays even if the task later returns
        // false.
        VoiceHelper.setVoiceBought(activity.getApplicationContext(), 1, 5, true);

        try {
            publishProgress(activity.getString(R.string.create_directory_structure));
            activity.prepareVoices();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure here skips the space check and leaves IS_FIRST_START unchanged.
            return false;
        }

        long space = Environment.getExternalStorageDirectory().getFreeSpace();
        // Bytes become MiB by integer division, which truncates: 262,143,999 bytes gives 255,999
        // KiB and then 249, which fails the check below.
        space = space / 1024 / 1024;

        // At least 250 MB of free space is needed
        if (space >= 250) {
            publishProgress(activity.getString(R.string.create_test_books));
            activity.addTestBooks();
            if (activity.obbExists()) {
                publishProgress(activity.getString(R.string.unzip_voice));
                if (activity.unpackObbVoice()) {
                    success = true;
                    VoiceHelper.setVoiceLoaded(activity.getApplicationContext(), 1, 5, true);
                } else {
                    publishProgress(activity.getString(R.string.no_archive_unzip));
                    markFirstStartDone();
                    success = false;
                }
            } else {
                publishProgress(activity.getString(R.string.no_archive_found));
                markFirstStartDone();
                success = false;
            }
        } else {
            publishProgress(activity.getString(R.string.no_space));
            success = false;
        }
        return success;
    }

    @Override
    protected void onProgressUpdate(String... progress)
    {
        super.onProgressUpdate(progress);
        activity.installingProgress.setText(progress[0]);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);

        if (result) {
            // Success clears the first-start flag here; the failure branches that clear it already
            // did so in doInBackground.
            markFirstStartDone();
            activity.installingProgress.setText(activity.getString(R.string.all_right));
        }

        activity.okButton.setVisibility(View.VISIBLE);
        // The button appears whatever the result, so the user can restart after both success and
        // failure.
        activity.okButton.setOnClickListener(new ArchiveSetupRestartListener(this));
    }

    private void markFirstStartDone() {
        SharedPreferences preferences = activity.getSharedPreferences("APP_SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IS_FIRST_START", false);
        // commit writes before returning, so the flag is stored by the time the next step runs.
        editor.commit();
    }
}
