/*
 * Edits one NoteTable.NoteData. For an add, the note is built from the BOOK_ID, CHAPTER_ID,
 * CHAPTER_PROGRESS and noteText extras; for an edit, it is the parcelled NOTE extra. The quote is
 * shown as plain text and only the comment can be edited. Saving either inserts a row or updates
 * the comment of note.rowId, and then the activity closes.
 */
package com.pelrolia.chitatelapp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.typeface.InflaterContextWrapper;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.database.table.NoteTable;

/**
 * A note on a passage: opened from the reader's text selection it adds one, opened from the notes
 * list it edits the comment.
 */
public class NoteActivity extends Activity {

	private boolean isActionAddNewNote;
	private NoteTable.NoteData note;
	private EditText commentEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Without the flag the activity is in edit mode, which requires a NOTE extra, because note
		// is read right after.
		isActionAddNewNote = getIntent().getBooleanExtra("isActionAddNewNote", false);
		if (isActionAddNewNote) {
			note = new NoteTable.NoteData();
			// BOOK_ID and CHAPTER_PROGRESS fall back to 0 when their extras are absent.
			note.bookId = getIntent().getLongExtra("BOOK_ID", 0);
			note.chapterId = getIntent().getStringExtra("CHAPTER_ID");
			note.chapterProgress = getIntent().getFloatExtra("CHAPTER_PROGRESS", 0);
			note.noteText = getIntent().getStringExtra("noteText");
		} else {
			note = getIntent().getParcelableExtra("NOTE");
		}
		((TextView) findViewById(R.id.noteQuote)).setText(note.noteText);
		commentEditText = (EditText) findViewById(R.id.noteComment);
		commentEditText.setText(note.noteComment);
		findViewById(R.id.saveNoteButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = commentEditText.getText().toString();
				// The mode is fixed in onCreate and finish follows every save, so an add inserts
				// exactly one row per instance.
				if (isActionAddNewNote) {
					NoteTable.insertNote(NoteActivity.this, note.bookId, note.chapterId, note.chapterProgress, note.noteText, comment);
				} else {
					NoteTable.updateNoteComment(NoteActivity.this, note.rowId, comment);
				}
				finish();
			}
		});
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new InflaterContextWrapper(newBase));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up leaves without saving.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
