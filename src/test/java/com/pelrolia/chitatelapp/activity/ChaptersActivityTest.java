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
import com.zalratec.book.Chapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ChaptersActivityTest {
	private static final String FB2 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\"><description><title-info>"
			+ "<author><first-name>Иван</first-name><last-name>Петров</last-name></author>"
			+ "<book-title>Тестовая книга</book-title></title-info></description><body>"
			+ "<section><title><p>Глава 1</p></title><p>Первая глава, довольно длинная строка текста.</p>"
			+ "<section><title><p>Часть 1.1</p></title><p>Вложенная часть первой главы.</p></section></section>"
			+ "<section><title><p>Глава 2</p></title><p>Вторая глава книги и её последние слова.</p></section>"
			+ "</body></FictionBook>";

	private Application app;
	private BookProcessorService service;
	private long bookId;
	private Chapter[] chapters;

	/** The reader's service with the book loaded, as opening the book from the shelf leaves it. */
	@Before
	public void openBook() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(ChitatelDatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(CacheDatabaseHelper.class, "instance", null);
		File file = new File(app.getFilesDir(), "book.fb2");
		FileOutputStream out = new FileOutputStream(file);
		out.write(FB2.getBytes("UTF-8"));
		out.close();
		bookId = BookDataTable.insertBookFromUri(app, Uri.fromFile(file));
		Intent intent = new Intent(app, BookProcessorService.class).putExtra("SELECTED_BOOK", BookDataTable.getBook(app, bookId));
		service = Robolectric.buildService(BookProcessorService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BookProcessorService.class), service.onBind(intent));
		for (int i = 0; i < 1000 && BookProcessorService.currentChapter == null; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		((Thread) ReflectionHelpers.getField(service, "prefetchThread")).join();
		((Thread) ReflectionHelpers.getField(service, "initThread")).join();
		chapters = BookProcessorService.bookContent.getChapters();
		// pages as the reader counts them: chapters start on pages 0, 2 and 5 and span 2, 3, 4
		BookProcessorService.wordOffsets = new int[]{0, 2, 5};
		BookProcessorService.highlightRanges = new int[]{2, 3, 4};
		BookProcessorService.ttsReady = true;
	}

	private ChaptersFragment open() {
		ChaptersActivity activity = Robolectric.buildActivity(ChaptersActivity.class).setup().get();
		return (ChaptersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chaptersFragment);
	}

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
		assertEquals("\t\t\tЧасть 1.1", text(nested, R.id.chapterTitle));
		assertEquals("1", text(current, R.id.pageNumberTextView));
		assertEquals("3", text(nested, R.id.pageNumberTextView));
		assertEquals(View.VISIBLE, current.findViewById(R.id.currentChapter).getVisibility());
		assertFalse(nested.findViewById(R.id.currentChapter).getVisibility() == View.VISIBLE);

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		shadowOf(getMainLooper()).idle();
		assertEquals(chapters[2].id, BookProcessorService.currentChapter.id);
		assertEquals(0f, service.getChapterProgress(), 0.001f);
		assertTrue(screen.getActivity().isFinishing());
	}

	@Test
	public void tabsFollowThePagerAndUpCloses() {
		ChaptersFragment screen = open();
		screen.getActivity().getActionBar().selectTab(screen.getActivity().getActionBar().getTabAt(2));
		shadowOf(getMainLooper()).idle();
		assertEquals(2, ((android.support.v4.view.ViewPager) screen.getView().findViewById(R.id.pager)).getCurrentItem());
		((android.support.v4.view.ViewPager) screen.getView().findViewById(R.id.pager)).setCurrentItem(1);
		assertEquals(1, screen.getActivity().getActionBar().getSelectedNavigationIndex());
		shadowOf(screen.getActivity()).clickMenuItem(android.R.id.home);
		assertTrue(screen.getActivity().isFinishing());
	}

	@Test
	public void bookmarksTabSeeksToTheBookmarkAndDeletes() {
		ChaptersFragment screen = open();
		screen.getActivity().getActionBar().selectTab(screen.getActivity().getActionBar().getTabAt(2));
		shadowOf(getMainLooper()).idle();
		View root = screen.thirdTab.getView();
		assertEquals(View.VISIBLE, root.findViewById(R.id.noBookmarkLayout).getVisibility());

		BookmarkTable.insertBookmark(app, bookId, chapters[2].id, chapters[2].title, 0.5f);
		BookmarkTable.insertBookmark(app, bookId, chapters[1].id, chapters[1].title, 0.5f);
		screen = open();
		screen.getActivity().getActionBar().selectTab(screen.getActivity().getActionBar().getTabAt(2));
		shadowOf(getMainLooper()).idle();
		ListView list = (ListView) screen.thirdTab.getView().findViewById(R.id.bookmarkListView);
		assertEquals(View.VISIBLE, list.getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Глава 2", text(row, R.id.bookmarkTitle));
		assertEquals("стр. 7", text(row, R.id.pageNum));
		assertEquals("сегодня", text(row, R.id.bookmarkDate));

		// row menu: delete only
		row.findViewById(R.id.bookmarkMenuButton).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertNull(popup.getMenu().findItem(R.id.shareAction));
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.deleteAction));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(chapters[1].id, BookmarkTable.getBookmarks(app, bookId)[0].chapterId);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(getMainLooper()).idle();
		assertEquals(chapters[1].id, BookProcessorService.currentChapter.id);
		assertEquals(0.5f, service.getChapterProgress(), 0.05f);
		assertTrue(screen.getActivity().isFinishing());
	}

	@Test
	public void notesTabShowsPageAndDateSharesDeletesAndOpensTheNote() {
		long today = NoteTable.insertNote(app, bookId, chapters[1].id, 0f, "Вложенная часть", "мой комментарий");
		long yesterday = NoteTable.insertNote(app, bookId, chapters[2].id, 0.5f, "Вторая глава", "");
		long old = NoteTable.insertNote(app, bookId, chapters[2].id, 0.5f, "Старая", "");
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.add(java.util.Calendar.DAY_OF_YEAR, -1);
		setDate(yesterday, day.getTimeInMillis());
		setDate(old, new GregorianCalendar(2020, 2, 5, 12, 0).getTimeInMillis());
		ChaptersFragment screen = open();
		ListView list = (ListView) screen.secondTab.getView().findViewById(R.id.noteListView);
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Вложенная часть", text(first, R.id.noteText));
		assertEquals("стр. 3", text(first, R.id.pageNum));
		assertEquals("сегодня", text(first, R.id.noteDate));
		assertEquals("стр. 7", text(list.getAdapter().getView(1, null, list), R.id.pageNum));
		assertEquals("вчера", text(list.getAdapter().getView(1, null, list), R.id.noteDate));
		assertEquals("05.03.2020", text(list.getAdapter().getView(2, null, list), R.id.noteDate));

		first.findViewById(R.id.noteMenuButton).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.shareAction));
		Intent chooser = shadowOf(screen.getActivity()).getNextStartedActivity();
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("Заметка на книгу Тестовая книга")
				&& shared.contains("Отрывок: Вложенная часть. Комментарий: мой комментарий"));

		list.getAdapter().getView(2, null, list).findViewById(R.id.noteMenuButton).performClick();
		popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.deleteAction));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, NoteTable.getNotes(app, bookId).length);

		list.performItemClick(first, 0, 0);
		Intent edit = shadowOf(screen.getActivity()).getNextStartedActivity();
		assertEquals(NoteActivity.class.getName(), edit.getComponent().getClassName());
		assertFalse(edit.getBooleanExtra("isActionAddNewNote", true));
		assertEquals(today, ((NoteTable.NoteData) edit.getParcelableExtra("NOTE")).rowId);
	}

	private void setDate(long noteId, long date) {
		ChitatelDatabaseHelper.getInstance(app).getDatabase().execSQL("update notes set added_date = ? where _id = ?",
				new Object[]{date, noteId});
	}

	@Test
	public void noteActivityAddsAndEditsTheComment() {
		Intent add = new Intent(app, NoteActivity.class).putExtra("isActionAddNewNote", true)
				.putExtra("noteText", "Вторая глава книги").putExtra("BOOK_ID", bookId)
				.putExtra("CHAPTER_ID", chapters[2].id).putExtra("CHAPTER_PROGRESS", 0.25f);
		NoteActivity activity = Robolectric.buildActivity(NoteActivity.class, add).setup().get();
		assertEquals("Вторая глава книги", ((TextView) activity.findViewById(R.id.noteQuote)).getText().toString());
		((TextView) activity.findViewById(R.id.noteComment)).setText("важно");
		activity.findViewById(R.id.saveNoteButton).performClick();
		assertTrue(activity.isFinishing());
		NoteTable.NoteData note = NoteTable.getNotes(app, bookId)[0];
		assertEquals(chapters[2].id, note.chapterId);
		assertEquals(0.25f, note.chapterProgress, 0.0001f);
		assertEquals("важно", note.noteComment);

		Intent edit = new Intent(app, NoteActivity.class).putExtra("isActionAddNewNote", false).putExtra("NOTE", note);
		activity = Robolectric.buildActivity(NoteActivity.class, edit).setup().get();
		assertEquals("важно", ((TextView) activity.findViewById(R.id.noteComment)).getText().toString());
		((TextView) activity.findViewById(R.id.noteComment)).setText("переписано");
		activity.findViewById(R.id.saveNoteButton).performClick();
		assertEquals(1, NoteTable.getNotes(app, bookId).length);
		assertEquals("переписано", NoteTable.getNotes(app, bookId)[0].noteComment);

		// Up leaves without saving
		activity = Robolectric.buildActivity(NoteActivity.class, edit).setup().get();
		((TextView) activity.findViewById(R.id.noteComment)).setText("не сохранять");
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
		assertEquals("переписано", NoteTable.getNotes(app, bookId)[0].noteComment);
	}
}
