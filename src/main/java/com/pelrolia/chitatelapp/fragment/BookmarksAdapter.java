/*
 * Builds each row of the bookmark list from a Bookmark. A row shows the chapter title with its
 * HTML markup stripped, a page number and the add date as "сегодня", "вчера" or dd.MM.yyyy. The
 * page number is worked out from the reading service's per-chapter tables, and only when that
 * service reports ttsReady. Picking any item in the row's popup deletes the bookmark by rowId and
 * makes the owning fragment reload the list.
 */
package com.pelrolia.chitatelapp.fragment;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.database.table.Bookmark;
import com.pelrolia.chitatelapp.database.table.BookmarkTable;
import com.pelrolia.chitatelapp.services.BookProcessorService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One bookmark row: chapter title, page number and add date; its menu deletes the bookmark.
 */
class BookmarksAdapter extends ArrayAdapter {
	/**
	 * Owning fragment: its activity anchors the popup and serves as the database context, and it
	 * reloads the list after a delete.
	 */
	final BookmarksFragment bookmarksFragment;

	public BookmarksAdapter(BookmarksFragment bookmarksFragment, Context context, int resource, Bookmark[] objects) {
		super(context, resource, objects);
		this.bookmarksFragment = bookmarksFragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = LayoutInflater.from(getContext()).
			inflate(R.layout.bookmark_item_layout, parent,
			false);
		// The cast is needed because the adapter is a raw ArrayAdapter, so getItem returns Object.
		final Bookmark currentBookmark = (Bookmark)getItem(position);
		((TextView)result.findViewById(R.id.bookmarkTitle)).
			setText(Html.fromHtml(currentBookmark.chapterTitle).toString().trim().replace("\n", " "));
		// Without a loaded book the chapter tables can't be indexed, so pageNum keeps whatever the
		// layout gives it.
		if (BookProcessorService.ttsReady) {
			for (int i = 0; i < BookProcessorService.bookContent.getChapters().length; i++) {
				// Index i must line up with highlightRanges and wordOffsets. For example,
				// highlightRanges[i] 200, progress 0.25 and offset 1000 give inChapter 50 and
				// "стр. 1050", while progress 0 gives "стр. 1001".
				if (BookProcessorService.bookContent.getChapters()[i].id.equals(currentBookmark.chapterId)) {
					// Counted like a note's page: a bookmark at the chapter start shows offset + 1.
					int inChapter = (int)(BookProcessorService.highlightRanges[i] * currentBookmark.chapterProgress);
					((TextView)result.findViewById(R.id.pageNum)).
						setText("стр. " + (BookProcessorService.wordOffsets[i] + inChapter + (inChapter == 0 ? 1 : 0)));
					// Stops at the first chapter whose id matches.
					break;
				}
			}
		}

		// Comparing formatted strings ignores the time of day, so a bookmark added at 23:59 the
		// day before still shows "вчера".
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		String date = format.format(new Date(currentBookmark.addedDate));
		// Calendar rolls the year over, so on 1 January this is 31 December.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (date.equals(format.format(new Date()))) {
			date = "сегодня";
		} else if (date.equals(format.format(yesterday.getTime()))) {
			date = "вчера";
		}
		((TextView)result.findViewById(R.id.bookmarkDate)).setText(date);

		result.findViewById(R.id.bookmarkMenuButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(bookmarksFragment.getActivity(), v);
				popup.getMenuInflater().inflate(R.menu.bookmark_note_menu, popup.getMenu());
				// A bookmark has no text to share.
				popup.getMenu().removeItem(R.id.shareAction);
				// The listener ignores which item was picked; any item deletes.
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						BookmarkTable.deleteBookmark(bookmarksFragment.getActivity(), currentBookmark.rowId);
						// The fragment reloads after the delete so that the list drops the removed
						// row.
						bookmarksFragment.loadBookmarks();
						return true;
					}
				});
				popup.show();
			}
		});
		return result;
	}
}
