/*
 * Robolectric tests for the reader's contents screen, covering the chapters, notes and bookmarks
 * tabs, and for adding a note from the reader's text selection. Before each test, openBook writes
 * a small FB2 book with two chapters and one nested part and imports it. It then binds a
 * BookProcessorService to a ReaderActivity and waits until the service reports ready. open clicks
 * the reader's chapters button and builds ChaptersActivity from the intent the reader started, so
 * assertions can check the service's static state (bookContent, currentChapter) that the reader
 * set up. Bookmarks and notes are written straight into their tables before open is called.
 */
package com.pelrolia.chitatelapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.database.helper.CacheDatabaseHelper;
import com.pelrolia.chitatelapp.database.helper.ChitatelDatabaseHelper;
import com.pelrolia.chitatelapp.database.table.BookDataTable;
import com.pelrolia.chitatelapp.database.table.BookmarkTable;
import com.pelrolia.chitatelapp.database.table.NoteTable;
import com.pelrolia.chitatelapp.fragment.ChaptersFragment;
import com.pelrolia.chitatelapp.services.BookProcessorService;
import com.pelrolia.chitatelapp.services.LocalBinder;
import com.zalratec.book.Chapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChaptersActivityTest {
	private Application app;
	/**
	 * Built in openBook; open() clicks its chaptersButton and takes the intents it starts.
	 */
	private ReaderActivity reader;
	/**
	 * The service instance is created by hand and handed to the reader through the shadow binding,
	 * so the test and the reader share one object.
	 */
	private BookProcessorService service;
	/**
	 * Row id returned by the import, used as the book key for bookmark and note rows.
	 */
	private long bookId;
	/**
	 * Flattened chapter list read once the service is ready: index 0 is Глава 1, 1 the nested
	 * Часть 1.1 and 2 Глава 2, the same order the chapters tab lists them.
	 */
	private Chapter[] chapters;

	/**
	 * Builds one FB2 section: a title paragraph, then paragraphs numbered from 1 to phrases, then
	 * the nested markup before the closing tag, so a section can hold a subsection. With phrases 0
	 * only the title and the nested markup are written.
	 */
	private static String section(String title, int phrases, String nested) {
		StringBuilder s = new StringBuilder("<section><title><p>" + title + "</p></title>");
		for (int i = 1; i <= phrases; i++)
			s.append("<p>Фраза ").append(i).append(" главы о чтении вслух.</p>");
		return s.append(nested).append("</section>").toString();
	}

	/** Opens the book in the reader and waits until the reader has counted the chapters' pages. */
	@Before
	public void openBook() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Clears the cached helper singletons so the helpers are created again for this test's
		// application and are not carried over from an earlier test.
		ReflectionHelpers.setStaticField(ChitatelDatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(CacheDatabaseHelper.class, "instance", null);
		// The book is written to the app's files dir, so Uri.fromFile gives the import a local
		// file URI.
		File file = new File(app.getFilesDir(), "book.fb2");
		FileOutputStream out = new FileOutputStream(file);
		// Chapter 1 gets 40 paragraphs plus a nested part of 60, and chapter 2 gets 80, so each
		// spans several pages.
		out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook><description><title-info>"
				+ "<book-title>Тестовая книга</book-title></title-info></description><body>"
				+ section("Глава 1", 40, section("Часть 1.1", 60, "")) + section("Глава 2", 80, "")
				+ "</body></FictionBook>").getBytes("UTF-8"));
		out.close();
		bookId = BookDataTable.insertBookFromUri(app, Uri.fromFile(file));
		// The book row travels as the SELECTED_BOOK extra, and the same intent starts both the
		// service and the reader.
		Intent intent = new Intent(app, ReaderActivity.class).putExtra("SELECTED_BOOK", BookDataTable.getBook(app, bookId));
		service = Robolectric.buildService(BookProcessorService.class, intent).create().get();
		// Makes bindService for BookProcessorService return a LocalBinder over this exact service
		// instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BookProcessorService.class), new LocalBinder(service));
		reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		// the binding the reader made delivers its book to the service
		service.onBind(intent);
		// Polls at most 1000 times at 10 ms each, about 10 seconds, and idles the main looper each
		// time so the service's posted work runs. If ttsReady never turns true, the loop just ends
		// and the test goes on.
		for (int i = 0; i < 1000 && !BookProcessorService.ttsReady; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		// Read only after the wait, because bookContent is static state that the service fills.
		chapters = BookProcessorService.bookContent.getChapters();
	}

	/**
	 * Each call builds a fresh ChaptersActivity from the intent the click made the reader start,
	 * so a second call picks up rows inserted after the first.
	 */
	private ChaptersFragment open() {
		reader.findViewById(R.id.chaptersButton).performClick();
		ChaptersActivity activity = Robolectric.buildActivity(ChaptersActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
		return (ChaptersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chaptersFragment);
	}

	/**
	 * Reads the text of a TextView inside a list row; an id that does not belong to a TextView
	 * fails with ClassCastException.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void chaptersTabListsChaptersAndSeeksToTheTappedOne() {
		ChaptersFragment screen = open();
		assertEquals("Тестовая книга", screen.getActivity().getActionBar().getTitle());
		assertEquals(3, screen.getActivity().getActionBar().getTabCount());
		ListView list = screen.firstTab.getListView();
		assertEquals(3, list.getCount());
		View current = list.getAdapter().getView(0, null, list);
		View nested = list.getAdapter().getView(1, null, list);
		assertEquals("Глава 1", text(current, R.id.chapterTitle));
		// Nested chapters are indented with three tab characters before the title.
		assertEquals("\t\t\tЧасть 1.1", text(nested, R.id.chapterTitle));
		// Start pages add up the page counts of earlier chapters: 1, then 1 + 6 = 7, then 7 + 8 =
		// 15. The current-chapter marker shows only on row 0 because the reader is still in the
		// first chapter.
		assertEquals("1", text(current, R.id.pageNumberTextView));
		// the reader counted 6, 8 and 11 pages
		assertEquals("7", text(nested, R.id.pageNumberTextView));
		assertEquals("15", text(list.getAdapter().getView(2, null, list), R.id.pageNumberTextView));
		assertEquals(View.VISIBLE, current.findViewById(R.id.currentChapter).getVisibility());
		assertFalse(nested.findViewById(R.id.currentChapter).getVisibility() == View.VISIBLE);

		// Tapping the Глава 2 row seeks to its start at progress 0. Idling lets the posted seek
		// update the static currentChapter before it is checked.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		shadowOf(getMainLooper()).idle();
		assertEquals(chapters[2].id, BookProcessorService.currentChapter.id);
		assertEquals(0f, service.getChapterProgress(), 0.001f);
		// The contents screen finishes itself after a seek.
		assertTrue(screen.getActivity().isFinishing());
	}

	@Test
	public void tabsFollowThePagerAndUpCloses() {
		ChaptersFragment screen = open();
		// Tabs and pager stay in step both ways: selecting tab 2 moves the pager, and moving the
		// pager to page 1 selects tab 1.
		screen.getActivity().getActionBar().selectTab(screen.getActivity().getActionBar().getTabAt(2));
		shadowOf(getMainLooper()).idle();
		assertEquals(2, ((android.support.v4.view.ViewPager) screen.getView().findViewById(R.id.pager)).getCurrentItem());
		((android.support.v4.view.ViewPager) screen.getView().findViewById(R.id.pager)).setCurrentItem(1);
		assertEquals(1, screen.getActivity().getActionBar().getSelectedNavigationIndex());
		// Up (android.R.id.home) finishes the screen.
		shadowOf(screen.getActivity()).clickMenuItem(android.R.id.home);
		assertTrue(screen.getActivity().isFinishing());
	}

	@Test
	public void bookmarksTabSeeksToTheBookmarkAndDeletes() {
		ChaptersFragment screen = open();
		screen.getActivity().getActionBar().selectTab(screen.getActivity().getActionBar().getTabAt(2));
		shadowOf(getMainLooper()).idle();
		// With no bookmarks stored, the empty-state layout is shown.
		View root = screen.thirdTab.getView();
		assertEquals(View.VISIBLE, root.findViewById(R.id.noBookmarkLayout).getVisibility());

		// Both bookmarks sit half way through their chapter. The screen is opened again so it
		// loads the new rows.
		BookmarkTable.insertBookmark(app, bookId, chapters[2].id, chapters[2].title, 0.5f);
		BookmarkTable.insertBookmark(app, bookId, chapters[1].id, chapters[1].title, 0.5f);
		screen = open();
		screen.getActivity().getActionBar().selectTab(screen.getActivity().getActionBar().getTabAt(2));
		shadowOf(getMainLooper()).idle();
		ListView list = (ListView) screen.thirdTab.getView().findViewById(R.id.bookmarkListView);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Row 0 is the Глава 2 bookmark, which was inserted first; the row shows the chapter
		// title, its page and a relative date.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Глава 2", text(row, R.id.bookmarkTitle));
		assertEquals("стр. 19", text(row, R.id.pageNum));
		assertEquals("сегодня", text(row, R.id.bookmarkDate));

		// row menu: delete only
		row.findViewById(R.id.bookmarkMenuButton).performClick();
		// The bookmark popup has no share item. Delete removes the row from both the adapter and
		// the table, leaving only the nested part's bookmark.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertNull(popup.getMenu().findItem(R.id.shareAction));
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.deleteAction));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(chapters[1].id, BookmarkTable.getBookmarks(app, bookId)[0].chapterId);

		// Tapping the remaining bookmark seeks to its chapter and to roughly its stored 0.5
		// progress, within a tolerance of 0.05.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(getMainLooper()).idle();
		assertEquals(chapters[1].id, BookProcessorService.currentChapter.id);
		assertEquals(0.5f, service.getChapterProgress(), 0.05f);
		assertTrue(screen.getActivity().isFinishing());
	}

	@Test
	public void notesTabShowsPageAndDateSharesDeletesAndOpensTheNote() {
		// The first note keeps its insert-time date and shows as today; setDate rewrites the dates
		// of the other two.
		NoteTable.insertNote(app, bookId, chapters[1].id, 0f, "Вложенная часть", "мой комментарий");
		long yesterday = NoteTable.insertNote(app, bookId, chapters[2].id, 0.5f, "Вторая глава", "");
		long old = NoteTable.insertNote(app, bookId, chapters[2].id, 0.5f, "Старая", "");
		// Calendar.add carries over into the month and year, so this value is yesterday even on
		// the first day of a year.
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DAY_OF_YEAR, -1);
		setDate(yesterday, day.getTimeInMillis());
		// Dates older than yesterday are shown as a numeric day.month.year string;
		// GregorianCalendar months are zero-based.
		setDate(old, new GregorianCalendar(2020, 2, 5, 12, 0).getTimeInMillis());
		ChaptersFragment screen = open();
		ListView list = (ListView) screen.secondTab.getView().findViewById(R.id.noteListView);
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Вложенная часть", text(first, R.id.noteText));
		// A note at progress 0 of the nested part lands on that chapter's start page, 7.
		assertEquals("стр. 7", text(first, R.id.pageNum));
		assertEquals("сегодня", text(first, R.id.noteDate));
		assertEquals("стр. 19", text(list.getAdapter().getView(1, null, list), R.id.pageNum));
		assertEquals("вчера", text(list.getAdapter().getView(1, null, list), R.id.noteDate));
		assertEquals("05.03.2020", text(list.getAdapter().getView(2, null, list), R.id.noteDate));

		first.findViewById(R.id.noteMenuButton).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Share starts a chooser. The actual send intent is wrapped in its EXTRA_INTENT, and that
		// intent's EXTRA_TEXT carries the book title, the quote and the comment.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.shareAction));
		Intent chooser = shadowOf(screen.getActivity()).getNextStartedActivity();
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("Заметка на книгу Тестовая книга")
				&& shared.contains("Отрывок: Вложенная часть. Комментарий: мой комментарий"));

		// Deleting the oldest note (row 2) removes it from both the adapter and the table.
		list.getAdapter().getView(2, null, list).findViewById(R.id.noteMenuButton).performClick();
		popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.deleteAction));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, NoteTable.getNotes(app, bookId).length);

		// a tap edits the note's comment; Up leaves without saving
		list.performItemClick(first, 0, 0);
		// The tap starts NoteActivity, which is built here from the started intent.
		Intent edit = shadowOf(screen.getActivity()).getNextStartedActivity();
		assertEquals(NoteActivity.class.getName(), edit.getComponent().getClassName());
		NoteActivity note = Robolectric.buildActivity(NoteActivity.class, edit).setup().get();
		assertEquals("мой комментарий", comment(note).getText().toString());
		comment(note).setText("переписано");
		note.findViewById(R.id.saveNoteButton).performClick();
		assertTrue(note.isFinishing());
		// Save writes only this note's comment; the other remaining note keeps its empty comment.
		assertEquals("переписано", NoteTable.getNotes(app, bookId)[0].noteComment);
		assertEquals("", NoteTable.getNotes(app, bookId)[1].noteComment);
		// A second NoteActivity built from the same intent checks that Up finishes without storing
		// the typed text.
		note = Robolectric.buildActivity(NoteActivity.class, edit).setup().get();
		comment(note).setText("не сохранять");
		shadowOf(note).clickMenuItem(android.R.id.home);
		assertTrue(note.isFinishing());
		assertEquals("переписано", NoteTable.getNotes(app, bookId)[0].noteComment);
	}

	private static TextView comment(NoteActivity note) {
		return (TextView) note.findViewById(R.id.noteComment);
	}

	/**
	 * Overwrites added_date for one row of the notes table using bound arguments; the notes tab
	 * renders its date from this column.
	 */
	private void setDate(long noteId, long date) {
		ChitatelDatabaseHelper.getInstance(app).getDatabase().execSQL("update notes set added_date = ? where _id = ?",
				new Object[]{date, noteId});
	}

	@Test
	public void theReadersSelectionMenuAddsANote() {
		// on the second page of the first chapter
		TextView page = (TextView) reader.findViewById(R.id.readerTVmock);
		// A down and an up at the same point make a tap. Idling lets the reader act on it before
		// any text is selected.
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 300, 100, 0));
		shadowOf(getMainLooper()).idle();
		// Selects the first seven characters and keeps them as the expected quote.
		Selection.setSelection((Spannable) page.getText(), 0, 7);
		String quote = page.getText().subSequence(0, 7).toString();
		// Calls the selection menu's note action directly, with a null ActionMode and a fake item
		// that carries R.id.noteText.
		page.getCustomSelectionActionModeCallback().onActionItemClicked(null, new RoboMenuItem(R.id.noteText));
		NoteActivity activity = Robolectric.buildActivity(NoteActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
		assertEquals(quote, ((TextView) activity.findViewById(R.id.noteQuote)).getText().toString());
		comment(activity).setText("важно");
		activity.findViewById(R.id.saveNoteButton).performClick();
		assertTrue(activity.isFinishing());
		// The saved note holds the quote, the comment, the first chapter's id and the service's
		// current progress, which is above zero on the second page.
		NoteTable.NoteData note = NoteTable.getNotes(app, bookId)[0];
		assertEquals(quote, note.noteText);
		assertEquals("важно", note.noteComment);
		assertEquals(chapters[0].id, note.chapterId);
		assertTrue(note.chapterProgress > 0);
		assertEquals(service.getChapterProgress(), note.chapterProgress, 0.0001f);
	}
}
