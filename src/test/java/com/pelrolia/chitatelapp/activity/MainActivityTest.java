/*
 * Robolectric tests for the main shelf screen: first-start voice setup, the book grid and its
 * filters, search, editing, deletion and adding books. setUp resets the database helper singleton
 * and the adapter's static selection set, and makes AsyncTasks run inline, so background work
 * finishes before the assertions run. start writes the first-start flag, builds MainActivity and
 * idles the looper, and tearDown destroys whatever start last built. Tests usually insert books
 * straight into BookDataTable before start. Helpers such as grid, tap and openedBookId read the
 * grid or the intent the activity started.
 */
package com.pelrolia.chitatelapp.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.lamerman.FileDialog;
import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.adapter.BookCursorAdapter;
import com.pelrolia.chitatelapp.custom.view.BookElementView;
import com.pelrolia.chitatelapp.custom.view.ReadingProgressView;
import com.pelrolia.chitatelapp.database.helper.ChitatelDatabaseHelper;
import com.pelrolia.chitatelapp.database.table.BookDataTable;
import com.pelrolia.chitatelapp.database.table.BookmarkTable;
import com.pelrolia.chitatelapp.helpers.VoiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Minimal one-section FB2 with an author and a title; the add-menu test imports it and checks
	 * the parsed title.
	 */
	static final String FB2 = "<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook><description><title-info>"
			+ "<author><first-name>Пётр</first-name><last-name>Лесной</last-name></author>"
			+ "<book-title>Зимний лес</book-title></title-info></description>"
			+ "<body><section><title><p>Снег</p></title><p>Снег лёг на ели.</p></section></body></FictionBook>";

	Application app;
	/**
	 * Set by start and torn down in tearDown. A test that starts twice destroys the earlier
	 * controller itself, because start overwrites this field.
	 */
	ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(ChitatelDatabaseHelper.class, "instance", null);
		// selectedIds is static, so a fresh set keeps edit-mode selections from leaking between
		// tests.
		BookCursorAdapter.selectedIds = new HashSet<Long>();
		// Runs AsyncTask work on the calling thread, so importing and unzipping finish within
		// start or within a click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
	}

	MainActivity start(boolean firstStart) throws Exception {
		// Later starts find the sample book copied by the first one and leave the shelf as it is.
		File sample = new File(app.getExternalFilesDir(null), "books/utro_v_sadu.fb2");
		// mkdirs returns true only when it creates the folder. So the empty sample file is made
		// only if the books folder does not exist yet, and a folder left by an earlier start in
		// the same test is left as it is.
		if (!firstStart && sample.getParentFile().mkdirs())
			sample.createNewFile();
		// commit writes synchronously, so the activity sees the flag as soon as it is created.
		app.getSharedPreferences("APP_SHARED_PREFS", Context.MODE_PRIVATE).edit()
				.putBoolean("IS_FIRST_START", firstStart).commit();
		// setup runs the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller.get();
	}

	/**
	 * Advances the main looper clock by 200 ms, running delayed posts that fall due in that time
	 * as well as those already due.
	 */
	static void idle() {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/**
	 * Idles first so pending adapter updates reach the grid before it is read.
	 */
	static GridView grid(Activity activity) {
		idle();
		return (GridView) activity.findViewById(R.id.booksGridView);
	}

	/**
	 * Inserts a row whose path is built from the title; the tests check only the title, the author
	 * and the new flag.
	 */
	static long book(Context ctx, String title, String author, boolean isNew) {
		return BookDataTable.insertBook(ctx, "/tmp/" + title + ".fb2", title, author, "1", isNew);
	}

	/**
	 * Reads child views, so i matches the adapter position only while the grid is scrolled to the
	 * top.
	 */
	static String titleAt(GridView grid, int i) {
		return ((BookElementView) grid.getChildAt(i)).getBookTitle();
	}

	static void tap(GridView grid, int i) {
		grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
	}

	/**
	 * Clicks an item of the most recently shown popup; an id missing from that menu hands null to
	 * the listener.
	 */
	static void popupClick(int id) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
	}

	/**
	 * Depth-first, pre-order search of the view tree. Returns the first view of the given type,
	 * including the root itself, or null if there is none.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Takes the next started activity. If nothing was started, the intent is null and the call
	 * fails.
	 */
	static long openedBookId(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
		// the book travels in the Intent; an odd row id must not read as a file descriptor
		assertFalse(intent.hasFileDescriptors());
		return ((BookDataTable.BookDataElement) intent.getParcelableExtra("SELECTED_BOOK")).rowId;
	}

	/**
	 * Registers an external storage dir so getObbDir resolves, then writes an OBB zip named from
	 * the package name, holding one three-byte voice.dat entry.
	 */
	void makeObb() throws Exception {
		ShadowEnvironment.addExternalDir("sdcard");
		File obb = new File(app.getObbDir(), "main.1." + app.getPackageName() + ".obb");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		zip.putNextEntry(new ZipEntry("voice.dat"));
		zip.write(new byte[] {1, 2, 3});
		zip.close();
	}

	@Test
	public void firstStartUnzipsTheBundledVoiceAndRestartsIntoTheShelf() throws Exception {
		makeObb();
		MainActivity activity = start(true);

		// With the archive present, the setup screen reports completion and shows OK. The entry is
		// unpacked under the Russian voices folder, an English folder is created, and config.cfg
		// gets a velocity of 1.0.
		assertEquals("Готово", activity.installingProgress.getText().toString());
		assertEquals(View.VISIBLE, activity.okButton.getVisibility());
		File voices = new File(app.getExternalFilesDir(null), "voices");
		assertTrue(new File(voices, "languages/Russian/Voices/voice.dat").exists());
		assertTrue(new File(voices, "languages/English/Voices").isDirectory());
		assertTrue(new String(Files.readAllBytes(new File(voices, "config.cfg").toPath()), "UTF-8")
				.contains("<elocution_velocity>1.0</elocution_velocity>"));
		// The installed voice then counts as both loaded and bought.
		assertTrue(VoiceHelper.getVoice(app, 5, 1).isLoaded(app));
		assertTrue(VoiceHelper.getVoice(app, 5, 1).isBought(app));

		// Instruction pager over the setup screen: the button comes with the last page and closes it.
		Dialog instruction = activity.instructionDialog;
		View next = instruction.findViewById(R.id.instructionNextButton);
		ViewPager pager = (ViewPager) instruction.findViewById(R.id.instructionPager);
		// Next is hidden on the middle page and shown on the last one (index 2), where the page
		// indicator is gone. Clicking it dismisses the dialog and clears the field.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals(View.INVISIBLE, next.getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.GONE, instruction.findViewById(R.id.instructionPageIndicator).getVisibility());
		next.performClick();
		assertFalse(instruction.isShowing());
		assertNull(activity.instructionDialog);

		// OK leads to the shelf, which holds only the sample book copied on first start.
		activity.okButton.performClick();
		idle();
		GridView grid = grid(controller.get());
		assertEquals(1, grid.getCount());
		assertEquals("Утро в саду", titleAt(grid, 0));
		assertEquals("Анна Светлова", ((BookDataTable.BookDataElement) grid.getAdapter().getItem(0)).author);
	}

	@Test
	public void firstStartWithoutArchiveSaysSoAndIsNotRepeated() throws Exception {
		// Without an archive, the screen says so and OK still appears, but no voice is loaded. The
		// first-start flag is cleared so setup is not repeated, and the sample book becomes row 1.
		MainActivity activity = start(true);
		assertEquals("Архив голоса не найден", activity.installingProgress.getText().toString());
		assertEquals(View.VISIBLE, activity.okButton.getVisibility());
		assertFalse(VoiceHelper.getVoice(app, 5, 1).isLoaded(app));
		assertFalse(app.getSharedPreferences("APP_SHARED_PREFS", 0).getBoolean("IS_FIRST_START", true));
		assertEquals(1, BookDataTable.getBookByUri(app, Uri.fromFile(new File(app.getExternalFilesDir(null),
				"books/utro_v_sadu.fb2"))).rowId);

		// Later starts go to the shelf, and a deleted sample book is not put back.
		BookDataTable.deleteBook(app, 1L);
		// The first controller is destroyed here before start replaces it. Because the books
		// folder already exists, start(false) creates no file, and the grid stays empty after the
		// deletion.
		controller.pause().stop().destroy();
		activity = start(false);
		assertEquals(0, grid(activity).getCount());
	}

	@Test
	public void anArchiveFoundAfterTheFirstStartIsSetUpOnConfirm() throws Exception {
		// The archive exists but this is not a first start, so the shelf asks first. The positive
		// button installs the voice and the dialog closes.
		makeObb();
		start(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(new File(app.getExternalFilesDir(null), "voices/languages/Russian/Voices/voice.dat").exists());
		assertTrue(VoiceHelper.getVoice(app, 5, 1).isLoaded(app));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shelfShowsBooksInAGridAndTheWelcomeCanBeHidden() throws Exception {
		Context ctx = app;
		// Only the second book is flagged new, so only it shows the new mark. The 0.5 bookmark is
		// what the first cover's progress view reports.
		long read = book(ctx, "Война и мир", "Лев Толстой", false);
		book(ctx, "Нос", "Николай Гоголь", true);
		BookmarkTable.insertBookmark(ctx, -read, "c1", "Том 1", 0.5f);
		MainActivity activity = start(false);
		GridView grid = grid(activity);

		// The grid has three columns and two books, and the first book has a cover bitmap.
		assertEquals(3, grid.getNumColumns());
		assertEquals(2, grid.getChildCount());
		BookElementView first = (BookElementView) grid.getChildAt(0);
		BookElementView second = (BookElementView) grid.getChildAt(1);
		assertEquals("Война и мир", first.getBookTitle());
		assertEquals("Лев Толстой", first.getAuthor());
		assertEquals(0.5f, find(first, ReadingProgressView.class).getReadingPercentProgress(), 0.001f);
		assertFalse(first.getIsNewBookMarkShowed());
		assertTrue(second.getIsNewBookMarkShowed());
		assertTrue(first.getCoverBitmap() != null);

		// The welcome dialog shows on the shelf. After Hide is pressed, a restart shows no new
		// dialog, so the latest dialog is still that same dismissed object.
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome == activity.welcomeDialog && welcome.isShowing());
		welcome.findViewById(R.id.welcomeHideButton).performClick();
		assertFalse(welcome.isShowing());
		controller.pause().stop().destroy();
		start(false);
		assertTrue(ShadowDialog.getLatestDialog() == welcome);
	}

	@Test
	public void tapOnABookOpensItInTheReader() throws Exception {
		book(app, "Нос", "Николай Гоголь", false);
		long id = book(app, "Шинель", "Николай Гоголь", false);
		MainActivity activity = start(false);
		// Index 1 is the second inserted book, and the reader intent carries its row id.
		tap(grid(activity), 1);
		assertEquals(id, openedBookId(activity));
	}

	@Test
	public void filterShowsAllRecentOrNewBooks() throws Exception {
		// recent is marked opened an hour ago (3600000 ms) and old two days ago (2 * 86400000 ms).
		// Нечитанная is never opened, and Новая is flagged new.
		long recent = book(app, "Недавняя", "А", false);
		long old = book(app, "Давняя", "Б", false);
		book(app, "Новая", "В", true);
		book(app, "Нечитанная", "Г", false);
		BookDataTable.updateBook(app, recent, false, System.currentTimeMillis() - 3600000L);
		BookDataTable.updateBook(app, old, false, System.currentTimeMillis() - 2 * 86400000L);
		MainActivity activity = start(false);
		assertEquals(4, grid(activity).getCount());

		// Navigation item 1 keeps only the book opened an hour ago, so two days ago falls outside
		// that filter. Item 2 keeps only new books, and item 0 shows all four again.
		activity.getActionBar().setSelectedNavigationItem(1);
		GridView grid = grid(activity);
		assertEquals(1, grid.getCount());
		assertEquals("Недавняя", titleAt(grid, 0));
		activity.getActionBar().setSelectedNavigationItem(2);
		grid = grid(activity);
		assertEquals(1, grid.getCount());
		assertEquals("Новая", titleAt(grid, 0));
		activity.getActionBar().setSelectedNavigationItem(0);
		assertEquals(4, grid(activity).getCount());
	}

	@Test
	public void searchFiltersByAuthorAndTitleAndOpensTheFoundBook() throws Exception {
		book(app, "Утро в саду", "Анна Светлова", false);
		long found = book(app, "Вечер", "Анна Светлова", false);
		book(app, "Нос", "Николай Гоголь", false);
		MainActivity activity = start(false);
		grid(activity);
		// Opening search hides the grid and shows the result list instead.
		shadowOf(activity).clickMenuItem(R.id.shelfSearchAction);
		idle();
		GridView grid = (GridView) activity.findViewById(R.id.booksGridView);
		ListView list = (ListView) activity.findViewById(R.id.findedBooksLV);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());

		SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
		// Matching ignores case, so the uppercase surname finds both of that author's books.
		// 'светлова веч' matches one book but the reversed 'вечер светлова' matches none, and a
		// blank query lists nothing.
		search.setQuery("СВЕТЛОВА", false);
		assertEquals(2, list.getAdapter().getCount());
		search.setQuery("светлова веч", false);
		assertEquals(1, list.getAdapter().getCount());
		search.setQuery("вечер светлова", false);
		assertEquals(0, list.getAdapter().getCount());
		search.setQuery("  ", false);
		assertEquals(0, list.getAdapter().getCount());

		// Picking a result opens that book and brings the grid back in place of the list.
		search.setQuery("веч", false);
		idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(found, openedBookId(activity));
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		// the bar's up arrow closes the search on the tap itself, not only on the menu's rebuild
		shadowOf(activity).clickMenuItem(R.id.shelfSearchAction);
		idle();
		search = find(activity.getWindow().getDecorView(), SearchView.class);
		ArrayList<View> up = new ArrayList<>();
		// The up arrow is found by its content description, Navigate up.
		activity.getWindow().getDecorView().findViewsWithText(up, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		up.get(0).performClick();
		assertFalse(search.isShown());
		assertEquals(View.VISIBLE, grid.getVisibility());
	}

	@Test
	public void longPressEditsTitleAndAuthorAndWarnsWhenBothAreEmpty() throws Exception {
		book(app, "Нос", "Гоголь", false);
		long other = book(app, "Шинель", "Гоголь", false);
		MainActivity activity = start(false);
		GridView grid = grid(activity);
		// The long-press listener returns true, consuming the press, and opens an edit dialog
		// filled from the row.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 1));
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView title = (TextView) dialog.findViewById(R.id.titleET);
		TextView author = (TextView) dialog.findViewById(R.id.authorET);
		assertEquals("Нос", title.getText().toString());
		assertEquals("Гоголь", author.getText().toString());

		// With both fields empty, Save shows a toast and keeps the dialog open.
		title.setText("");
		author.setText("");
		dialog.findViewById(R.id.saveBookDataButton).performClick();
		assertEquals("Введите название или автора", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// A title alone is enough to save; the author is stored as the empty string and the other
		// book is left unchanged.
		title.setText("Нос (повесть)");
		dialog.findViewById(R.id.saveBookDataButton).performClick();
		assertFalse(dialog.isShowing());
		grid = grid(activity);
		assertEquals("Нос (повесть)", titleAt(grid, 0));
		assertEquals("", ((BookDataTable.BookDataElement) grid.getAdapter().getItem(0)).author);
		assertEquals("Шинель", BookDataTable.getBook(app, other).title);
	}

	@Test
	public void editModeSelectsAndDeletesOnlyTheSelectedBooks() throws Exception {
		long keep = book(app, "Первая", "А", false);
		book(app, "Вторая", "Б", false);
		book(app, "Третья", "В", false);
		MainActivity activity = start(false);
		GridView grid = grid(activity);
		// Edit mode puts a custom view into the bar, holding a counter that uses Russian plural
		// forms for the count.
		shadowOf(activity).clickMenuItem(R.id.shelfEditAction);
		idle();
		View bar = activity.getActionBar().getCustomView();
		TextView counter = (TextView) bar.findViewById(R.id.selectedBookCountTV);
		assertEquals("0 книг", counter.getText().toString().trim());

		// In edit mode a tap selects the book instead of opening it. The counter's popup then
		// selects all three books or clears the selection.
		tap(grid, 1);
		assertEquals("1 книга", counter.getText().toString().trim());
		assertTrue(((BookElementView) grid.getChildAt(1)).getIsSelected());
		counter.performClick();
		popupClick(R.id.selectAllBooksAction);
		assertEquals("3 книги", counter.getText().toString().trim());
		counter.performClick();
		popupClick(R.id.unselectAllBooksAction);
		assertEquals("0 книг", counter.getText().toString().trim());

		// A second tap on the same book unselects it, so taps on 1, 2, 0, 0 leave two books
		// selected.
		tap(grid, 1);
		tap(grid, 2);
		tap(grid, 0);
		tap(grid, 0);
		assertEquals("2 книги", counter.getText().toString().trim());
		// Remove deletes only the two selected books and resets the counter.
		shadowOf(activity).clickMenuItem(R.id.removeBooksAction);
		grid = grid(activity);
		assertEquals(1, grid.getCount());
		assertEquals("Первая", titleAt(grid, 0));
		assertEquals("0 книг", counter.getText().toString().trim());

		// The check mark ends edit mode: a tap opens the book again.
		bar.findViewById(R.id.finishEditButton).performClick();
		idle();
		tap(grid, 0);
		assertEquals(keep, openedBookId(activity));
	}

	@Test
	public void addMenuImportsAPickedFileOrOpensTheBrowser() throws Exception {
		// The book is written to the cache dir and handed back as the picker's RESULT_PATH.
		File file = new File(app.getCacheDir(), "zima.fb2");
		Files.write(file.toPath(), FB2.getBytes("UTF-8"));
		MainActivity activity = start(false);
		grid(activity);
		// Add from local opens FileDialog for a result, and its format filter holds fb2.zip at
		// index 4.
		shadowOf(activity).clickMenuItem(R.id.shelfAddAction);
		popupClick(R.id.addFromLocal);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FileDialog.class.getName(), pick.getComponent().getClassName());
		assertEquals("fb2.zip", pick.getStringArrayExtra("FORMAT_FILTER")[4]);

		// A successful pick imports the file, reads the FB2 title and opens the new book in the
		// reader.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", file.getPath()));
		long id = openedBookId(activity);
		assertEquals("Зимний лес", BookDataTable.getBook(app, id).title);
		assertEquals(1, grid(activity).getCount());

		// A file that is no book gives a message and opens nothing.
		shadowOf(activity).clearNextStartedActivities();
		// Earlier intents are cleared first, so the null check sees only what this call starts. A
		// path to a missing pdf gives the failure toast.
		activity.openBookUri(Uri.parse(new File(app.getCacheDir(), "none.pdf").getPath()));
		assertEquals("Не удалось открыть книгу", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Add from web starts WebBrowserActivity.
		shadowOf(activity).clickMenuItem(R.id.shelfAddAction);
		popupClick(R.id.addFromWeb);
		assertEquals(WebBrowserActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
