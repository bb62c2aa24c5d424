/*
 * Opens a popup of note actions anchored to the tapped menu button, taking the note from the tag
 * NoteAdapter set on that button.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.database.table.NoteTable;

class NoteMenuClickListener implements View.OnClickListener {
	final NoteAdapter noteAdapter;

	NoteMenuClickListener(NoteAdapter noteAdapter) {
		this.noteAdapter = noteAdapter;
	}

	@Override
	public void onClick(View v) {
		PopupMenu popup = new PopupMenu(noteAdapter.notesFragment.getActivity(), v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.bookmark_note_menu, popup.getMenu());

		NoteTable.NoteData noteData = (NoteTable.NoteData)v.getTag();
		// Each popup gets its own item listener bound to this one note.
		popup.setOnMenuItemClickListener(new NoteMenuItemListener(this, noteData));

		popup.show();

	}
}
