/*
 * Runs book reading aloud as a bound Android service: it loads a chosen book, keeps one chapter's
 * text in memory, passes that text to a speech engine and plays the audio that the engine sends
 * back. Audio arrives through the TTSWDataReady callback, is queued as AudioChunk objects, and
 * each chunk is then written to an AudioTrack by playChunk, which also moves the word highlight in
 * the reader UI through ReaderCallbacks. Book, chapter, voice and position data are public static
 * fields, so other classes can read them while the service runs. Binding with a book starts the
 * sequence: resetState, then LoadBookTask, with worker threads launched for engine start, play,
 * pause, prefetch and progress saving. A foreground notification and several broadcast receivers
 * let the user control playback from outside the app, and onDestroy saves progress and settings
 * before clearing the shared state.
 */
package com.pelrolia.chitatelapp.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelrolia.chitatelapp.ChitatelApplication;
import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.TrialUtils;
import com.pelrolia.chitatelapp.activity.ReaderActivity;
import com.pelrolia.chitatelapp.controls.ReaderCallbacks;
import com.pelrolia.chitatelapp.database.table.Bookmark;
import com.pelrolia.chitatelapp.database.table.BookmarkTable;
import com.pelrolia.chitatelapp.database.table.BookDataTable;
import com.pelrolia.chitatelapp.database.table.BookDataTable.BookDataElement;
import com.pelrolia.chitatelapp.fragment.ReaderFragment;
import com.pelrolia.chitatelapp.helpers.CoverImageLoader;
import com.pelrolia.chitatelapp.helpers.VoiceHelper;
import com.zalratec.book.Book;
import com.zalratec.book.Chapter;
import com.cyvonor.breader.ITTSCallback3;
import com.cyvonor.breader.TTSEngine3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Implements the speech engine callback interface, so the engine delivers audio through
 * TTSWDataReady and reports problems through TTSWError.
 */
public class BookProcessorService extends Service implements ITTSCallback3 {
	/**
	 * These five actions are registered for ControlReceiver in onCreate and sent as broadcasts by
	 * the notification buttons that updateNotification builds.
	 */
	public static final String ACTION_PLAY = "com.pelrolia.chitatelapp.PLAY";
	public static final String ACTION_PAUSE = "com.pelrolia.chitatelapp.PAUSE";
	public static final String ACTION_CLOSE = "com.pelrolia.chitatelapp.CLOSE_NOTIFICATION";
	public static final String ACTION_PREV_CHAPTER = "com.pelrolia.chitatelapp.PREV_CHAPTER_ACTION";
	public static final String ACTION_NEXT_CHAPTER = "com.pelrolia.chitatelapp.NEXT_CHAPTER_ACTION";
	// flags
	protected boolean contentReady;
	/**
	 * isAllReady returns true only when these flags, contentReady and active are all true.
	 */
	protected boolean readerReady;
	protected boolean voiceReady;
	protected boolean engineReady;
	protected boolean isPaused;
	/**
	 * playChunk keeps this false and discards word chunks until the engine speaks the marker word
	 * PLAYPLAYPLAY.
	 */
	protected boolean playStarted;
	public boolean finished;
	public static boolean ttsReady = false;
	// content data
	public static Chapter currentChapter = null;
	/**
	 * Index into bookContent.getChapters(); nextChapter and previousChapter keep it in range, and
	 * loadChapter resets an out-of-range value to 0.
	 */
	public static int chapterIndex = 0;
	public static Spannable currentText = null;
	/**
	 * String form of currentText; wordPosition is a character offset into it, and chapter progress
	 * is wordPosition divided by its length.
	 */
	private String plainText;
	public static BookDataElement currentBook;
	public static int[] wordOffsets;
	public static int[] highlightRanges;
	public static int wordIndex;
	public static int segmentCount;
	public static Book bookContent = null;
	public static float voiceSpeed = 1F;
	/**
	 * Fraction of the chapter at which loadChapter places the start position after a seek, then
	 * set back to 0; if it is still -1 when applied, a 1000-character chapter gives position
	 * -1000, which getChapterProgress clamps to 0 and indexOf treats as 0.
	 */
	public static float pendingFraction = -1;
	// voice data
	public static int voiceId = 5;
	public static int langId = 1;
	public static int speechState = 0;
	public static int speechMode;
	/**
	 * buildSsmlWithSpeed copies this template, with voiceSpeed placed between the
	 * elocution_velocity tags.
	 */
	protected String ssmlTemplate;
	private RemoteViews notificationViews;
	ReaderCallbacks callback;
	Handler handler;
	String lastText;
	private Thread prefetchThread;
	// background threads
	Thread writerThread = new Thread(new PlayingThread(this));
	Thread textThread;
	private Thread initThread;
	private Thread progressThread;
	boolean active = false;
	boolean initStarted;
	private boolean chapterStarted = false;
	private CallStateListener callStateListener;
	private OutgoingCallReceiver callReceiver;
	private MediaButtonReceiver mediaButtonReceiver;
	private ControlReceiver controlReceiver;
	/**
	 * 5 * 60 * 1000 = 300000 milliseconds, which is five minutes.
	 */
	private long idleTimeout = 5 * 60 * 1000;
	private Charset charset;
	private TTSEngine3 ttsEngine;
	AudioTrack audioTrack;
	// runtime
	volatile ArrayList<AudioChunk> pendingChunks = new ArrayList<>();
	long bytesPlayed = 0;
	/**
	 * Despite the names, both counters are measured in 16-bit samples, because enqueueChunk adds
	 * samples.length; stopReading sets both back to 0.
	 */
	volatile long bytesQueued = 0;
	/**
	 * Set by TTSWDataReady when queued audio exceeds played audio or the end of the text is
	 * reached, and cleared by stopReading.
	 */
	volatile boolean buffering = false;
	boolean speaking = false;
	/**
	 * stopReading sets this true and loadChapter sets it false; isRestarting returns it.
	 */
	boolean positionReset = false;
	private final IBinder binder = new LocalBinder(this);
	String voicesPath;
	/**
	 * Character offset in plainText where playChunk begins searching for the next spoken word;
	 * each match moves it past that word.
	 */
	int wordPosition;

