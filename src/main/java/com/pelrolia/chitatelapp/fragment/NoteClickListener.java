/*
 * Opens the note editor activity for the tapped note, passing the note and marking it as an edit
 * rather than a new note.
 */
package com.pelrolia.chitatelapp.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelrolia.chitatelapp.activity.NoteActivity;

class NoteClickListener implements AdapterView.OnItemClickListener {
	final NotesFragment notesFragment;

	NoteClickListener(NotesFragment notesFragment) {
		this.notesFragment = notesFragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
							long id) {
		Intent editNoteIntent = new Intent(notesFragment.getActivity().getApplicationContext(),
			NoteActivity.class);
		editNoteIntent.putExtra("isActionAddNewNote", false);
		// The position indexes the same notes array that backs the adapter, so list rows and array
		// entries line up.
		editNoteIntent.putExtra("NOTE", notesFragment.notes[position]);
		notesFragment.startActivity(editNoteIntent);
	}
}
