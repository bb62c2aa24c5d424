/*
 * Finish button in edit mode; it ends editing, which clears the selection and restores the normal
 * shelf controller.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.View;

class FinishEditClickListener implements View.OnClickListener {
	final EditModeController editMode;

	FinishEditClickListener(EditModeController editMode) {
		this.editMode = editMode;
	}

	@Override
	public void onClick(View v) {
		editMode.finishEditing();
	}
}
