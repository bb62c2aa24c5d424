package com.pelrolia.chitatelapp.activity;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Запускает DialogSetupTask и закрывает диалоговое окно.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	private final Context context;

	ConfirmClickListener(final MainActivity activity,
			final Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		new DialogSetupTask(activity, context)
				.execute();
		dialog.dismiss();

	}
}
