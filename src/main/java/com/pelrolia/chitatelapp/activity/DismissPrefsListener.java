package com.pelrolia.chitatelapp.activity;

import android.view.View;

/**
 * Закрывает приветственное диалоговое окно на главной активити.
 */
class DismissPrefsListener implements View.OnClickListener {
	final MainActivity activity;

	DismissPrefsListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {

		activity.getSharedPreferences(
				"APP_SHARED_PREFS",
				android.content.Context.MODE_PRIVATE).edit().putBoolean("SHOW_WELCOME", false).commit();
		activity.welcomeDialog.dismiss();
	}
}
