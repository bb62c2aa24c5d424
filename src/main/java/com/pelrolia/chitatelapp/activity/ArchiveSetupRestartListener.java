/*
 * Recreates the activity held by the given ArchiveSetupTask when the view this listener is
 * attached to is clicked, so the activity's lifecycle runs again.
 */
package com.pelrolia.chitatelapp.activity;

import android.view.View;

class ArchiveSetupRestartListener implements View.OnClickListener
{
    final ArchiveSetupTask setupTask;

    ArchiveSetupRestartListener(ArchiveSetupTask setupTask)
    {
        this.setupTask = setupTask;
    }

    @Override
    public void onClick(View v)
    {
        setupTask.activity.recreate();
    }
}
