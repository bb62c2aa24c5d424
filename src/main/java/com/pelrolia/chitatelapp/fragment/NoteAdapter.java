/*
 * Builds one list row per note, showing its text as one line, a page number when the book
 * processor reports TTS ready, and a date label of today, yesterday or a full date. Each row's
 * menu button carries its note as the view tag, so NoteMenuClickListener can act on the right
 * note.
 */
package com.pelrolia.chitatelapp.fragment;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.database.table.NoteTable;
import com.pelrolia.chitatelapp.services.BookProcessorService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class NoteAdapter extends ArrayAdapter {
	final NotesFragment notesFragment;

	public NoteAdapter(NotesFragment notesFragment, Context context, int resource, NoteTable.NoteData[] objects) {
		super(context, resource, objects);
		this.notesFragment = notesFragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View result = LayoutInflater.from(getContext()).
			inflate(R.layout.note_item_layout, parent,
			false);

		ImageView menuButton = (ImageView)result.findViewById(R.id.noteMenuButton);
		// NoteMenuClickListener reads this tag to find which note the popup acts on.
		menuButton.setTag(getItem(position));
		menuButton.setOnClickListener(new NoteMenuClickListener(this));

		NoteTable.NoteData currentNote = (NoteTable.NoteData)getItem(position);
		String noteText = "";
		noteText += Html.fromHtml(currentNote.noteText).toString().replace("\n", " ");
		((TextView)result.findViewById(R.id.noteText)).
			setText(noteText);
		if (BookProcessorService.ttsReady) {
			// Linear search for the note's chapter by id; if none matches, the page label is left
			// unset.
			for (int i = 0; i < BookProcessorService.bookContent.getChapters().length; i++) {
				if (BookProcessorService.bookContent.getChapters()[i].id.equals(currentNote.chapterId)) {
					// Page is the chapter's word offset plus the truncated range times progress;
					// offset 40, range 12 and progress 0.5 give 46.
					int notePage = BookProcessorService.wordOffsets[i] + (int)(BookProcessorService.highlightRanges[i] * currentNote.chapterProgress);
					// A product that truncates to 0 adds 1, so a note at a chapter's start shows
					// offset plus 1, as the chapter list does.
					if ((int) (BookProcessorService.highlightRanges[i] * currentNote.chapterProgress) == 0)
						notePage++;
					((TextView)result.findViewById(R.id.pageNum)).
						setText("стр. " + Integer.toString(notePage));
					break;
				}
			}
		}

		TextView noteDate = (TextView)result.findViewById(R.id.noteDate);
		Calendar currentDate = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		Calendar noteCalendar = Calendar.getInstance();
		noteCalendar.setTimeInMillis(currentNote.addedDate);

		// Today matches on both year and day of year; Calendar subtraction makes yesterday on
		// January 1 fall on December 31 of the previous year.
		if (currentDate.get(Calendar.YEAR) == noteCalendar.get(Calendar.YEAR) &&
			currentDate.get(Calendar.DAY_OF_YEAR) == noteCalendar.get(Calendar.DAY_OF_YEAR)) {
			noteDate.setText("сегодня");
		} else if (yesterday.get(Calendar.YEAR) == noteCalendar.get(Calendar.YEAR) &&
			yesterday.get(Calendar.DAY_OF_YEAR) == noteCalendar.get(Calendar.DAY_OF_YEAR)) {
			noteDate.setText("вчера");
		} else {
			// Older notes use dd.MM.yyyy in the device's default time zone.
			noteDate.setText(new SimpleDateFormat("dd.MM.yyyy").format(new Date(currentNote.addedDate)));
		}
		return result;
	}
}
