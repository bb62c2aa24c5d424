/*
 * Robolectric tests for reading a book aloud. A service made with ServiceController is bound to a
 * ReaderActivity opened on an FB2 file written to a temporary folder. The tests follow playback
 * through static state on the service (chapter, word range, current text, speed, engine readiness)
 * and through the highlighted span on the reader page. Speech runs off the main thread, so every
 * check polls through await, which drains the main looper between short sleeps. Each AudioTrack
 * write is recorded as the text range current at that moment, giving the words read aloud in
 * order. A test calls open or start before anything else; close or tearDown destroys the activity
 * and the service afterwards.
 */
package com.pelrolia.chitatelapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvonor.breader.ShadowTTSEngine3;
import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.activity.MainActivity;
import com.pelrolia.chitatelapp.activity.ReaderActivity;
import com.pelrolia.chitatelapp.custom.view.VoiceSliderElement;
import com.pelrolia.chitatelapp.database.table.Bookmark;
import com.pelrolia.chitatelapp.database.table.BookmarkTable;
import com.pelrolia.chitatelapp.database.table.BookDataTable;
import com.pelrolia.chitatelapp.database.table.CacheTable;
import com.pelrolia.chitatelapp.fragment.ReaderFragment;
import com.pelrolia.chitatelapp.helpers.VoiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListeningTest {
	/** Longest wait for a condition; the machine may be busy. */
	private static final long WAIT = 30000;

	/**
	 * Each test gets its own directory for the book files, and the rule deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private BookDataTable.BookDataElement book;
	/**
	 * start sets sc and service, and close sets service back to null; tearDown uses that null to
	 * tell whether anything is still open.
	 */
	private ServiceController<BookProcessorService> sc;
	private BookProcessorService service;
	private ActivityController<ReaderActivity> ac;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Both values are static and would otherwise carry a previous test's engine configuration
		// or speed into this test's assertions.
		ShadowTTSEngine3.cfg = null;
		BookProcessorService.voiceSpeed = 1f;
		// the first start copies the engine configuration from the assets
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Running AsyncTasks on the calling thread lets the first start finish its asset copy
		// before the activity is torn down.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		// Passing null stops AsyncTasks from being forced onto the calling thread for the rest of
		// the test.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// it gives the default voice (language 1, voice 5); its archive is unpacked as in MainActivityTest
		VoiceHelper.setVoiceLoaded(app, 1, 5, true);
		// Four hundred words make the first chapter longer than one page, so playback has to turn
		// a page before it reaches the second chapter.
		StringBuilder first = new StringBuilder();
		for (int i = 1; i <= 400; i++)
			first.append(" слово").append(i);
		book = newBook(fb2("book.fb2", "<section><title><p>Первая глава</p></title><p>" + first + "</p></section>"
				+ "<section><title><p>Вторая глава</p></title><p>звук1 звук2 звук3 звук4 звук5 звук6</p></section>"));
	}

	@After
	public void tearDown() throws Exception {
		if (service != null)
			close();
	}

	@Test
	public void playHighlightsWordsTurnsPagesAndGoesOnToNextChapter() throws Exception {
		open();
		assertEquals(0, ReaderFragment.pageIndex);
		final StringBuffer spoken = spoken();
		click(R.id.playPauseButton);
		// spokenUpTo(2) waits until the highlight reaches "слово2".
		assertTrue(await(spokenUpTo(2), WAIT));
		// the page turned: its first line, the chapter title, is gone from the screen
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return ReaderFragment.pageIndex > 0 && !page().toString().contains("Первая глава");
			}
		}, WAIT));
		// the chapter's end plays on into the next chapter
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				String w = highlighted();
				return BookProcessorService.chapterIndex == 1 && "звук6".equals(w)
						&& spoken.toString().endsWith(" звук6");
			}
		}, WAIT));
		// spoken() puts a space before every entry, hence the leading space. The expected text is
		// the first title, слово1 to слово400, then the second chapter.
		StringBuilder expected = new StringBuilder(" Первая глава");
		for (int i = 1; i <= 400; i++)
			expected.append(" слово").append(i);
		assertEquals(expected + " Вторая глава звук1 звук2 звук3 звук4 звук5 звук6", spoken.toString());
	}

	@Test
	public void wordHoldingTheLettersOfTheTimeTagIsSpokenWhole() throws Exception {
		book = newBook(fb2("time.fb2", "<section><title><p>Глава</p></title><p>Sometimes it is time to go</p></section>"));
		open();
		final StringBuffer spoken = spoken();
		click(R.id.playPauseButton);
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return spoken.toString().endsWith(" go");
			}
		}, WAIT));
		// The exact match checks that "Sometimes" and "time" each come through once and whole.
		assertEquals(" Глава Sometimes it is time to go", spoken.toString());
	}

	@Test
	public void pauseStopsSpeech() throws Exception {
		open();
		click(R.id.playPauseButton);
		assertTrue(await(spokenUpTo(3), WAIT));
		click(R.id.playPauseButton);
		// isSpeaking is false right after the click, but the engine thread can still be finishing.
		// The word is read only after a second of sleep and a looper drain, then checked again 500
		// ms later.
		assertFalse(service.isSpeaking());
		Thread.sleep(1000);
		idle();
		final int stopped = wordNumber();
		Thread.sleep(500);
		idle();
		assertEquals(stopped, wordNumber());
		// play again resumes where the speech stopped
		click(R.id.playPauseButton);
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return wordNumber() != stopped;
			}
		}, WAIT));
		// Resuming must move forward from the stopped word, not back.
		assertTrue(wordNumber() > stopped);
	}

	@Test
	public void speedChangeRestartsEngineWithNewVelocity() throws Exception {
		open();
		// At speed 1 the configuration the shadow engine was started with holds velocity 1.0.
		assertTrue(ShadowTTSEngine3.cfg.contains("<elocution_velocity>1.0</elocution_velocity>"));
		click(R.id.playPauseButton);
		assertTrue(await(spokenUpTo(3), WAIT));
		((VoiceSliderElement) ac.get().findViewById(R.id.VoiceVelocitySliderElement))
				.setProgress(ReaderFragment.speedToProgress(1.5f));
		// The slider writes the static speed at once; the engine restarts later, hence the wait
		// for the new configuration.
		assertEquals(1.5f, BookProcessorService.voiceSpeed, 0f);
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowTTSEngine3.cfg.contains("<elocution_velocity>1.5</elocution_velocity>");
			}
		}, WAIT));
		// playback goes on after the restart
		assertTrue(await(speaking(true), WAIT));
		// wordNumber() + 3 is computed once when the condition is made, so it waits for three
		// words past the current one.
		assertTrue(await(spokenUpTo(wordNumber() + 3), WAIT));
	}

	@Test
	public void notificationMediaButtonAndCallsControlPlayback() throws Exception {
		open();
		click(R.id.playPauseButton);
		assertTrue(await(spokenUpTo(2), WAIT));
		// Each click inflates the last foreground notification's views afresh and clicks a button
		// in them.
		clickNotification(R.id.pausePlayButton_small);
		awaitPaused();
		clickNotification(R.id.pausePlayButton_small);
		awaitSpeech();
		clickNotification(R.id.nextButton_small);
		assertTrue(await(chapter(1), WAIT));
		clickNotification(R.id.prevButton_small);
		assertTrue(await(chapter(0), WAIT));
		// close is ignored while the reader is attached
		clickNotification(R.id.closeNotification_small);
		// isStoppedBySelf stays false because the reader activity is still alive.
		assertFalse(shadowOf(service).isStoppedBySelf());

		mediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
		awaitSpeech();
		mediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
		awaitPaused();
		mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertTrue(await(chapter(1), WAIT));
		mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertTrue(await(chapter(0), WAIT));
		mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
		awaitSpeech();

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call must pause speech, the idle state must resume it, and an outgoing-call
		// broadcast pauses it again.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		awaitPaused();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		awaitSpeech();
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		assertTrue(await(speaking(false), WAIT));

		// without a reader, close stops the service
		ac.pause().stop().destroy();
		clickNotification(R.id.closeNotification_small);
		assertTrue(shadowOf(service).isStoppedBySelf());
		// The test destroys the service itself and sets the field to null, so tearDown does not
		// run close on the already destroyed activity.
		sc.destroy();
		service = null;
	}

	@Test
	public void placeAndSettingsAreSavedAndRestored() throws Exception {
		open();
		((VoiceSliderElement) ac.get().findViewById(R.id.VoiceVelocitySliderElement))
				.setProgress(ReaderFragment.speedToProgress(1.25f));
		click(R.id.playPauseButton);
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return ReaderFragment.pageIndex > 0;
			}
		}, WAIT));
		assertTrue(await(spokenUpTo(wordNumber() + 5), WAIT));
		// Speech is paused before the snapshot so the page, position and progress stay stable
		// while they are read.
		click(R.id.playPauseButton);
		Thread.sleep(300);
		idle();
		final int page = ReaderFragment.pageIndex;
		int position = service.wordPosition;
		float progress = service.getBookProgress();
		close();
		// The place is stored under the negated row id; both this lookup and the insert below use
		// that key.
		Bookmark place = BookmarkTable.getFirstBookmark(app, -book.rowId);
		assertEquals(progress, place.chapterProgress, 1e-4f);
		assertEquals(1.25f, app.getSharedPreferences("SERVICE_SHARED_PREFS", 0).getFloat("VOICE_SPEED", 0), 0f);
		// the book is opened again from its chapter cache
		assertNotNull(CacheTable.getCacheRecords(app, book.rowId));
		// Resetting to 1 first shows that the 1.25 read after reopening comes from the saved
		// preferences.
		BookProcessorService.voiceSpeed = 1f;
		open();
		assertEquals(1.25f, BookProcessorService.voiceSpeed, 0f);
		assertEquals(0, BookProcessorService.chapterIndex);
		// The restored word position may differ by up to two words from the saved one.
		assertTrue(Math.abs(position - service.wordPosition) <= 2);
		// the reader shows the page of the saved place
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return ReaderFragment.pageIndex == page;
			}
		}, WAIT));
		close();

		// a finished book reopens at its last chapter
		BookmarkTable.deleteBookmark(app, BookmarkTable.getFirstBookmark(app, -book.rowId).rowId);
		// Progress 1f on the second chapter marks the book as finished, so reopening has to land
		// on chapter index 1.
		BookmarkTable.insertBookmark(app, -book.rowId, "root_1", "Вторая глава", 1f);
		open();
		assertEquals(1, BookProcessorService.chapterIndex);
	}

	@Test
	public void unreadableBookClosesReader() throws Exception {
		File bad = new File(tmp.getRoot(), "bad.fb2");
		// Plain text with no XML, so the book cannot be parsed.
		write(bad, "это не книга");
		book = newBook(bad);
		start();
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				return ac.get().isFinishing();
			}
		}, WAIT));
		assertEquals("Не удалось открыть книгу", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trialEndsAfterFiveDaysUnlessTheVoiceIsBought() throws Exception {
		VoiceHelper.setVoiceBought(app, 1, 5, false);
		open();
		click(R.id.playPauseButton);
		assertTrue(await(spokenUpTo(2), WAIT));
		// the voice not bought started its trial
		long started = app.getSharedPreferences("APP_SHARED_PREFS", 0).getLong("sp_started_time_1_5", 0);
		assertTrue(System.currentTimeMillis() - started < 60000);
		click(R.id.playPauseButton);
		close();

		app.getSharedPreferences("APP_SHARED_PREFS", 0).edit()
				.putLong("sp_started_time_1_5", System.currentTimeMillis() - 6 * 24 * 3600 * 1000L).commit();
		open();
		click(R.id.playPauseButton);
		Thread.sleep(300);
		idle();
		assertFalse(service.isSpeaking());
		// The click shows a dialog instead of starting speech.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		close();

		VoiceHelper.setVoiceBought(app, 1, 5, true);
		open();
		click(R.id.playPauseButton);
		assertTrue(await(spokenUpTo(2), WAIT));
	}

	// ---- helpers

	private BookDataTable.BookDataElement newBook(File file) {
		// The returned element carries the inserted row id, which the bookmark and cache lookups
		// use.
		BookDataTable.BookDataElement b = new BookDataTable.BookDataElement();
		b.uri = Uri.fromFile(file).toString();
		b.title = "Тестовая книга";
		b.author = "Иван Петров";
		b.rowId = BookDataTable.insertBook(app, b.uri, b.title, b.author, "0", true);
		return b;
	}

	private File fb2(String name, String sections) throws Exception {
		File file = new File(tmp.getRoot(), name);
		// The sections go inside the body of a minimal FictionBook with title info, written as
		// UTF-8.
		write(file, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\"><description><title-info>"
				+ "<author><first-name>Иван</first-name><last-name>Петров</last-name></author>"
				+ "<book-title>Тестовая книга</book-title></title-info></description><body>"
				+ sections + "</body></FictionBook>");
		return file;
	}

	/** The text range highlighted while each word's sound is written, one after another. */
	private static StringBuffer spoken() {
		// Each write reads the static text and the wordIndex to segmentCount range at that
		// instant, so writes for слово1 and слово2 leave " слово1 слово2".
		final StringBuffer spoken = new StringBuffer();
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			public void onAudioDataWritten(AudioTrack track, byte[] audio, AudioFormat format) {
				spoken.append(' ').append(BookProcessorService.currentText.subSequence(
						BookProcessorService.wordIndex, BookProcessorService.segmentCount));
			}
		});
		return spoken;
	}

	/** Binds the service and opens the reader on the book, as ReaderActivity does. */
	private void start() {
		Intent intent = new Intent(app, ReaderActivity.class).putExtra("SELECTED_BOOK", book);
		sc = Robolectric.buildService(BookProcessorService.class, intent).create();
		service = sc.get();
		// The shadow bind hands the activity this LocalBinder around the service made above, not a
		// new service.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BookProcessorService.class), new LocalBinder(service));
		ac = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		// the binding the reader made delivers its book to the service
		service.onBind(intent);
	}

	private void open() throws Exception {
		start();
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				// The book is ready once the service is active, the engine is ready and the page
				// shows text.
				return service.isActive() && BookProcessorService.ttsReady && page().length() > 0;
			}
		}, WAIT));
	}

	/** Back in the reader: speech paused, reader finished, service stopped. */
	private void close() throws Exception {
		// The back press comes before the lifecycle teardown so the reader handles it while alive.
		// The sleep and drain let the engine thread's last posts run.
		ac.get().onBackPressed();
		ac.pause().stop().destroy();
		sc.destroy();
		service = null;
		Thread.sleep(100);
		idle();
	}

	private void click(int id) {
		ac.get().findViewById(id).performClick();
		idle();
	}

	private void clickNotification(int id) {
		Notification n = shadowOf(service).getLastForegroundNotification();
		// Applying the remote views into a throwaway FrameLayout gives real views whose clicks
		// send the notification's intents.
		View v = n.contentView.apply(app, new FrameLayout(app));
		v.findViewById(id).performClick();
		idle();
	}

	private void mediaKey(int code) {
		// Only an ACTION_UP key event is sent.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code)));
		idle();
	}

	private CharSequence page() {
		return ((TextView) ac.get().findViewById(R.id.readerTVmock)).getText();
	}

	/** The word highlighted on the reader page, or null. */
	private String highlighted() {
		CharSequence t = page();
		if (!(t instanceof Spanned))
			return null;
		Spanned s = (Spanned) t;
		// The first span with this background colour is taken as the highlight; if none has it,
		// the result is null.
		for (BackgroundColorSpan span : s.getSpans(0, s.length(), BackgroundColorSpan.class))
			if (span.getBackgroundColor() == Color.parseColor("#00ccdc"))
				return s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
		return null;
	}

	/** Number of the highlighted word "слово<n>", or 0. */
	private int wordNumber() {
		String w = highlighted();
		// substring(5) drops the five letters of "слово", e.g. "слово37" gives 37. Titles and
		// other words give 0.
		return w != null && w.startsWith("слово") ? Integer.parseInt(w.substring(5)) : 0;
	}

	private Callable<Boolean> spokenUpTo(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return wordNumber() >= n;
			}
		};
	}

	private Callable<Boolean> speaking(final boolean on) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return service.isSpeaking() == on;
			}
		};
	}

	/** Waits until speech runs and the highlight moves on from the word shown now. */
	private void awaitSpeech() throws Exception {
		// The word is captured before waiting, so a highlight that stays on it does not count as
		// resumed speech.
		final String before = highlighted();
		assertTrue(await(new Callable<Boolean>() {
			public Boolean call() {
				String now = highlighted();
				return service.isSpeaking() && now != null && !now.equals(before);
			}
		}, WAIT));
	}

	/** Waits until speech is paused and the engine thread has taken the stop. */
	private void awaitPaused() throws Exception {
		assertTrue(await(speaking(false), WAIT));
		// The half second gives the engine thread time to take the stop before the next command.
		Thread.sleep(500);
		idle();
	}

	private Callable<Boolean> chapter(final int index) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return BookProcessorService.chapterIndex == index;
			}
		};
	}

	/** Runs the UI work due now, at most 100 tasks: speech keeps posting more. */
	private static void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Only tasks already due run; the looper clock is not advanced.
		for (int i = 0; i < 100 && !looper.isIdle(); i++)
			looper.runOneTask();
	}

	/**
	 * Polls in real time: it drains the looper before each check and pauses 2 ms between checks.
	 * It returns false once ms milliseconds have passed without the condition holding.
	 */
	private static boolean await(Callable<Boolean> condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call())
				return true;
			Thread.sleep(2);
		}
		return false;
	}

	private static void write(File file, String text) throws Exception {
		// Parent directories are created first. The text is written as UTF-8 bytes to match the
		// encoding the FB2 header declares.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
