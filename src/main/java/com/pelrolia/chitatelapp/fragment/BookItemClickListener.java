/*
 * Toggles a tapped book in or out of the shared static selection set while edit mode is active,
 * then refreshes the edit-mode counter.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelrolia.chitatelapp.custom.view.BookElementView;

import java.util.HashSet;

class BookItemClickListener implements AdapterView.OnItemClickListener {
	final EditModeController editMode;

	BookItemClickListener(EditModeController editMode) {
		this.editMode = editMode;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
							long id) {
		BookElementView bookView = (BookElementView)view;
		HashSet<Long> selectedIds = com.pelrolia.chitatelapp.adapter.BookCursorAdapter.selectedIds;
		// Selection is keyed by row id, so a set holds each book at most once, and a second tap on
		// the same book removes it.
		if (selectedIds.contains(bookView.bookData.rowId)) {
			selectedIds.remove(bookView.bookData.rowId);
			bookView.deselect();
		} else {
			selectedIds.add(bookView.bookData.rowId);
			bookView.select();
		}
		// The count is read back from the shared set, so the counter stays in step with selections
		// made elsewhere.
		editMode.updateSelectedCount(editMode.fragment.getSelectedCount());
	}
}