	/**
	 * Sets up every listener and receiver that onDestroy later removes, then restores the
	 * language, voice and speed from the same preference keys that saveSettings writes.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		callStateListener = new CallStateListener(this);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// register receiver for outgoing calls
		callReceiver = new OutgoingCallReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
		registerReceiver(callReceiver, filter);
		IntentFilter notificationFilter = new IntentFilter();
		notificationFilter.addAction(ACTION_PLAY);
		notificationFilter.addAction(ACTION_PAUSE);
		notificationFilter.addAction(ACTION_PREV_CHAPTER);
		notificationFilter.addAction(ACTION_NEXT_CHAPTER);
		notificationFilter.addAction(ACTION_CLOSE);
		controlReceiver = new ControlReceiver(this);
		mediaButtonReceiver = new MediaButtonReceiver(this);
		registerReceiver(controlReceiver, notificationFilter);
		IntentFilter mediaButtonFilter = new IntentFilter();
		mediaButtonFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
		registerReceiver(mediaButtonReceiver, mediaButtonFilter);
		try {
			// readFileText decodes book files with this charset; if the lookup throws, the
			// platform default is used, so the field is never left null.
			charset = Charset.forName("UTF-8");
		} catch (Exception e) {

			charset = Charset.defaultCharset();
		}
		SharedPreferences prefs = this.getSharedPreferences("SERVICE_SHARED_PREFS", Context.MODE_PRIVATE);
		langId = prefs.getInt("LANG_ID", 1);
		voiceId = prefs.getInt("VOICE_ID", 5);
		// report voice selection to analytics
		try {
			((ChitatelApplication) getApplication()).sendEvent(getString(R.string.ga_category_reader),
					getString(R.string.ga_set_voice), VoiceHelper.getVoiceDisplayName(langId, voiceId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		voiceSpeed = prefs.getFloat("VOICE_SPEED", 1.0F);
		// report voice speed to analytics
		try {
			((ChitatelApplication) getApplication()).sendEvent(getString(R.string.ga_category_reader),
					getString(R.string.ga_set_voice_speed), String.valueOf(voiceSpeed));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("CURRENT_VOICE_SPEED", String.valueOf(voiceSpeed));
		// Turns the stored speed into the reader's slider position, so the UI starts at the saved
		// speed.
		ReaderFragment.speedProgress = ReaderFragment.speedToProgress(voiceSpeed);
	}

	/**
	 * START_NOT_STICKY tells Android not to recreate the service after it is killed, unless new
	 * start intents are pending.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return START_NOT_STICKY;
	}

	/**
	 * A book passed in the SELECTED_BOOK extra replaces currentBook, stops any current speech and
	 * reloads from the start; binding without the extra only returns the binder and keeps the
	 * current state.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		BookDataElement book = intent.getParcelableExtra("SELECTED_BOOK");
		if (book != null) {
			currentBook = book;
			if (speaking) {
				stopReading();
			}
			startReading();
		}
		return binder;
	}

	/**
	 * Returning false means onRebind will not be called; clearing the callback stops UI calls once
	 * the client has left.
	 */
	@Override
	public boolean onUnbind(Intent intent) {

		callback = null;
		return false;
	}

