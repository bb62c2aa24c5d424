package com.pelrolia.chitatelapp.activity;

import android.view.View;

/**
 * Закрывает диалоговое окно на главной активити.
 */
class DialogDismissListener implements View.OnClickListener {

	final MainActivity activity;

	DialogDismissListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {

		activity.instructionDialog.dismiss();
		activity.instructionDialog = null;
	}
}
