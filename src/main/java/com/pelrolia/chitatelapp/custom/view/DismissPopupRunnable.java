/*
 * Dismisses the slider's popup if one exists; DismissTimerTask posts it to the slider's view
 * thread.
 */
package com.pelrolia.chitatelapp.custom.view;

class DismissPopupRunnable implements Runnable
{
	final DismissTimerTask task;
	
	DismissPopupRunnable(DismissTimerTask task)
	{
		this.task = task;
	}

	@Override
    public void run() {
		
        if (this.task.slider.popup != null)
        	this.task.slider.popup.dismiss();
    }
	
}
