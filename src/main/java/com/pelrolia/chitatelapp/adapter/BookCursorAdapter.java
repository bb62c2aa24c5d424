/*
 * Binds each shelf cursor row to a BookElementView. The row is read into a BookDataElement, which
 * supplies the title, author, new mark, reading progress and a cover bitmap sized from the shelf
 * width. Selection is kept in the static selectedIds set, keyed by row id, so every adapter
 * instance sees the same selection.
 */
package com.pelrolia.chitatelapp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.pelrolia.chitatelapp.TrialUtils;
import com.pelrolia.chitatelapp.custom.view.BookElementView;
import com.pelrolia.chitatelapp.database.table.BookDataTable;
import com.pelrolia.chitatelapp.database.table.Bookmark;
import com.pelrolia.chitatelapp.database.table.BookmarkTable;
import com.pelrolia.chitatelapp.helpers.CoverImageLoader;

import java.util.HashSet;

/**
 * Shelf grid rows: one BookElementView per book, cover sized from the shelf width.
 */
public class BookCursorAdapter extends CursorAdapter {
	public static HashSet<Long> selectedIds = new HashSet<Long>();
	private int width;

	public BookCursorAdapter(Context context, Cursor cursor, int width, int height) {
		super(context, cursor, 0);
		this.width = width;
	}

	@Override
	public BookDataTable.BookDataElement getItem(int position) {
		// super.getItem moves the cursor to the position and returns it, so readElement reads that
		// row.
		return BookDataTable.readElement((Cursor) super.getItem(position));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new BookElementView(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		BookElementView bookView = (BookElementView) view;
		BookDataTable.BookDataElement book = BookDataTable.readElement(cursor);
		bookView.setBookData(book);
		bookView.setBookTitle(book.title);
		bookView.setAuthor(book.author);
		// Covers are 3:4. For example, width 400 and scale 0.5 give 200 wide, and 200 / 0.75 =
		// 266.67 is truncated to 266 high.
		int coverWidth = (int) (width * TrialUtils.scale);
		int coverHeight = (int) (coverWidth / 0.75F);
		bookView.setCoverSize(coverWidth, coverHeight);
		bookView.setCoverBitmap(CoverImageLoader.getCoverBitmap(context, book.rowId, book.cover, coverWidth, coverHeight));
		if (book.isNew)
			bookView.showNewBookMark();
		else
			bookView.hideNewBookMark();
		// The service keeps the reading place as the bookmark of -rowId, a fraction of the book.
		Bookmark bookmark = BookmarkTable.getFirstBookmark(context, -book.rowId);
		// When no such bookmark exists, the progress stored on the book row is used.
		bookView.setReadingPercentProgress(bookmark != null ? bookmark.chapterProgress : book.progress);
		bookView.setBookSelected(selectedIds.contains(book.rowId));
	}
}
