package com.pelrolia.chitatelapp.database;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import app.typeface.InflaterContextWrapper;
import app.typeface.TextFontHelper;
import app.typeface.TypefaceCache;
import app.typeface.TypefaceSpan;

import com.pelrolia.chitatelapp.contentprovider.BookDataContentProvider;
import com.pelrolia.chitatelapp.contentprovider.FavoritesLinkContentProvider;
import com.pelrolia.chitatelapp.database.helper.CacheDatabaseHelper;
import com.pelrolia.chitatelapp.database.helper.ChitatelDatabaseHelper;
import com.pelrolia.chitatelapp.database.table.BookDataTable;
import com.pelrolia.chitatelapp.database.table.BookDataTable.BookDataElement;
import com.pelrolia.chitatelapp.database.table.Bookmark;
import com.pelrolia.chitatelapp.database.table.BookmarkTable;
import com.pelrolia.chitatelapp.database.table.FavoriteLinkTable;
import com.pelrolia.chitatelapp.database.table.NoteTable;
import com.pelrolia.chitatelapp.database.table.ProcBook;
import com.pelrolia.chitatelapp.database.table.ProcBookTable;
import com.pelrolia.chitatelapp.helpers.CoverImageLoader;
import com.zalratec.book.BookLoaderTest;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import logging.Logger;
import logging.android.LoggerManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BookStorageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** The helpers are process-wide singletons; each test has a new application and data folder. */
	public static void resetDatabases() throws Exception {
		for (Class<?> c : new Class<?>[]{ChitatelDatabaseHelper.class, CacheDatabaseHelper.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		resetDatabases();
	}

	private File file(String name, byte[] data) throws Exception {
		return BookLoaderTest.write(tmp.newFile(name), data);
	}

	private long addFb2(String title) throws Exception {
		return BookDataTable.insertBookFromUri(ctx, Uri.fromFile(file(title + ".fb2", BookLoaderTest.fb2(title).getBytes("UTF-8"))));
	}

	@Test
	public void booksAreStoredUpdatedAndDeletedOneByOne() throws Exception {
		long fb2 = addFb2("Лесная сказка");
		File txtFile = file("letter.txt", "Привет, я письмо.".getBytes("windows-1251"));
		long txt = BookDataTable.insertBookFromUri(ctx, Uri.fromFile(txtFile));
		assertEquals(-1, BookDataTable.insertBookFromUri(ctx, Uri.fromFile(file("story.doc", new byte[]{1}))));

		BookDataElement a = BookDataTable.getBook(ctx, fb2);
		assertEquals("Лесная сказка", a.title);
		assertEquals("Иван Петров, Анна Смирнова", a.author);
		assertTrue(a.cover.length() > 1);
		assertTrue(a.isNew);
		assertEquals(-1, a.lastOpenedDate);
		assertEquals(0f, a.progress, 0f);
		BookDataElement b = BookDataTable.getBookByUri(ctx, Uri.fromFile(txtFile));
		assertEquals(txt, b.rowId);
		assertEquals("Отличная книга", b.title);
		assertTrue(b.cover.matches("[0-5]"));
		// a book travels in an Intent; an odd row id must not read as a file descriptor
		assertFalse(new Intent().putExtra("SELECTED_BOOK", fb2 % 2 == 1 ? a : b).hasFileDescriptors());

		BookDataTable.updateBookInfo(ctx, txt, "Письмо", "Бабушка");
		BookDataTable.updateBook(ctx, fb2, false, 1234L);
		a = BookDataTable.getBook(ctx, fb2);
		b = BookDataTable.getBook(ctx, txt);
		assertEquals("Лесная сказка", a.title);
		assertEquals("Бабушка", b.author);
		assertEquals(1234L, a.lastOpenedDate);
		assertFalse(a.isNew);
		assertEquals(-1, b.lastOpenedDate);
		assertTrue(b.isNew);

		assertEquals(1, BookDataTable.deleteBook(ctx, fb2));
		assertNull(BookDataTable.getBook(ctx, fb2));
		assertEquals("Письмо", BookDataTable.getBook(ctx, txt).title);
	}

	@Test
	public void bookmarksNotesLinksAndDownloads() {
		BookmarkTable.insertBookmark(ctx, 7, "root_0", "Глава 1", 0.25f);
		BookmarkTable.insertBookmark(ctx, 7, "root_1", "Глава 2", 0.5f);
		BookmarkTable.insertBookmark(ctx, -7, "root_1", "Глава 2", 0.6f);
		BookmarkTable.insertBookmark(ctx, 8, "1", "Раздел 1", 0.1f);
		Bookmark[] marks = BookmarkTable.getBookmarks(ctx, 7);
		assertEquals(2, marks.length);
		assertEquals("root_1", marks[1].chapterId);
		assertEquals("Глава 2", marks[1].chapterTitle);
		assertEquals(0.5f, marks[1].chapterProgress, 1e-6f);
		assertTrue(BookmarkTable.hasBookmark(ctx, 7, "root_1", 0.5f));
		assertFalse(BookmarkTable.hasBookmark(ctx, 7, "root_1", 0.6f));
		Bookmark place = BookmarkTable.getFirstBookmark(ctx, -7);
		assertEquals(0.6f, place.chapterProgress, 1e-6f);
		assertEquals(1, BookmarkTable.deleteBookmark(ctx, place.rowId));
		assertNull(BookmarkTable.getFirstBookmark(ctx, -7));
		assertTrue(BookmarkTable.removeBookmark(ctx, 7, "root_1", 0.5f));
		assertEquals(1, BookmarkTable.getBookmarks(ctx, 7).length);
		assertEquals(1, BookmarkTable.getBookmarks(ctx, 8).length);

		long n1 = NoteTable.insertNote(ctx, 7, "root_0", 0.3f, "Море", null);
		long n2 = NoteTable.insertNote(ctx, 7, "root_1", 0.4f, "Лес", "старый");
		NoteTable.updateNoteComment(ctx, n1, "синее");
		assertEquals("синее", NoteTable.getNote(ctx, n1).noteComment);
		assertEquals("старый", NoteTable.getNote(ctx, n2).noteComment);
		assertEquals(1, NoteTable.deleteNote(ctx, n1));
		NoteTable.NoteData[] notes = NoteTable.getNotes(ctx, 7);
		assertEquals(1, notes.length);
		assertEquals("Лес", notes[0].noteText);

		assertEquals("fb2 книги", FavoriteLinkTable.getFavoriteLinks(ctx)[0].title);
		FavoriteLinkTable.insertFavoriteLink(ctx, "Библиотека", "http://127.0.0.1/lib");
		assertEquals("http://127.0.0.1/lib", FavoriteLinkTable.getFavoriteLinks(ctx)[1].link);

		ProcBookTable.insertProcBook(ctx, 41, "http://127.0.0.1/a.fb2");
		ProcBookTable.insertProcBook(ctx, 42, "http://127.0.0.1/b.epub");
		ProcBookTable.deleteProcBooks(ctx, 41);
		ProcBook[] procs = ProcBookTable.getProcBooks(ctx);
		assertEquals(1, procs.length);
		assertEquals(42, procs[0].bookId);
		assertEquals("http://127.0.0.1/b.epub", procs[0].url);
	}

	private static class Flag extends ContentObserver {
		boolean changed;

		Flag() {
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			changed = true;
		}
	}

	@Test
	public void providersShowRowsAndReportChanges() throws Exception {
		long first = addFb2("Первая");
		addFb2("Вторая");
		BookDataTable.updateBook(ctx, first, false, System.currentTimeMillis());

		Cursor all = new CursorLoader(ctx, BookDataContentProvider.CONTENT_URI, BookDataTable.columns, null, null, null).loadInBackground();
		assertEquals(2, all.getCount());
		all.moveToFirst();
		assertEquals("Первая", BookDataTable.readElement(all).title);
		Cursor fresh = ctx.getContentResolver().query(BookDataContentProvider.CONTENT_URI, BookDataTable.columns, "is_new", null, null);
		assertEquals(1, fresh.getCount());
		Cursor recent = ctx.getContentResolver().query(BookDataContentProvider.CONTENT_URI, BookDataTable.columns,
				"last_opened_date > " + (System.currentTimeMillis() - 86400000L), null, null);
		assertEquals(1, recent.getCount());

		Flag shelf = new Flag();
		all.registerContentObserver(shelf);
		BookDataTable.updateBookInfo(ctx, first, "Первая книга", "Автор");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shelf.changed);

		String[] projection = {"_id", "title", "link"};
		Cursor links = ctx.getContentResolver().query(FavoritesLinkContentProvider.a, projection, null, null, null);
		assertEquals(1, links.getCount());
		Flag browser = new Flag();
		links.registerContentObserver(browser);
		FavoriteLinkTable.insertFavoriteLink(ctx, "Библиотека", "http://127.0.0.1/lib");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(browser.changed);
		assertEquals(2, ctx.getContentResolver().query(FavoritesLinkContentProvider.a, projection, null, null, null).getCount());
	}

	@Test
	public void coversDecodeFromTheRowOrUsePlaceholders() throws Exception {
		long fb2 = addFb2("Лесная сказка");
		Bitmap cover = CoverImageLoader.getCoverBitmap(ctx, fb2, null, 30, 40);
		assertEquals(30, cover.getWidth());
		assertEquals(40, cover.getHeight());
		assertEquals(Color.RED, cover.getPixel(15, 20));

		Bitmap zero = CoverImageLoader.getCoverBitmap(ctx, fb2, "0", 90, 120);
		Bitmap five = CoverImageLoader.getCoverBitmap(ctx, fb2, "5", 90, 120);
		assertEquals(120, five.getHeight());
		assertNotEquals(zero.getPixel(45, 60), five.getPixel(45, 60));
	}

	@Test
	public void libraryLogsAndAppliesTheAppFont() {
		Logger log = LoggerManager.getInstance().getLoggerFactory().getLogger("ChitatelTest");
		assertSame(log, LoggerManager.getInstance().getLoggerFactory().getLogger("ChitatelTest"));
		RuntimeException failure = new RuntimeException("x");
		log.info("открыта");
		log.error("сбой", failure);
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("ChitatelTest");
		assertEquals(Log.INFO, items.get(0).type);
		assertEquals("открыта", items.get(0).msg);
		assertEquals(Log.ERROR, items.get(1).type);
		assertSame(failure, items.get(1).throwable);

		// inflated text views get the font ChitatelApplication configures
		TextView item = (TextView) LayoutInflater.from(new InflaterContextWrapper(ctx)).inflate(android.R.layout.simple_list_item_1, null);
		assertNotNull(item.getTypeface());
		assertSame(TypefaceCache.loadTypeface(ctx.getAssets(), "fonts/roboto_regular.otf"), item.getTypeface());

		TextView title = new TextView(ctx);
		assertTrue(TextFontHelper.applyToView(title, Typeface.MONOSPACE, true));
		title.setText("Глава");
		TypefaceSpan[] spans = ((Spanned) title.getText()).getSpans(0, 5, TypefaceSpan.class);
		assertEquals(1, spans.length);
		TextPaint paint = new TextPaint();
		spans[0].updateMeasureState(paint);
		assertSame(Typeface.MONOSPACE, paint.getTypeface());
	}
}
