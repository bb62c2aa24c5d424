package com.pelrolia.chitatelapp.activity;

import android.view.View;

/**
 * Закрывает приветственное диалоговое окно на главной активити.
 */
class DismissClickListener implements View.OnClickListener {
	final MainActivity activity;

	DismissClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {

		activity.welcomeDialog.dismiss();
	}
}