	/**
	 * Once a new UI callback is attached, it is asked to load the current chapter at once.
	 */
	public void setCallback(ReaderCallbacks callback) {
		this.callback = callback;

		// show controls
		notifyCallbackChange();
	}

	/**
	 * currentBook must be set first; the shared content is cleared, the UI is refreshed, the book
	 * row is updated with the current time, and LoadBookTask loads the content.
	 */
	public void startReading() {
		resetState();
		notifyCallbackReset();
		BookDataTable.updateBook(getApplicationContext(), currentBook.rowId, false, System.currentTimeMillis());
		new LoadBookTask(this).execute();
	}

	/**
	 * Clears the static content shared with the UI; setWordPosition(0) can also start a
	 * SaveProgressThread.
	 */
	private void resetState() {
		ttsReady = false;
		currentChapter = null;
		chapterIndex = 0;
		currentText = null;
		bookContent = null;
		setWordPosition(0);
		System.gc();
	}

	/**
	 * Because initStarted is set here and never cleared in this class, BookSaveThread runs at most
	 * once per service instance.
	 */
	final void startInit() {
		if (!initStarted) {
			initThread = new Thread(new BookSaveThread(this));
			initThread.start();
			initStarted = true;
		}
	}

	/**
	 * Interrupting only signals the running prefetch thread; the replacement starts at once at
	 * minimum priority and does not wait for the old one to stop.
	 */
	public void startPrefetch() {
		if (prefetchThread != null && prefetchThread.isAlive()) {
			prefetchThread.interrupt();
		}
		prefetchThread = new Thread(new ChapterPageThread(this));
		prefetchThread.setPriority(Thread.MIN_PRIORITY);
		prefetchThread.start();
	}

	public void notifyCallbackState() {
		if (callback != null) {
			callback.onBookLoaded(isPaused);
		}
	}

	private void notifyCallbackChange() {
		if (callback != null) {
			callback.loadCurrentChapter();
		}
	}

	/**
	 * The bound check stops at the last chapter: with 5 chapters, index 4 gives 4 < 4, so the
	 * method returns false. The setWordPosition(0) after loadChapter places the position at the
	 * chapter start even when a seek fraction is pending.
	 */
	public boolean nextChapter() {
		boolean hasNext = false;
		if (bookContent != null && bookContent.getChapters() != null
				&& chapterIndex < bookContent.getChapters().length - 1) {
			chapterIndex++;
			loadChapter();
			setWordPosition(0);
			hasNext = true;
			if (notificationViews != null)
				updateNotification();
		}
		return hasNext;
	}

	/**
	 * At index 0 the method returns false and nothing changes; the notification is redrawn only if
	 * one has already been built.
	 */
	public boolean previousChapter() {
		boolean hasPrevious = false;
		if (chapterIndex != 0) {
			chapterIndex--;
			loadChapter();
			setWordPosition(0);
			hasPrevious = true;
			if (notificationViews != null)
				updateNotification();
		}
		return hasPrevious;
	}

	final void notifyCallbackReset() {
		if (callback != null) {
			callback.updateReaderUi();
		}
	}

	/**
	 * The first block always leaves ttsEngine null, so every call destroys the old engine and
	 * creates a new one that reads voices from the voices folder under the app's external files
	 * directory; startWriter then runs EngineStartThread.
	 */
	public void initTts() {
		if (ttsEngine != null) {
			TTSEngine3.TTSWDestroy();
			ttsEngine = null;
		}
		if (ttsEngine == null) {
			ttsEngine = new TTSEngine3(this);

			voicesPath = new File(getExternalFilesDir(null) + "/voices/").getAbsolutePath();
			TTSEngine3.TTSWSetPathExtFiles(voicesPath);
			TTSEngine3.TTSWCreate();
		}
		startWriter();

	}

