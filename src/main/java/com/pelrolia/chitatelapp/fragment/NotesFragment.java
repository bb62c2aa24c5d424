/*
 * Lists the notes saved for the book currently open in BookProcessorService, or shows an
 * empty-state layout when there are none. Notes are read from NoteTable each time the fragment
 * resumes, and again by the note menu after a deletion; NoteAdapter and NoteClickListener share
 * the resulting array.
 */
package com.pelrolia.chitatelapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pelrolia.chitatelapp.ChitatelApplication;
import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.controls.ReaderControls;
import com.pelrolia.chitatelapp.database.table.NoteTable;
import com.pelrolia.chitatelapp.services.BookProcessorService;

public class NotesFragment extends Fragment {
	private View rootView;
    /**
     * Package-visible because NoteClickListener indexes it by list position.
     */
    NoteTable.NoteData[] notes;
	private ListView notesList;
	private FrameLayout emptyNotesLayout;
	private ReaderControls host;

	public NotesFragment() {
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The hosting activity must implement ReaderControls, or this cast throws.
		host = (ReaderControls)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
        ((ChitatelApplication)getActivity().getApplication()).sendScreen(getClass().getName());
		rootView = inflater.inflate(R.layout.fragment_notes, container, false);
		emptyNotesLayout = (FrameLayout)rootView.findViewById(R.id.noNotesLayout);
		notesList = (ListView)rootView.findViewById(R.id.noteListView);
        return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Notes reload on every onResume call, not only when the view is created.
		loadNotes();
	}

	final void loadNotes() {
		// The book id comes from the static current book in BookProcessorService.
		notes = NoteTable.getNotes(getActivity(), BookProcessorService.currentBook.rowId);
		if (notes.length != 0) {
			emptyNotesLayout.setVisibility(View.GONE);
			// Each load installs a new adapter and click listener over the fresh array.
			notesList.setAdapter(new NoteAdapter(this, getActivity(), R.layout.note_item_layout, notes));
			notesList.setOnItemClickListener(new NoteClickListener(this));
			notesList.setVisibility(View.VISIBLE);
		} else {
			// With no notes the list is hidden and the empty layout shown.
			notesList.setVisibility(View.GONE);
			emptyNotesLayout.setVisibility(View.VISIBLE);
		}
	}
}
