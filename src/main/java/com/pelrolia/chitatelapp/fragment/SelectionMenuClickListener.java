/*
 * Tapping the selected-count label in edit mode opens a popup of selection actions, whose choices
 * SelectionMenuItemListener handles.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.pelrolia.chitatelapp.R;

/*package*/ class SelectionMenuClickListener implements View.OnClickListener {
	final EditModeController editMode;

	SelectionMenuClickListener(EditModeController editMode) {
		this.editMode = editMode;
	}

	@Override
	public void onClick(View v) {
		PopupMenu popup = new PopupMenu(editMode.fragment.getActivity(), v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.shelf_fragment_action_bar_custom_view_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new SelectionMenuItemListener(this));
		popup.show();
	}
}
