/*
 * Drives the reader screen on a generated three-chapter fb2 book, with a BookProcessorService
 * created and bound in-process, using touches, clicks and menu items. open() writes the book and
 * calls reopen(), which holds AsyncTask work until the activity is set up, releases it to the
 * serial executor, and waits until TTS is ready, the blocking overlay is gone and a page count
 * shows. Assertions read views and preferences as well as static fields of ReaderFragment and
 * BookProcessorService, such as page index, chapter index, current text and speechState. Results
 * therefore rely on the service and the fragment sharing one process.
 */
package com.pelrolia.chitatelapp.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.activity.ChaptersActivity;
import com.pelrolia.chitatelapp.activity.ReaderActivity;
import com.pelrolia.chitatelapp.activity.VoiceActivity;
import com.pelrolia.chitatelapp.database.table.BookDataTable;
import com.pelrolia.chitatelapp.database.table.BookmarkTable;
import com.pelrolia.chitatelapp.services.BookProcessorService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The reader screen on a three-chapter fb2 book, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderActivityTest {
	/**
	 * The book file is removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The reader's own preferences, where it saves text size, style, font and brightness.
	 */
	SharedPreferences prefs = app.getSharedPreferences("SharedPreference", 0);
	ActivityController<ReaderActivity> controller;
	ReaderActivity activity;
	ReaderFragment reader;
	BookProcessorService service;
	/**
	 * The inserted book's row id, kept for reopen() and the bookmark checks.
	 */
	long bookId;

	/** Makes the book, lets the service load it and opens the reader on it until it is ready. */
	private void open() throws Exception {
		StringBuilder fb2 = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\"><description><title-info>"
				+ "<author><first-name>Иван</first-name><last-name>Тестов</last-name></author>"
				+ "<book-title>Проба пера</book-title></title-info></description><body>");
		// Three chapters, each a title and 60 sentences, several pages apiece.
		for (int c = 1; c <= 3; c++) {
			fb2.append("<section><title><p>Глава ").append(c).append("</p></title>");
			for (int p = 1; p <= 60; p++)
				fb2.append("<p>Фраза ").append(p).append(" главы ").append(c).append(" о чтении вслух.</p>");
			fb2.append("</section>");
		}
		File file = tmp.newFile("book.fb2");
		FileOutputStream out = new FileOutputStream(file);
		out.write(fb2.append("</body></FictionBook>").toString().getBytes("UTF-8"));
		out.close();
		bookId = BookDataTable.insertBookFromUri(app, Uri.fromFile(file));
		reopen();
	}

	private void reopen() throws Exception {
		Intent intent = new Intent(app, ReaderActivity.class)
				.putExtra("SELECTED_BOOK", BookDataTable.getBook(app, bookId));
		// This is static, so it is cleared before each open; the swipe tests divide by it once the
		// page is measured.
		ReaderFragment.readerHeightPx = 0;
		// background work waits until the reader has connected, as parsing a real book takes longer
		List<Runnable> held = new ArrayList<>();
		// held::add stores AsyncTask jobs instead of running them.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		service = Robolectric.buildService(BookProcessorService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BookProcessorService.class), service.onBind(intent));
		controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		activity = controller.get();
		reader = (ReaderFragment) activity.getFragmentManager().findFragmentById(R.id.readerFragment);
		// Idling lets the reader's setup and binding finish before the held jobs run.
		shadowOf(getMainLooper()).idle();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The held jobs now run in order on background threads.
		for (Runnable work : held)
			AsyncTask.SERIAL_EXECUTOR.execute(work);
		waitFor(() -> BookProcessorService.ttsReady && reader.blockTransparentView.getVisibility() == View.GONE
				&& reader.pageCountText.length() > 0);
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds of 10 ms looper time plus a 10 ms sleep, about 10 s; a last idle runs
		// what the change posted before the assert.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		shadowOf(getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	/** Touch points x,y: the first goes down, the last up, those between move, 20 ms apart. */
	private void touch(View view, float... xy) {
		// Point k gets time t + 20k ms, so four points are at 0, 20, 40 and 60 ms.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// A single point sends only a down; a tap needs the same point twice.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0));
		}
		shadowOf(getMainLooper()).idle();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static int pixel(Drawable drawable) {
		// Tinted icons are compared by the colour at pixel (2, 2).
		return ((BitmapDrawable) drawable).getBitmap().getPixel(2, 2);
	}

	private String shownText() {
		// readerTextMock holds the page on screen, so its text is the page text.
		return reader.readerTextMock.getText().toString();
	}

	@Test
	public void opensBookWithFooterAndTitle() throws Exception {
		open();
		assertEquals("Проба пера", activity.getActionBar().getTitle());
		assertEquals("Проба пера", text(R.id.bookTitleTextView));
		// speechState is shown as the page total, which must exceed 3.
		assertTrue(BookProcessorService.speechState > 3);
		assertEquals("1 из " + BookProcessorService.speechState, text(R.id.pageCountTextView));
		assertEquals(text(R.id.pageCountTextView), text(R.id.pageInfoTV));
		// The percentage must start with a non-zero digit.
		assertTrue(text(R.id.percentCountTextView), text(R.id.percentCountTextView).matches("[1-9][0-9.,]*%"));
		assertEquals(View.VISIBLE, view(R.id.plannedTimeTV).getVisibility());
		// The planned time must be zero hours and one to nine minutes.
		assertTrue(text(R.id.plannedTimeTV), text(R.id.plannedTimeTV).matches("0ч [1-9]м"));
		assertTrue(shownText().startsWith("Глава 1"));
		// The page on screen is the start of the chapter text the service holds.
		assertTrue(BookProcessorService.currentText.toString().startsWith(shownText()));
		assertEquals(View.GONE, view(R.id.blockLayout).getVisibility());
	}

	/**
	 * A fixed 360×640 dp screen keeps the page layout and the touch positions below stable.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void turnsPagesAndChaptersAtTheEdges() throws Exception {
		open();
		TextView page = reader.readerTextMock;
		// last is chapter 1's last page index and lines its lines per page, both known after
		// layout.
		int last = ReaderFragment.totalPages, lines = ReaderFragment.linesPerPage;
		assertTrue(last > 1);
		// A swipe to the left, from 250 to 100, turns to page index 1.
		touch(page, 250, 100, 200, 100, 150, 100, 100, 100);
		assertEquals(1, ReaderFragment.pageIndex);
		assertEquals(BookProcessorService.currentText.subSequence(reader.lineEnds[lines - 1],
				reader.lineEnds[2 * lines - 1]).toString(), shownText());
		// Chapter progress is the page start as a fraction of the chapter length.
		assertEquals(reader.lineEnds[lines - 1], (int) (service.getChapterProgress() * BookProcessorService.currentText.length()));
		String shown = shownText();
		// Two centre taps 600 ms apart toggle the bars and leave the page unchanged.
		touch(page, 180, 100, 180, 100);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		touch(page, 180, 100, 180, 100);
		assertEquals(shown, shownText());
		// Taps near the right edge turn forward to the last page.
		for (int i = 1; i < last; i++)
			touch(page, 300, 100, 300, 100);
		assertEquals(last, ReaderFragment.pageIndex);
		assertTrue(BookProcessorService.currentText.toString().endsWith(shownText()));
		// One more forward tap opens chapter index 1 at its first page.
		touch(page, 300, 100, 300, 100);
		waitFor(() -> BookProcessorService.chapterIndex == 1 && ReaderFragment.pageIndex == 0
				&& shownText().startsWith("Глава 2"));
		// Chapter 1 has last + 1 pages, so the next chapter starts at page last + 2: with last 4,
		// page 6.
		assertEquals((last + 2) + " из " + BookProcessorService.speechState, text(R.id.pageInfoTV));
		// A swipe to the right from the first page goes back to the last page of chapter 1.
		touch(page, 100, 100, 150, 100, 200, 100, 250, 100);
		waitFor(() -> BookProcessorService.chapterIndex == 0 && ReaderFragment.pageIndex > 0
				&& BookProcessorService.currentText.toString().endsWith(shownText()));
		int end = ReaderFragment.pageIndex;
		// A tap near the left edge goes back one page.
		touch(page, 20, 100, 20, 100);
		assertEquals(end - 1, ReaderFragment.pageIndex);
		shown = shownText();
		// Closing and reopening keeps the same page.
		controller.pause().stop().destroy();
		reopen();
		assertEquals(shown, shownText());
	}

	@Test
	public void centreTapTogglesFullScreen() throws Exception {
		open();
		// A centre tap hides the action bar and play button at once and the other bars once 600 ms
		// have passed.
		touch(reader.readerTextMock, 160, 100, 160, 100);
		assertFalse(activity.getActionBar().isShowing());
		assertEquals(View.GONE, reader.playPauseButton.getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.GONE, reader.bottomBar.getVisibility());
		assertEquals(View.GONE, reader.brightSlider.getVisibility());
		assertEquals(View.GONE, reader.voiceSlider.getVisibility());
		// A second tap shows them all again.
		touch(reader.readerTextMock, 160, 100, 160, 100);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(activity.getActionBar().isShowing());
		assertEquals(View.VISIBLE, reader.bottomBar.getVisibility());
		assertEquals(View.VISIBLE, reader.voiceSlider.getVisibility());
		assertEquals(View.VISIBLE, reader.playPauseButton.getVisibility());
	}

	/**
	 * Style 0 is day, 1 sepia and 2 night; page and root share the background and only the
	 * matching button is selected.
	 */
	private void assertStyle(int style, int background, int textColor) {
		TextView page = reader.readerTextMock;
		assertEquals(background, ((ColorDrawable) page.getBackground()).getColor());
		assertEquals(background, ((ColorDrawable) reader.rootView.getBackground()).getColor());
		assertEquals(textColor, page.getCurrentTextColor());
		assertEquals(style == 0, view(R.id.dayStyleButton).isSelected());
		assertEquals(style == 1, view(R.id.SepiaStyleButton).isSelected());
		assertEquals(style == 2, view(R.id.NightStyleButton).isSelected());
	}

	@Test
	public void sizeStyleAndFontAreSavedAndRestored() throws Exception {
		// Stored before opening: size 31.5, night style and font id 3, which shows the Verdana
		// mark.
		prefs.edit().putFloat("TEXT_SIZE", 31.5f).putInt("STYLE", 2).putInt("FONT_ID", 3).commit();
		open();
		assertEquals("Размер\n31.5", text(R.id.SizeButton));
		assertStyle(2, Color.BLACK, Color.parseColor("#cacaca"));
		assertEquals(View.VISIBLE, view(R.id.VerdanaIV).getVisibility());
		click(R.id.settingsButton);
		assertEquals(View.VISIBLE, view(R.id.settingsMenuLayout).getVisibility());
		// Two presses up give 32 on both text views, and one press down gives 31.5 again.
		click(R.id.fontSizeUp);
		click(R.id.fontSizeUp);
		assertEquals(32f, reader.readerTextMock.getTextSize(), 0.01);
		assertEquals(32f, reader.readerText.getTextSize(), 0.01);
		click(R.id.fontSizeDown);
		assertEquals("Размер\n31.5", text(R.id.SizeButton));
		click(R.id.dayStyleButton);
		assertStyle(0, Color.WHITE, Color.BLACK);
		click(R.id.SepiaStyleButton);
		assertStyle(1, Color.parseColor("#FFEFD3"), Color.parseColor("#362414"));
		click(R.id.fontButton);
		assertEquals(View.VISIBLE, view(R.id.fontSettings).getVisibility());
		// Choosing Georgia closes the font list, moves the mark and applies the typeface of
		// Georgia's label.
		click(R.id.georgia);
		assertEquals(View.GONE, view(R.id.fontSettings).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.GeorgiaIV).getVisibility());
		assertEquals(View.GONE, view(R.id.VerdanaIV).getVisibility());
		assertEquals(((TextView) view(R.id.GeorgiaTV)).getTypeface(), reader.readerTextMock.getTypeface());
		click(R.id.fontButton);
		// Tapping the list's own layout closes it without changing the font.
		click(R.id.fontSettings);
		assertEquals(View.GONE, view(R.id.fontSettings).getVisibility());
		click(R.id.settingsButton);
		assertEquals(View.GONE, view(R.id.settingsMenuLayout).getVisibility());
		// Pausing saves size 31.5, sepia as 1 and Georgia as font id 6.
		controller.pause();
		assertEquals(31.5f, prefs.getFloat("TEXT_SIZE", 0), 0.01);
		assertEquals(1, prefs.getInt("STYLE", -1));
		assertEquals(6, prefs.getInt("FONT_ID", -1));
	}

	@Test
	public void sizeStopsAtSeven() throws Exception {
		prefs.edit().putFloat("TEXT_SIZE", 7.5f).commit();
		open();
		// Two presses down from 7.5 stop at 7, not lower.
		click(R.id.fontSizeDown);
		click(R.id.fontSizeDown);
		assertEquals(7f, reader.readerTextMock.getTextSize(), 0.01);
		assertEquals("Размер\n7.0", text(R.id.SizeButton));
	}

	@Test
	public void brightnessBySliderAndLeftSwipe() throws Exception {
		open();
		// The slider's first child is its SeekBar.
		SeekBar bright = (SeekBar) reader.brightSlider.getChildAt(0);
		// Progress maps to brightness from 0.1 at 0 up to 1.0 at 100.
		bright.setProgress(100);
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001);
		bright.setProgress(0);
		assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0.001);
		// An upward swipe of 150 px at the left edge adds 150 / readerHeightPx: with a 600 px
		// page, 0.1 becomes 0.35.
		touch(reader.readerTextMock, 20, 250, 20, 200, 20, 150, 20, 100);
		float level = activity.getWindow().getAttributes().screenBrightness;
		assertEquals(0.1f + 150f / ReaderFragment.readerHeightPx, level, 0.01);
		// The slider follows: (0.35 − 0.1) / 0.9 × 100 ≈ 28.
		assertEquals((level - 0.1f) / 0.9f * 100, bright.getProgress(), 1);
		// Pausing saves the level as BRIGHT_LEVEL.
		controller.pause();
		assertEquals(level, prefs.getFloat("BRIGHT_LEVEL", 0), 0.001);
	}

	@Test
	public void voiceSpeedBySliderAndRightSwipe() throws Exception {
		open();
		SeekBar speed = (SeekBar) reader.voiceSlider.findViewById(R.id.seekBar);
		// Progress 100 is speed 2.
		speed.setProgress(100);
		assertEquals(2f, BookProcessorService.voiceSpeed, 0);
		// A downward swipe of 150 px at the right edge takes 150 / readerHeightPx × 100 off the
		// progress: with a 600 px page, 100 − 25 = 75, then converted by progressToSpeed.
		touch(reader.readerTextMock, 300, 100, 300, 150, 300, 200, 300, 250);
		float expected = ReaderFragment.progressToSpeed(100 + (int) (-150f / ReaderFragment.readerHeightPx * 100));
		assertTrue(expected < 2f);
		assertEquals(expected, BookProcessorService.voiceSpeed, 0);
		// The slider is set back from the new speed.
		assertEquals(ReaderFragment.speedToProgress(expected), speed.getProgress());
	}

	@Test
	public void progressBarSeeksToBookFraction() throws Exception {
		open();
		SeekBar bar = reader.readingProgressBar;
		// Drags to 85% of the bar width and releases there.
		float x = bar.getWidth() * 0.85f;
		touch(bar, x - 20, 5, x, 5, x, 5);
		// Progress is in thousandths of the whole book.
		float f = bar.getProgress() / 1000f;
		// ends holds the book fraction where each chapter ends; a fraction past ends[1] falls in
		// chapter index 2.
		float[] ends = BookProcessorService.bookContent.getProgress();
		assertTrue(f > ends[1]);
		assertEquals(2, BookProcessorService.chapterIndex);
		// Inside the chapter: (f − ends[1]) / (ends[2] − ends[1]); with ends 0.6 and 1.0, f = 0.85
		// gives 0.625.
		assertEquals((f - ends[1]) / (ends[2] - ends[1]), service.getChapterProgress(), 0.01);
		int position = (int) (service.getChapterProgress() * BookProcessorService.currentText.length());
		// The page on screen must contain the character the service moved to.
		waitFor(() -> ReaderFragment.pageIndex > 0 && reader.getPageStartOffset() <= position
				&& position <= reader.getPageStartOffset() + shownText().length());
	}

	@Test
	public void timerPausesAndBookmarksAtTheEnd() throws Exception {
		open();
		click(R.id.settingsButton);
		click(R.id.TimeButton);
		assertEquals(View.VISIBLE, view(R.id.TimeButton1).getVisibility());
		// The third choice starts a countdown and hides the choices; after 61 s, 15:00 − 1:01
		// leaves 13:59, shown in whole minutes as 13.
		click(R.id.TimeButton3);
		assertEquals(View.GONE, view(R.id.TimeButton3).getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("Осталось 13 мин", text(R.id.TimeButton));
		// 14 more minutes pass the end: the label resets and a bookmark at fraction 0 of the
		// current chapter is added.
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(14));
		assertEquals("Таймер", text(R.id.TimeButton));
		assertEquals("Закладка добавлена", ShadowToast.getTextOfLatestToast());
		assertTrue(BookmarkTable.hasBookmark(app, bookId, BookProcessorService.currentChapter.id, 0f));
		click(R.id.TimeButton);
		click(R.id.TimeButton2);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
		// Pressing the button while counting stops the countdown, so nothing fires in the next 30
		// minutes.
		click(R.id.TimeButton);
		assertEquals("Таймер", text(R.id.TimeButton));
		ShadowToast.reset();
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(30));
		assertEquals("Таймер", text(R.id.TimeButton));
		assertEquals(0, ShadowToast.shownToastCount());
		// a countdown still running when the reader is left ends with it
		click(R.id.TimeButton);
		// Destroying the reader ends this countdown, so nothing fires 16 minutes later.
		click(R.id.TimeButton3);
		controller.pause().stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(16));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void bookmarkActionAddsAndRemoves() throws Exception {
		open();
		// Turns to page 1 so the bookmark fraction pageIndex / totalPages is non-zero, 1 / 10 =
		// 0.1 for ten pages.
		touch(reader.readerTextMock, 300, 100, 300, 100);
		float at = (float) ReaderFragment.pageIndex / ReaderFragment.totalPages;
		shadowOf(activity).clickMenuItem(R.id.addBookmarkAction);
		assertEquals("Закладка добавлена", ShadowToast.getTextOfLatestToast());
		assertTrue(BookmarkTable.hasBookmark(app, bookId, BookProcessorService.currentChapter.id, at));
		// isBookmarked changes after posted work, hence the wait; the item then offers removal
		// with a tinted icon.
		waitFor(() -> reader.isBookmarked);
		assertEquals("Удалить закладку", reader.addBookmarkItem.getTitle().toString());
		assertEquals(0xFFF9A825, pixel(reader.addBookmarkItem.getIcon()));
		// A second press removes the same bookmark.
		shadowOf(activity).clickMenuItem(R.id.addBookmarkAction);
		assertEquals("Закладка удалена", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !reader.isBookmarked);
		assertEquals("Добавить закладку", reader.addBookmarkItem.getTitle().toString());
		assertFalse(BookmarkTable.hasBookmark(app, bookId, BookProcessorService.currentChapter.id, at));
	}

	@Test
	public void selectionIsCopiedSharedAndPlayed() throws Exception {
		open();
		TextView page = reader.readerTextMock;
		touch(page, 300, 100, 300, 100);
		// The selection is given with its start after its end; it covers page characters 2 to 9,
		// seven of them.
		Selection.setSelection((Spannable) page.getText(), 9, 2);
		String selected = shownText().substring(2, 9);
		// Action items are driven through the callback directly.
		ActionMode.Callback callback = page.getCustomSelectionActionModeCallback();
		callback.onActionItemClicked(null, new RoboMenuItem(R.id.copyText));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService("clipboard");
		assertEquals(selected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Текст скопирован в буфер обмена", ShadowToast.getTextOfLatestToast());
		callback.onActionItemClicked(null, new RoboMenuItem(R.id.shareText));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Sharing starts a chooser wrapping an intent whose EXTRA_TEXT is the selection.
		assertEquals(selected, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		callback.onActionItemClicked(null, new RoboMenuItem(R.id.playText));
		// Playing moves to the selection's lower bound in the chapter: page 1 starts at
		// lineEnds[lines − 1], plus 2.
		int position = reader.lineEnds[ReaderFragment.linesPerPage - 1] + 2;
		assertEquals(position, Math.round(service.getChapterProgress() * BookProcessorService.currentText.length()));
	}

	@Test
	public void chaptersAndVoicesButtonsAndVoiceHold() throws Exception {
		open();
		click(R.id.chaptersButton);
		assertEquals(ChaptersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		View voices = reader.voicesButton;
		// A short tap on voices starts VoiceActivity.
		touch(voices, 10, 10, 10, 10);
		assertEquals(VoiceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Every sample reports 1000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		long t = SystemClock.uptimeMillis();
		voices.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The press lasts 3100 ms of looper time and then 800 ms of real time; its release plays a
		// sample instead of opening the voice list.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
		Thread.sleep(800); // the press is timed by the wall clock
		voices.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(reader.voicePlayer.isPlaying());
		assertEquals(0xFF6A1B9A, pixel(reader.voicesButton.getDrawable()));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// After 1100 ms of looper time the 1000 ms sample has ended and the icon colour returns.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(reader.voicePlayer.isPlaying());
		assertEquals(0xFF1565C0, pixel(reader.voicesButton.getDrawable()));
	}
}
