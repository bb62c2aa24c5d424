/*
 * Carries out the select-all and unselect-all popup choices on the shelf fragment, then refreshes
 * the edit-mode counter.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.pelrolia.chitatelapp.R;

class SelectionMenuItemListener implements PopupMenu.OnMenuItemClickListener {
	final SelectionMenuClickListener menuClickListener;

	SelectionMenuItemListener(SelectionMenuClickListener menuClickListener) {
		this.menuClickListener = menuClickListener;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.selectAllBooksAction: {
				menuClickListener.editMode.fragment.selectAll();
				// Neither selectAll nor clearSelection updates the label, so the count is re-read
				// from the shared set after each.
				menuClickListener.editMode.updateSelectedCount(menuClickListener.editMode.fragment.getSelectedCount());
				break;
			}
			case R.id.unselectAllBooksAction: {
				menuClickListener.editMode.fragment.clearSelection();
				menuClickListener.editMode.updateSelectedCount(
					menuClickListener.editMode.fragment.getSelectedCount());
				break;
			}

			default:
				// Returning false leaves unhandled items to other handlers.
				return false;
		}
		return true;
	}
}
