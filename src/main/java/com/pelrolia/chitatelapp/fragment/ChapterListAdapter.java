/*
 * Builds one list row per chapter, showing an indented plain-text title, a start page when the
 * book processor reports TTS ready, and a marker on the chapter currently being read. Page
 * numbers, progress and the current chapter come from static fields of BookProcessorService, and
 * chapter end offsets come from the owning BookInfoFragment.
 */
package com.pelrolia.chitatelapp.fragment;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.services.BookProcessorService;
import com.zalratec.book.Chapter;

class ChapterListAdapter extends ArrayAdapter {
	final BookInfoFragment owner;

	public ChapterListAdapter(BookInfoFragment owner, Context context, int resource, Chapter[] objects) {
		super(context, resource, objects);
		this.owner = owner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View result = LayoutInflater.from(getContext()).
			inflate(R.layout.chapter_item_layout, parent,
			false);
		Chapter currentChapter = (Chapter)getItem(position);
		String chapterTitle;
		String indent = "";
		// indent nested chapters by their level
		for (int i = 0; i < currentChapter.level; i++ ) {
			indent += "\t\t\t";
		}
		// The title is stripped of HTML, trimmed and flattened to one line; with level 2 the
		// indent is six tabs.
		chapterTitle = indent + Html.fromHtml(currentChapter.title).toString().trim().replace("\n", " ");
		((TextView)result.findViewById(R.id.chapterTitle)).
			setText(chapterTitle);
		if (BookProcessorService.ttsReady) {
			// Adds 1 to the chapter's word offset, so an offset of 0 shows as page 1.
			int pageStart = (BookProcessorService.wordOffsets[position]) + 1;
			((TextView)result.findViewById(R.id.pageNumberTextView)).setText(String.valueOf(pageStart));
		}
		// An exact id match shows the marker; otherwise, for a current chapter id containing
		// "_se_cha__", the row whose end range holds the current progress is marked.
		if (currentChapter.id.equals(BookProcessorService.currentChapter.id)) {
			result.findViewById(R.id.currentChapter).setVisibility(View.VISIBLE);
		} else if (BookProcessorService.currentChapter.id.contains("_se_cha__")) {
			// The marker goes on the first chapter whose end reaches the progress; with
			// chapterEnds {10, 25} and progress 18, position 1 is marked because 25 >= 18 and 10 <
			// 18.
			if ((owner.chapterEnds[position] >= BookProcessorService.bookContent.getProgress()[BookProcessorService.chapterIndex]) &&
				(position == 0 || owner.chapterEnds[position-1] < BookProcessorService.bookContent.getProgress()[BookProcessorService.chapterIndex])) {
				result.findViewById(R.id.currentChapter).setVisibility(View.VISIBLE);
			}
		}
		return result;
	}
}
