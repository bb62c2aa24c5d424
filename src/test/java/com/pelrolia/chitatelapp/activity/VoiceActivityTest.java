/*
 * Exercises VoiceActivity under Robolectric against one BookProcessorService bound in-process and,
 * for downloads, a local VoiceFtpServer that serves a zip built on the fly. A test sets voice
 * flags through VoiceHelper, opens the screen with start() or from the reader, presses row
 * controls with click(), and reads back button labels, name colours, files and stored flags. After
 * every action, settle() runs what the activity posted to the main looper. A download runs by
 * taking the DownloadService start that Robolectric recorded, handing it to the service by hand
 * and joining the worker thread it registers. tearDown destroys the activity, stops the server and
 * clears the price slot one test writes.
 */
package com.pelrolia.chitatelapp.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.d.d_2;
import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.VoiceFtpServer;
import com.pelrolia.chitatelapp.custom.view.VoiceItemView;
import com.pelrolia.chitatelapp.custom.view.VoiceState;
import com.pelrolia.chitatelapp.database.table.BookDataTable;
import com.pelrolia.chitatelapp.helpers.VoiceHelper;
import com.pelrolia.chitatelapp.helpers.VoiceInfo;
import com.pelrolia.chitatelapp.services.BookProcessorService;
import com.pelrolia.chitatelapp.services.DownloadService;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class VoiceActivityTest {
	/**
	 * Broadcast actions are this prefix plus PROGRESS, CANCELLED or FINISHED, as the download
	 * tests build them.
	 */
	private static final String ACTION = "com.pelrolia.chitatelapp.services.ACTION_";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Application app;
	private ActivityController<VoiceActivity> controller;
	private VoiceActivity activity;
	private VoiceFtpServer server;
	private File voicesDir;
	private BookProcessorService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// These are static, so every test starts from language 1 with voice 5 current, whatever an
		// earlier test selected.
		BookProcessorService.langId = 1;
		BookProcessorService.voiceId = 5;
		// Clears progress left on the voice objects VoiceHelper hands out, such as the 40 the list
		// test gives voice 3.
		for (VoiceInfo voice : VoiceHelper.getVoices(app, 1))
			voice.setDownloadProgress(0);
		// One service instance answers every bind to BookProcessorService, so the screens and the
		// checks on isActive and isSpeaking see the same object.
		service = Robolectric.setupService(BookProcessorService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BookProcessorService.class), service.onBind(new Intent()));
		// as the first start does: the bundled voice (1, 5) is free
		VoiceHelper.setVoiceBought(app, 1, 5, true);
		// The zip entry Julia/julia.dat unpacks to voicesDir/Julia/julia.dat.
		voicesDir = new File(app.getExternalFilesDir(null), "voices/languages/Russian/Voices");
	}

	@After
	public void tearDown() {
		// A test that destroyed its activity itself sets controller to null, so the activity is
		// not run through the lifecycle twice.
		if (controller != null)
			controller.pause().stop().destroy();
		if (server != null)
			server.stop();
		// The trial test writes a price into this slot; clearing it keeps later tests on the
		// no-price label.
		VoiceActivity.russianVoices[2] = null;
	}

	@Test
	public void listShowsNameSizeAndStateOfEachVoice() {
		// Voices 5 (current) and 2 are loaded and voice 3 is mid-download; the rest stay unloaded.
		VoiceHelper.setVoiceLoaded(app, 1, 5, true);
		VoiceHelper.setVoiceLoaded(app, 1, 2, true);
		VoiceHelper.setVoiceLoading(app, 1, 3, true);
		// getVoice takes the voice id before the language id, the reverse of the setters above.
		VoiceHelper.getVoice(app, 3, 1).setDownloadProgress(40);
		start();

		assertEquals("Голоса", activity.getActionBar().getTitle());
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The adapter the ListView returns counts its footers too: six voices plus two footers
		// give 8.
		assertEquals(2, list.getFooterViewsCount());
		assertEquals(8, list.getAdapter().getCount());
		// the whole list is on screen: the arrow points up
		assertEquals(R.drawable.arrow_up, shadowOf(((ImageButton) activity.findViewById(R.id.arrowUpDown))
				.getDrawable()).getCreatedFromResId());

		// Rows are found by their controller's voice id, not by position.
		assertEquals("Владимир", name(5).getText().toString());
		assertEquals("150 Мб", ((TextView) row(5).findViewById(R.id.voiceSizeTV)).getText().toString());
		// the current voice, bought and loaded: marked, nothing to press
		assertEquals(VoiceState.LOADED, row(5).getState());
		assertEquals(app.getResources().getColor(R.color.current_voice_name_color), name(5).getCurrentTextColor());
		assertEquals(View.INVISIBLE, row(5).controlButton.getVisibility());
		assertEquals("ВЫБРАТЬ", button(2));
		assertEquals(app.getResources().getColor(R.color.standart_voice_name_color), name(2).getCurrentTextColor());
		assertEquals("ОТМЕНИТЬ", button(3));
		// The bar width is the download percentage of the screen width: 40 gives (int)(0.4 ×
		// widthPixels), 192 on a 480-pixel screen.
		assertEquals((int) (0.4f * app.getResources().getDisplayMetrics().widthPixels),
				row(3).findViewById(R.id.progress).getLayoutParams().width);
		// neither loading nor loaded, bought or not: to download
		assertEquals("ЗАГРУЗИТЬ", button(0));
	}

	@Test
	public void aStoreThatAnswersPaidMakesTheCurrentVoiceBought() {
		// Voice 1 is loaded and made current but not bought, so its button is the buy button.
		VoiceHelper.setVoiceLoaded(app, 1, 1, true);
		BookProcessorService.voiceId = 1;
		start();
		// a store that answers paid, set up by this test alone
		activity.billingHelper = new d_2(activity, "") {
			// The override answers the listener at once with code 0 and a PurchaseInfo for the
			// requested product; it is set after start() so the click below reaches it.
			@Override
			public void a(android.app.Activity a, String productId, int requestCode,
					com.billing.PurchaseUpdateListener listener, String payload) {
				listener.onPurchaseUpdated(new com.billing.BillingResult(0, "Success"), new com.billing.PurchaseInfo(productId));
			}
		};
		// Pressing the current unbought voice goes through billingHelper; the answer marks it
		// bought and hides the button, as for voice 5.
		click(1);
		assertTrue(VoiceHelper.getVoice(app, 1, 1).isBought(app));
		assertEquals(View.INVISIBLE, row(1).controlButton.getVisibility());
	}

	@Test
	public void anUnboughtVoiceFromTheReaderDownloadsIsSelectedAndPlaysOnItsTrialOnly() throws Exception {
		// openReader returns the reader on a short book with the service active and TTS ready.
		ActivityController<ReaderActivity> reader = openReader();
		View voices = reader.get().findViewById(R.id.voicesButton);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same instant make a short tap, which starts VoiceActivity.
		voices.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		voices.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		// The reader is paused and stopped here and restarted later in this test.
		reader.pause().stop();
		serve("", 0, true);
		// The voice screen is built from the intent the reader's tap started.
		controller = Robolectric.buildActivity(VoiceActivity.class, shadowOf(reader.get()).getNextStartedActivity()).setup();
		activity = controller.get();
		settle();
		assertEquals("ЗАГРУЗИТЬ", button(2));
		// The press flags voice 2 as loading at once, before any byte arrives.
		click(2);
		assertEquals("ОТМЕНИТЬ", button(2));
		assertTrue(VoiceHelper.getVoice(app, 2, 1).isLoading(app));

		// The worker gets up to 20 s to fetch and unpack the file.
		runDownloadService().join(20000);
		settle();
		// Collects the PROGRESS extra of each progress broadcast in the order sent; -1 would mark
		// one without the extra.
		List<Integer> progress = new ArrayList<Integer>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (intent.getAction().equals(ACTION + "PROGRESS"))
				progress.add(intent.getIntExtra("PROGRESS", -1));
		// one while the 1.2 MB arrive, then the unzip fills the last tenth of the bar
		assertTrue(progress.toString(), progress.size() >= 2 && progress.get(0) < 90);
		assertEquals(100, (int) progress.get(progress.size() - 1));
		// The unpacked entry keeps all 1,200,000 bytes.
		assertEquals(1200000, new File(voicesDir, "Julia/julia.dat").length());
		// The temp folder is empty once the zip is unpacked.
		assertEquals(0, new File(app.getExternalFilesDir(null), "temp").list().length);
		assertFalse(VoiceHelper.getVoice(app, 2, 1).isLoading(app));
		assertEquals("ВЫБРАТЬ", button(2));

		// Selecting the loaded voice sets the service's static voiceId.
		click(2);
		assertEquals(2, BookProcessorService.voiceId);
		// current and on trial: the buy button, "ТЕКУЩИЙ" while the store gives no price
		assertEquals("ТЕКУЩИЙ", button(2));
		assertEquals(app.getResources().getColor(R.color.current_voice_name_color), name(2).getCurrentTextColor());
		// A press of the buy button alone does not mark the voice bought.
		click(2);
		assertFalse(VoiceHelper.getVoice(app, 2, 1).isBought(app));
		// With a price in slot 2 and the fragment reset, the rows rebuild and the buy button shows
		// the price.
		VoiceActivity.russianVoices[2] = "75 руб.";
		VoiceHelper.voicesFragment.reset();
		settle();
		assertEquals("75 руб.", button(2));
		controller.pause().stop().destroy();
		controller = null;

		// back in the reader: play starts the trial; five days later play is refused
		reader.restart().resume();
		// The restarted reader rebinds; play is pressed only once the service reports active.
		waitFor(service::isActive);
		View play = reader.get().findViewById(R.id.playPauseButton);
		play.performClick();
		waitFor(service::isSpeaking);
		SharedPreferences prefs = app.getSharedPreferences("APP_SHARED_PREFS", 0);
		// The first play stores its start under sp_started_time_1_2, language 1 and voice 2, and
		// it must be under a minute old.
		assertTrue(System.currentTimeMillis() - prefs.getLong("sp_started_time_1_2", 0) < 60000);
		// This press pauses; the start is then moved back 6 × 86,400,000 = 518,400,000 ms.
		play.performClick();
		prefs.edit().putLong("sp_started_time_1_2", System.currentTimeMillis() - 6 * 86400000L).commit();
		play.performClick();
		settle();
		// Play did not start speech; a dialog is showing instead.
		assertFalse(service.isSpeaking());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		reader.pause().stop().destroy();
	}

	@Test
	public void refusedLoginOrMissingFileCancelsTheDownload() throws Exception {
		// First the login is refused by a wrong password, then a server without the zip has no
		// file to send.
		start();
		serve("wrong password", 0, true);
		downloadAndExpectCancelled();
		// Stopped before serve() replaces the field with a server on a new folder and port.
		server.stop();
		serve("", 0, false);
		downloadAndExpectCancelled();
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		// 1.2 MB at 200 KB/s would take six seconds
		serve("", 200 * 1024, true);
		start();
		click(2);
		Thread download = runDownloadService();
		// The second press cancels: the label and the loading flag reset without waiting for the
		// worker.
		click(2);
		assertEquals("ЗАГРУЗИТЬ", button(2));
		assertFalse(VoiceHelper.getVoice(app, 2, 1).isLoading(app));

		// Delivers the DownloadService request the cancel press sent.
		runDownloadService();
		// At 204,800 bytes per second the 1,200,000 bytes need about 5.9 s, so a thread that ended
		// within 3 s was stopped early.
		download.join(3000);
		assertFalse(download.isAlive());
		settle();
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			actions.add(intent.getAction());
		assertTrue(actions.contains(ACTION + "CANCELLED"));
		assertFalse(actions.contains(ACTION + "FINISHED"));
		assertFalse(new File(voicesDir, "Julia").exists());
		assertFalse(VoiceHelper.getVoice(app, 2, 1).isLoaded(app));
	}

	@Test
	public void removeDeletesALoadedVoiceButNotTheLastRussianOne() throws Exception {
		VoiceHelper.setVoiceLoaded(app, 1, 5, true);
		VoiceHelper.setVoiceLoaded(app, 1, 2, true);
		File julia = voiceFile("Julia/julia.dat");
		File vladimir = voiceFile("Vladimir/vladimir.dat");
		start();

		// Voice 2 is loaded but not the last one, so its menu enables remove.
		PopupWindow popup = openMenu(2);
		View remove = popup.getContentView().findViewById(R.id.removeButton);
		assertTrue(remove.isEnabled());
		remove.performClick();
		settle();
		assertFalse(popup.isShowing());
		assertFalse(julia.exists());
		assertTrue(vladimir.exists());
		assertFalse(VoiceHelper.getVoice(app, 2, 1).isLoaded(app));
		assertEquals(VoiceState.UNLOADED, row(2).getState());

		// Voice 5 is now the only loaded Russian voice: remove is disabled and the refusal toast
		// has been shown.
		assertFalse(openMenu(5).getContentView().findViewById(R.id.removeButton).isEnabled());
		assertEquals("Нельзя удалить последний голос.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listenPlaysTheVoicesShippedSampleUntilPressedAgainOrPaused() {
		// Each sample reports 5000 ms, longer than the looper time this test runs, so none ends by
		// itself.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Players are recorded in creation order, so players.get(n) is the nth sample started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// a finger works the screen: no row is selected, as the keys would select the first
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		start();

		List<String> samples = new ArrayList<String>();
		for (int voice = 0; voice < 6; voice++) {
			listen(voice).performClick();
			assertTrue(listen(voice).isSelected());
			assertTrue(players.get(players.size() - 1).isPlaying());
			// The sample is identified by the raw resource its player was created from.
			samples.add(app.getResources().getResourceEntryName(shadowOf(players.get(players.size() - 1)).getSourceResId()));
		}
		assertEquals("[alexander_russian, anna_russian, julia_russian, maria_russian, victoria_russian, vladimir_russian]",
				samples.toString());
		// Starting each next sample deselected the previous button.
		assertFalse(listen(0).isSelected());
		listen(5).performClick();
		assertFalse(listen(5).isSelected());
		assertFalse(players.get(5).isPlaying());

		// Listening again creates a seventh player, index 6; pausing the activity stops it.
		listen(5).performClick();
		assertTrue(players.get(6).isPlaying());
		controller.pause();
		assertFalse(players.get(6).isPlaying());
		assertFalse(listen(5).isSelected());
	}

	private void start() {
		controller = Robolectric.buildActivity(VoiceActivity.class).setup();
		activity = controller.get();
		settle();
	}

	// the reader on a small book, with the engine settings the first start copies
	private ActivityController<ReaderActivity> openReader() throws Exception {
		// MainActivity runs once with AsyncTask work executed inline, so its first-start work is
		// done before it is destroyed; the executor is then restored.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		ShadowPausedAsyncTask.overrideExecutor(null);
		File book = write(temp.newFile("book.txt"), "слово1 слово2 слово3 слово4 слово5 слово6 слово7 слово8");
		Intent intent = new Intent(app, ReaderActivity.class).putExtra("SELECTED_BOOK",
				BookDataTable.getBook(app, BookDataTable.insertBookFromUri(app, Uri.fromFile(book))));
		ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		// the binding the reader made delivers its book to the service
		service.onBind(intent);
		// Both the active service and TTS readiness are awaited before the test touches the
		// reader.
		waitFor(() -> service.isActive() && BookProcessorService.ttsReady);
		return reader;
	}

	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		settle();
		// Up to 2000 rounds with 10 ms sleeps, about 20 s, settling after each; the final assert
		// fails the test if the condition never held.
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			settle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private void settle() {
		// Runs every main-looper task due in the next 100 ms of looper time, moving its clock
		// forward.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private VoiceItemView row(int voiceId) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Only laid-out children are searched; footers and other views fail the instanceof check.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof VoiceItemView
					&& ((VoiceItemView) list.getChildAt(i)).getController().getVoiceId() == voiceId)
				return (VoiceItemView) list.getChildAt(i);
		throw new AssertionError("no row for voice " + voiceId);
	}

	private TextView name(int voiceId) {
		return (TextView) row(voiceId).findViewById(R.id.voiceNameTV);
	}

	private View listen(int voiceId) {
		return row(voiceId).findViewById(R.id.voiceListenButton);
	}

	private String button(int voiceId) {
		return row(voiceId).controlButton.getText().toString();
	}

	private void click(int voiceId) {
		row(voiceId).controlButton.performClick();
		settle();
	}

	private PopupWindow openMenu(int voiceId) {
		row(voiceId).findViewById(R.id.voicePopupMenuButton).performClick();
		settle();
		// The popup is the latest one the application showed.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private File voiceFile(String path) throws Exception {
		File file = new File(voicesDir, path);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	// the voice server stand-in, with julia_russian.zip (Julia/julia.dat, 1.2 MB) or empty
	private void serve(String password, int bytesPerSecond, boolean withZip) throws Exception {
		File folder = temp.newFolder();
		if (withZip) {
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "julia_russian.zip")));
			zip.putNextEntry(new ZipEntry("Julia/julia.dat"));
			byte[] data = new byte[1200000];
			// Seed 1 gives the same bytes every run.
			new Random(1).nextBytes(data);
			zip.write(data);
			zip.close();
		}
		// The preferences then point FTP_HOST and FTP_PORT at this server.
		server = new VoiceFtpServer(folder, "FTP_LOGIN", password, bytesPerSecond);
		app.getSharedPreferences("APP_SHARED_PREFS", 0).edit()
				.putString("FTP_HOST", "127.0.0.1").putInt("FTP_PORT", server.port).commit();
	}

	// hands the next request for DownloadService to the service, as the system would
	private Thread runDownloadService() {
		// Starts of other services are skipped until a DownloadService request comes up; with none
		// left the loop fails on a null intent.
		Intent intent = shadowOf(app).getNextStartedService();
		while (!intent.getComponent().getClassName().equals(DownloadService.class.getName()))
			intent = shadowOf(app).getNextStartedService();
		// The download then runs in the thread the service stores under "1_2".
		Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
		return (Thread) DownloadService.downloadThreads.get("1_2");
	}

	private void downloadAndExpectCancelled() throws Exception {
		// The count is taken first so exactly one new toast is expected.
		int toasts = ShadowToast.shownToastCount();
		click(2);
		runDownloadService().join(20000);
		settle();
		assertEquals("ЗАГРУЗИТЬ", button(2));
		assertFalse(VoiceHelper.getVoice(app, 2, 1).isLoading(app));
		assertFalse(VoiceHelper.getVoice(app, 2, 1).isLoaded(app));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Проблема с интернетом при загрузке голоса", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(voicesDir, "Julia").exists());
	}
}