	/**
	 * TTSWDataReady interrupts this thread and waits for it to end when the end-of-text marker
	 * arrives.
	 */
	protected void startTextThread() {
		textThread = new Thread(new BufferChangeThread(this));
		textThread.start();
	}

	/**
	 * Called by the speech engine for each piece of audio it produces. The chunk is queued, and
	 * when queued audio is ahead of played audio and more than 300 chunks are waiting, the engine
	 * thread is held for 10 ms before returning. Text containing </text> marks the end of the
	 * chapter text: textThread is interrupted and this method spins until it has ended.
	 */
	@Override
	public void TTSWDataReady(short[] data, String realText) {
		if (!writerThread.isAlive())
			writerThread.start();
		AudioChunk chunk = new AudioChunk(this);
		chunk.samples = data;
		chunk.text = realText;
		enqueueChunk(chunk);
		Log.d("WORD", "READY_TEXT:" + realText);
		if (bytesQueued > bytesPlayed) {
			buffering = true;
			if (pendingChunks.size() > 300) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// waiting for text thread to finish
		if (realText != null && realText.contains("</text>")) {
			textThread.interrupt();
			while (textThread.isAlive()) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			buffering = true;
		}

	}

	/**
	 * Synchronized so the list add and the counter update happen together; chunks with null
	 * samples are queued but add nothing to the count.
	 */
	private synchronized void enqueueChunk(AudioChunk chunk) {
		pendingChunks.add(chunk);
		if (chunk.samples != null) {
			bytesQueued += chunk.samples.length;
		}
	}

	/**
	 * A chunk whose text contains </text> moves to the next chapter and plays no audio. A
	 * word-mark chunk first updates the highlight, and then any samples are written to the
	 * AudioTrack.
	 */
	public void playChunk(short[] data, String realText) {
		if (realText != null && realText.contains("</text>")) {
			nextChapter();
			return;
		}
		try {
			if (realText.contains("word original=")) {
				// Expects the text to start with a 16-character prefix such as <word original="
				// and the word to end at the quote before " time". For <word original="cat"
				// time=..., the quote is at 19, so substring(16, 19) gives "cat". The word's own
				// quotes come escaped, so a word such as "sometimes" cannot end it early.
				int startIndex = 16;
				int endIndex = realText.indexOf("\" time", startIndex);
				realText = realText.substring(startIndex, endIndex);
				// Decodes the five XML entities so the word can match the book text; because
				// &quot; is replaced before &amp;, a literal "&amp;quot;" decodes once to "&quot;"
				// and not to a quote.
				realText = realText.replace("&quot;", "\"").replace("&amp;", "&").replace("&lt;", "<")
						.replace("&gt;", ">").replace("&apos;", "'").replace("\n", "").replace("\t", "")
						.replace("\r", "").trim();

				// Until the marker word PLAYPLAYPLAY is seen, word chunks return before their
				// audio is written; the marker itself returns early as well.
				if (!playStarted) {
					if (realText.equals("PLAYPLAYPLAY")) {
						playStarted = true;
					}
					return;
				}
				Log.d("WORD", realText);
				// Example: with plainText "the cat sat", wordPosition 3 and word "cat", indexOf
				// returns 4, the range (4, 3) is highlighted and wordPosition becomes 7. A word
				// that is not found clears the highlight and leaves the position unchanged.
				int newPose = plainText.indexOf(realText, wordPosition);
				if (newPose == -1) {
					if (callback != null)
						callback.setRange(wordPosition, 0);
				} else {
					wordPosition = newPose;
					if (callback != null)
						callback.setRange(wordPosition, realText.length());
					wordPosition += realText.length();
				}
			}
			int tempBufSize = data.length;
			if (tempBufSize > 0) {
				// Each 16-bit sample becomes two bytes, low byte first, so 0x1234 is written as
				// 0x34 then 0x12, and the byte array is twice the sample count.
				ByteBuffer output = ByteBuffer.allocate(tempBufSize * 2);
				for (int i = 0; i != tempBufSize; i++) {
					output.put((byte) (data[i] & 0x00FF));
					output.put((byte) ((data[i] >> 8) & 0x00FF));
				}
				byte[] chunk = output.array();
				audioTrack.write(chunk, 0, chunk.length);
				while (audioTrack.getState() == AudioTrack.PLAYSTATE_PLAYING)
					;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Errors are only logged; the queue, the flags and the playback state stay as they are.
	 */
	@Override
	public void TTSWError(String error) {

		Log.w("VoiceSDKError", error);
	}

	/**
	 * Each call runs EngineStartThread on a new thread; initTts and setVoiceSpeed both call it.
	 */
	final void startWriter() {
		new Thread(new EngineStartThread(this)).start();
	}

	/**
	 * Adding 20, the length of the opening tag, places start just after <elocution_velocity>. For
	 * "...<elocution_velocity>1.0</elocution_velocity>..." and a speed of 1.5, the result reads
	 * "...<elocution_velocity>1.5</elocution_velocity>...".
	 */
	protected String buildSsmlWithSpeed() {
		int start = ssmlTemplate.indexOf("<elocution_velocity>") + 20;
		int end = ssmlTemplate.indexOf("</elocution_velocity>");
		String newSsml = ssmlTemplate.substring(0, start);
		newSsml += String.valueOf(voiceSpeed);
		newSsml += ssmlTemplate.substring(end);
		return newSsml;
	}

	/**
	 * The engine pause runs on its own thread, so this returns without waiting for it. The queue
	 * and counters are reset, and speaking is cleared before the notification and the UI are
	 * refreshed, so both show the play state.
	 */
	protected void stopReading() {
		new Thread(new EnginePauseThread(this)).start();
		if (textThread != null) {
			textThread.interrupt();
		}
		pendingChunks = new ArrayList<>();
		buffering = false;
		bytesPlayed = 0;
		bytesQueued = 0;

		positionReset = true;
		speaking = false;

		if (notificationViews != null)
			updateNotification();
		if (callback != null)
			callback.updateReaderUi();
		System.gc();
	}

	/**
	 * Playback starts when the voice is available or still within its trial for this language and
	 * voice. Each play of an unavailable voice calls markStarted. Otherwise only the UI is
	 * refreshed.
	 */
	protected void playReading() {
		if (VoiceHelper.getVoice(this, voiceId, langId).isAvailable(this)
				|| TrialUtils.isWithinTrial(this, langId, voiceId)) {
			if (!VoiceHelper.getVoice(this, voiceId, langId).isAvailable(this))
				TrialUtils.markStarted(this, langId, voiceId);
			((ChitatelApplication) getApplication()).sendEvent(getString(R.string.ga_category_reader),
					getString(R.string.ga_action_play), "");
			new Thread(new EnginePlayThread(this)).start();
		} else {
			if (callback != null)
				callback.refresh();
		}
	}

	/**
	 * All five must be true; any one still false keeps this false.
	 */
	final boolean isAllReady() {
		return active && readerReady && engineReady && voiceReady && contentReady;
	}

	/**
	 * Builds the same content twice, once in the large layout and once in the small layout. The
	 * play/pause button shows play and sends ACTION_PLAY when not speaking, and shows pause and
	 * sends ACTION_PAUSE otherwise. Each button uses its own request code: 100, 200, 300 or 400.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	final void updateNotification() {
		Notification notification = new Notification(R.drawable.ic_launcher, null, System.currentTimeMillis());

		try {
			notificationViews = new RemoteViews(getPackageName(), R.layout.notification_mediacontroller);
			if (!speaking) {
				notificationViews.setBitmap(R.id.pausePlayButton, "setImageBitmap",
						BitmapFactory.decodeResource(getResources(), R.drawable.play_notification));
			} else {
				notificationViews.setBitmap(R.id.pausePlayButton, "setImageBitmap",
						BitmapFactory.decodeResource(getResources(), R.drawable.pause_notification));
			}

			// set book metainfo
			Bitmap coverBitmap = CoverImageLoader.getCoverBitmap(getApplicationContext(), currentBook.rowId,
					currentBook.cover, 180, 240);
			notificationViews.setBitmap(R.id.coverImageView, "setImageBitmap", coverBitmap);
			notificationViews.setTextViewText(R.id.bookTitle, currentBook.title);
			notificationViews.setTextViewText(R.id.authorTV, currentBook.author);
			notificationViews.setTextViewText(R.id.chapterTitle, getChapterTitle());
			// The bar runs from 0 to 1000, so a book progress of 0.4567 is shown as 456.
			notificationViews.setProgressBar(R.id.readingProgress, 1000, (int) (getBookProgress() * 1000), false);

			// set buttons
			if (!speaking) {
				Intent intentPlay = new Intent(ACTION_PLAY);
				PendingIntent pendingPlay = PendingIntent.getBroadcast(this, 100, intentPlay, 0);
				notificationViews.setOnClickPendingIntent(R.id.pausePlayButton, pendingPlay);
			} else {
				Intent intentPause = new Intent(ACTION_PAUSE);
				PendingIntent pendingPause = PendingIntent.getBroadcast(this, 100, intentPause, 0);
				notificationViews.setOnClickPendingIntent(R.id.pausePlayButton, pendingPause);
			}

			Intent intentPrev = new Intent(ACTION_PREV_CHAPTER);
			PendingIntent pendingPrev = PendingIntent.getBroadcast(this, 200, intentPrev, 0);
			notificationViews.setOnClickPendingIntent(R.id.prevButton, pendingPrev);

			Intent intentNext = new Intent(ACTION_NEXT_CHAPTER);
			PendingIntent pendingNext = PendingIntent.getBroadcast(this, 300, intentNext, 0);
			notificationViews.setOnClickPendingIntent(R.id.nextButton, pendingNext);

			Intent intentClose = new Intent(ACTION_CLOSE);
			PendingIntent pendingClose = PendingIntent.getBroadcast(this, 400, intentClose, 0);
			notificationViews.setOnClickPendingIntent(R.id.closeNotification, pendingClose);

			// bigContentView does not exist on platforms older than Jelly Bean, and the
			// NoSuchFieldError catch lets the small layout still be built there.
			notification.bigContentView = notificationViews;

		} catch (Exception e) {
			e.printStackTrace();
		} catch (NoSuchFieldError e) {
			e.printStackTrace();
		}

		try {
			// After this line notificationViews holds the small layout; other methods only check
			// whether it is non-null to decide if a notification is showing.
			notificationViews = new RemoteViews(getPackageName(), R.layout.notification_mediacontroller_small);

			if (!speaking) {
				notificationViews.setBitmap(R.id.pausePlayButton_small, "setImageBitmap",
						BitmapFactory.decodeResource(getResources(), R.drawable.play_notification));
			} else {
				notificationViews.setBitmap(R.id.pausePlayButton_small, "setImageBitmap",
						BitmapFactory.decodeResource(getResources(), R.drawable.pause_notification));
			}

			// set book metainfo
			Bitmap coverBitmap = CoverImageLoader.getCoverBitmap(getApplicationContext(), currentBook.rowId,
					currentBook.cover, 180, 240);
			notificationViews.setBitmap(R.id.coverImageView, "setImageBitmap", coverBitmap);
			notificationViews.setTextViewText(R.id.bookTitle, currentBook.title);
			notificationViews.setTextViewText(R.id.authorTV, currentBook.author);
			notificationViews.setTextViewText(R.id.chapterTitle, getChapterTitle());
			notificationViews.setProgressBar(R.id.readingProgress, 1000, (int) (getBookProgress() * 1000), false);

			// set buttons
			if (!speaking) {
				Intent intentPlay = new Intent(ACTION_PLAY);
				PendingIntent pendingPlay = PendingIntent.getBroadcast(this, 100, intentPlay, 0);
				notificationViews.setOnClickPendingIntent(R.id.pausePlayButton_small, pendingPlay);
			} else {
				Intent intentPause = new Intent(ACTION_PAUSE);
				PendingIntent pendingPause = PendingIntent.getBroadcast(this, 100, intentPause, 0);
				notificationViews.setOnClickPendingIntent(R.id.pausePlayButton_small, pendingPause);
			}

			Intent intentPrev = new Intent(ACTION_PREV_CHAPTER);
			PendingIntent pendingPrev = PendingIntent.getBroadcast(this, 200, intentPrev, 0);
			notificationViews.setOnClickPendingIntent(R.id.prevButton_small, pendingPrev);

			Intent intentNext = new Intent(ACTION_NEXT_CHAPTER);
			PendingIntent pendingNext = PendingIntent.getBroadcast(this, 300, intentNext, 0);
			notificationViews.setOnClickPendingIntent(R.id.nextButton_small, pendingNext);

			Intent intentClose = new Intent(ACTION_CLOSE);
			PendingIntent pendingClose = PendingIntent.getBroadcast(this, 400, intentClose, 0);
			notificationViews.setOnClickPendingIntent(R.id.closeNotification_small, pendingClose);

			notification.contentView = notificationViews;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The priority field exists only from Jelly Bean onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification.priority = Notification.PRIORITY_MAX;
		}

		try {
			Intent intent = new Intent(getApplicationContext(), ReaderActivity.class);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
			stackBuilder.addParentStack(ReaderActivity.class);
			stackBuilder.addNextIntent(intent);
			// Tapping the notification opens ReaderActivity with its parent activities stacked
			// beneath it, so Back leads to the parent and does not leave the app.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.contentIntent = resultPendingIntent;
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
		notification.flags |= Notification.FLAG_HIGH_PRIORITY;
		notification.flags |= Notification.FLAG_NO_CLEAR;

		// Puts the service in the foreground; because the id is always 1, each call replaces the
		// previous notification.
		startForeground(1, notification);
	}

	/**
	 * Removes every run of line breaks, so "Part\r\nOne" becomes "PartOne".
	 */
	private CharSequence getChapterTitle() {
		return currentChapter.title.replaceAll("(\\r|\\n|\\r\\n)+", "");
	}

	/**
	 * Progress and settings must be saved before resetState, because saveProgress reads
	 * currentBook, currentChapter and bookContent, which resetState clears.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (prefetchThread != null && prefetchThread.isAlive()) {
			prefetchThread.interrupt();
		}

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
		}
		if (ttsEngine != null) {
			TTSEngine3.TTSWDestroy();
			ttsEngine = null;
		}
		unregisterReceiver(callReceiver);
		unregisterReceiver(controlReceiver);
		unregisterReceiver(mediaButtonReceiver);
		if (textThread != null && textThread.isAlive()) {
			textThread.interrupt();
		}

		saveProgress();
		saveSettings();
		resetState();
	}

	/**
	 * commit writes the preferences synchronously before returning.
	 */
	private void saveSettings() {
		SharedPreferences pref = this.getSharedPreferences("SERVICE_SHARED_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("LANG_ID", BookProcessorService.langId);
		edit.putInt("VOICE_ID", BookProcessorService.voiceId);
		edit.putFloat("VOICE_SPEED", BookProcessorService.voiceSpeed);
		edit.commit();
	}

	public void saveProgress() {
		try {
			float progress = getBookProgress();
			// The automatic progress bookmark is stored under the negated book row id. The old one
			// is deleted once the new one is written, so only one is kept.
			Bookmark bookmark = BookmarkTable.getFirstBookmark(getApplicationContext(), -currentBook.rowId);
			// The new bookmark is inserted before the old one is deleted, so if the insert throws,
			// the catch leaves the previous bookmark in place.
			BookmarkTable.insertBookmark(getApplicationContext(), -currentBook.rowId, currentChapter.id,
					currentChapter.title, progress);
			if (bookmark != null) {
				BookmarkTable.deleteBookmark(getApplicationContext(), bookmark.rowId);
			}
			saveSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resumePlayback() {
		playReading();
	}

	public void stopPlayback() {
		stopReading();
	}

	public boolean isSpeaking() {
		return speaking;
	}

	/**
	 * Only one SaveProgressThread runs at a time; calls made while it is alive only update the
	 * field.
	 */
	public void setWordPosition(int wordPosition) {
		this.wordPosition = wordPosition;
		if (progressThread == null || !progressThread.isAlive()) {
			progressThread = new Thread(new SaveProgressThread(this));
			progressThread.start();
		}
	}

	/**
	 * Clamps the index, loads the chapter text and places the start position. The first load after
	 * a seek uses pendingFraction, while any other load starts at 0. If speaking, playback
	 * restarts for the new chapter, and the UI is notified even when there is no content.
	 */
	public void loadChapter() {
		positionReset = false;
		if (bookContent != null && bookContent.getChapters() != null
				&& bookContent.getChapters().length > 0) {
			if (chapterIndex < 0 || chapterIndex >= bookContent.getChapters().length) {
				chapterIndex = 0;
			}
			currentChapter = bookContent.getChapters()[chapterIndex];
			currentText = toSpannable(bookContent.getChapterText(currentChapter.id));
			plainText = currentText.toString();

			if (!chapterStarted) {
				chapterStarted = true;
				// Example: a 2000-character chapter with pendingFraction 0.5 starts at position
				// 1000.
				setWordPosition(Math.round(plainText.length() * pendingFraction));
				pendingFraction = 0;
			} else {
				pendingFraction = 0;
				setWordPosition(0);
			}

			if (speaking) {
				playReading();
			}
		}
		notifyCallbackChange();
	}

	public static Spannable toSpannable(String str) {
		return new SpannableString(str);
	}

	public void seekToFraction(float f) {
		// if playing currently, stop
		if (isSpeaking()) {
			stopReading();
		}
		if (bookContent != null) {
			float prevProgress;
			float[] progresses = bookContent.getProgress();
			for (int i = 0; i < progresses.length; i++) {
				if (i > 0)
					prevProgress = progresses[i - 1];
				else
					prevProgress = 0;
				if (progresses[i] > f || i == progresses.length - 1) {
					chapterIndex = i;
					// progresses holds cumulative chapter end fractions, and the first chapter
					// ending after f is chosen. With {0.2, 0.5, 1.0} and f = 0.35, chapter 1 is
					// chosen and the in-chapter fraction is (0.35-0.2)/(0.5-0.2) = 0.5. If f is
					// not below any entry, the last chapter is chosen.
					pendingFraction = (f - prevProgress) / (progresses[i] - prevProgress);
					chapterStarted = false;
					break;
				}
			}
			// If bookContent reports no progress entries, the loop does not run, and the chapter
			// is reloaded at its current index.
			loadChapter();
		}
	}

	/**
	 * Returns -1 when no chapter text is loaded; otherwise wordPosition 250 in a 1000-character
	 * text gives 0.25, and the result is clamped to the range 0 to 1.
	 */
	public float getChapterProgress() {
		float pos = -1;

		if (plainText != null && plainText.length() != 0) {
			pos = ((float) wordPosition) / ((float) plainText.length());
			if (pos < 0.0F)
				pos = 0;
			if (pos > 1.0F)
				pos = 1.0F;
		}
		return pos;
	}

	/**
	 * With cumulative ends {0.2, 0.5, 1.0}, chapterIndex 1 and chapter progress 0.5, the result is
	 * 0.2 + (0.5 - 0.2) * 0.5 = 0.35.
	 */
	public float getBookProgress() {
		float startAt = 0;
		if (chapterIndex > 0) {
			startAt = bookContent.getProgress()[chapterIndex - 1];
		}
		return startAt + (bookContent.getProgress()[chapterIndex] - startAt) * getChapterProgress();
	}

	/**
	 * Width of one chapter's share of the book: with ends {0.2, 0.5, 1.0}, index 2 gives 1.0 - 0.5
	 * = 0.5.
	 */
	public static float getChapterLength(int index) {
		float startAt = 0;
		if (index > 0 && bookContent != null) {
			startAt = bookContent.getProgress()[index - 1];
		}
		return bookContent.getProgress()[index] - startAt;
	}

	public boolean isRestarting() {
		return positionReset;
	}

	/**
	 * Returns null when the file cannot be opened or the first read fails. A failure on a later
	 * line keeps the text read so far. A separator is added after every line, so a file holding
	 * "a" and "b" becomes "a\nb\n" on platforms before KitKat.
	 */
	@SuppressLint("NewApi")
	String readFileText(String path) {
		BufferedReader reader = null;
		String contents = null;

		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset));

			String nextLine;
			StringBuilder sb = new StringBuilder();
			nextLine = reader.readLine();
			while (nextLine != null) {
				sb.append(nextLine);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					sb.append(System.lineSeparator());
				} else {
					sb.append("\n");
				}
				try {
					nextLine = reader.readLine();
				} catch (IOException e) {
					// keep the text read so far
					break;
				}
			}

			contents = sb.toString();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return contents;

	}

	// VOICES section//////////////////////////////////////////////////////////
	public void setVoiceSpeed(float voiceSpeed) {
		this.voiceSpeed = voiceSpeed;
		boolean wasPlaying = false;
		if (isSpeaking()) {
			wasPlaying = true;
			stopPlayback();
		}
		startWriter();
		if (wasPlaying) {
			new Thread(new StartPlayThread(this)).start();
		}
		notifyCallbackReset();
	}

	/**
	 * Unlike a speed change, a voice change rebuilds the whole engine through initTts and does not
	 * resume playback afterwards.
	 */
	public void setVoice(int langId, int voiceId) {
		BookProcessorService.voiceId = voiceId;
		BookProcessorService.langId = langId;
		if (isSpeaking()) {
			stopPlayback();
		}
		initTts();
		notifyCallbackReset();
	}

	public boolean isActive() {
		return active;
	}

}
