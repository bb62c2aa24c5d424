/*
 * Repeats the voice setup sequence, but also removes all installed voices after preparing
 * directories, and reports each step in a modal dialog instead of a text view. The steps are: mark
 * the (1, 5) voice bought, prepare directories, remove voices, then, with at least 250 MB free,
 * add test books and unpack the OBB voice, marking it loaded on success. The first-start
 * preference is not touched here.
 */
package com.pelrolia.chitatelapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.helpers.VoiceHelper;

class DialogSetupTask extends AsyncTask<Void, String, Boolean>
{
    /**
     * Used to build the dialogs and to remove voices, while activity supplies strings and the
     * setup steps.
     */
    private Context context;
    final MainActivity activity;
    private Dialog dialog;

    public DialogSetupTask(MainActivity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        boolean success;
        VoiceHelper.setVoiceBought(activity.getApplicationContext(), 1, 5, true);

        try {
            publishProgress(activity.getString(R.string.create_directory_structure));
            activity.prepareVoices();
            publishProgress(activity.getString(R.string.delete_old_voices));
            // This sits inside the same try, so a failure while removing voices ends the task with
            // false before the space check.
            VoiceHelper.removeAllVoices(context);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        long space = Environment.getExternalStorageDirectory().getFreeSpace();

        // At least 250 MB of free space is needed
        if (space / 1024 / 1024 >= 250) {
            publishProgress(activity.getString(R.string.create_test_books));
            activity.addTestBooks();
            if (activity.obbExists()) {
                publishProgress(activity.getString(R.string.unzip_voice));
                if (activity.unpackObbVoice()) {
                    success = true;
                    VoiceHelper.setVoiceLoaded(activity.getApplicationContext(), 1, 5, true);
                } else {
                    publishProgress(activity.getString(R.string.no_archive_unzip));
                    success = false;
                }
            } else {
                publishProgress(activity.getString(R.string.no_archive_found));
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
        if (dialog != null)
            dialog.dismiss();
        // Each message replaces the previous dialog, and the dialog is not cancelable, so the user
        // cannot close it while the task runs.
        dialog = new AlertDialog.Builder(context).setMessage(progress[0]).setCancelable(false).create();
        dialog.show();
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        // The last step's dialog is dismissed whatever the result, so a final failure message is
        // visible only until the task returns.
        if (dialog != null)
            dialog.dismiss();
    }
}
