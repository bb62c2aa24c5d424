/*
 * Handles popup actions for one note. Share builds a plain-text message from the current book and
 * the note and sends it through a system chooser. Delete removes the note's row and reloads the
 * fragment's list.
 */
package com.pelrolia.chitatelapp.fragment;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.database.table.NoteTable;
import com.pelrolia.chitatelapp.services.BookProcessorService;

class NoteMenuItemListener implements PopupMenu.OnMenuItemClickListener {
	final NoteMenuClickListener menuClickListener;
	private final NoteTable.NoteData note;

	NoteMenuItemListener(NoteMenuClickListener menuClickListener, NoteTable.NoteData note) {
		this.menuClickListener = menuClickListener;
		this.note = note;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.shareAction:
				// The message joins the current book's title and author from BookProcessorService,
				// the note's text and its comment, and an app link.
				String shareMessage = "Заметка на книгу " + BookProcessorService.currentBook.title + " " +
					BookProcessorService.currentBook.author + ". Отрывок: " + note.noteText + ". Комментарий: " +
					note.noteComment + ". Создана в Читателе для Android: http://app.example/reader";
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				menuClickListener.noteAdapter.notesFragment.startActivity(Intent.createChooser(
					shareIntent, menuClickListener.noteAdapter.notesFragment.getResources().getString(R.string.action_share)));
				break;
			case R.id.deleteAction:
				NoteTable.deleteNote(menuClickListener.noteAdapter.notesFragment.getActivity(), note.rowId);
				// Reloading builds a fresh adapter from the table, so the deleted note drops out
				// of the list.
				menuClickListener.noteAdapter.notesFragment.loadNotes();
				break;
			default:
				// Returning false leaves unhandled items to other handlers.
				return false;
		}
		return true;
	}
}
