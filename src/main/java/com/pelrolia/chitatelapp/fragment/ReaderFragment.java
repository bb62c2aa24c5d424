/*
 * Runs a paged reader screen. It shows the current chapter, splits it into screen-high pages,
 * highlights the range a speech host is reading and turns pages as that range moves. The host
 * activity, cast to ReaderControls, owns playback and chapter switching, and this fragment answers
 * its ReaderCallbacks such as setRange and onChapterPageCalculated. Reading position passes
 * through static fields of BookProcessorService and this class's own static page counters.
 * lineEnds, filled by paginateText, is read by getPageStartOffset, checkPageEnd and
 * updateHighlight. Text size, style and font are restored when the view is created, brightness on
 * resume, and all four are saved on pause and configuration change.
 */
package com.pelrolia.chitatelapp.fragment;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolia.chitatelapp.ChitatelApplication;
import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.activity.ChaptersActivity;
import com.pelrolia.chitatelapp.activity.VoiceActivity;
import com.pelrolia.chitatelapp.controls.ReaderCallbacks;
import com.pelrolia.chitatelapp.controls.ReaderControls;
import com.pelrolia.chitatelapp.custom.view.BrightSliderElement;
import com.pelrolia.chitatelapp.custom.view.VoiceSliderElement;
import com.pelrolia.chitatelapp.database.table.BookmarkTable;
import com.pelrolia.chitatelapp.services.BookProcessorService;
import com.zalratec.book.Chapter;

public class ReaderFragment extends Fragment implements View.OnClickListener, ReaderCallbacks{

	/**
	 * Exclusive end offset of each laid-out line of readerText, filled by paginateText. Line i
	 * covers the characters from lineEnds[i-1] (or 0) up to lineEnds[i], so the entry of a page's
	 * last line is where the next page starts.
	 */
	int[] lineEnds;
	protected int lastSeekProgress;
	protected boolean textReady;
	protected Spannable spannableText;
	protected boolean voiceEnabled;
	protected boolean isPaused;
	protected View blockLayout;
	/**
	 * Lines that fit in one page (readerHeightPx divided by line height). paginateText recomputes
	 * it only when the host reports a chapter progress, and checkPageEnd uses it to find the last
	 * line of the current page. Being static, it is shared with every other user of this class.
	 */
	public static int linesPerPage;
	protected Runnable pendingRunnable;
	protected int brightnessProgress=-1;
	protected boolean uiHidden;
	protected MediaPlayer voicePlayer;
	protected int lastSeekIndex;
	protected CharSequence pageText;
	protected Handler uiHandler;
	protected float pressX;
	protected float pressY;
	protected int seekStartProgress;
	/**
	 * Set to true in setVoiceSpeed right before the voice slider is moved from code.
	 */
	protected boolean speedSetInCode;
	
	/**
	 * Kept as a field so a failure while reading the display metrics in paginateText leaves the
	 * previous spec in place.
	 */
	private int widthMeasureSpec;
	private Typeface tahomaTypeface;
	private ImageView robotoNormalIcon;
	private ImageView verdanaIcon;
	private Button sizeButton;
	public static int seekDistance;
	private TextView robotoLightText;
	private TextView timesText;
	private TextView robotoNormalText;
	private ImageView georgiaIcon;
	private TextView verdanaText;
	private ImageView timesIcon;
	private Typeface verdanaTypeface;
	private ImageView tahomaIcon;
	private ImageView robotoLightIcon;
	private TextView tahomaText;
	private Typeface georgiaTypeface;
	private TextView georgiaText;
	private Button fontButton;
	private View readerLayout;
	private View readerRelativeLayout;
	private BackgroundColorSpan highlightSpan;
	private Typeface robotoLightTypeface;
	private Typeface robotoTypeface;
	private ImageView arialIcon;
	private TextView arialText;
	private Typeface arialTypeface;
	private Typeface timesTypeface;
	private Button timerButton;
	private Button timer45Button;
	private Button timer30Button;
	private Button timer15Button;
	
	/**
	 * time is in seconds and the countdown ticks once per second; for example 15*60 gives a 900000
	 * ms countdown.
	 */
	void startTimer(int time){
		timer = new ReaderTimer( time * 1000, 1000);
		timer.start();
	}
	 
	/**
	 * The button label doubles as the timer state: a countdown is cancelled only when the label
	 * differs from the idle text, which onTimerTick sets on every tick and onTimerFinish resets.
	 */
	void stopTimer(){
		if(!timerButton.getText().toString().equals("Таймер")){
		timer.cancel();
		timerButton.setText("Таймер");
		}
	}
	 
	/**
	 * Countdown that forwards its ticks and its end to the fragment, so the label and the
	 * pause-and-bookmark step stay in the enclosing class.
	 */
	class ReaderTimer extends CountDownTimer{
		 
		@Override
		public void onFinish() {
			 onTimerFinish();
		}
		 
		@Override
		public void onTick(long millisUntilFinished) {
			 // Integer division floors to whole minutes: 2699000 ms left gives 2699 s and 44 min,
			 // and the last minute shows as 0.
			 onTimerTick((millisUntilFinished / 1000) / 60);
		}
		 
		ReaderTimer(long millisInFuture,	long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}}
	 
	/**
	 * When the timer runs out, the host's playback is paused, the current page is bookmarked, and
	 * the label returns to its idle text so stopTimer treats the timer as stopped.
	 */
	void onTimerFinish(){
		voicePlayerHost.pause();
		addBookmark();
		timerButton.setText("Таймер");
	}
	 
	void onTimerTick(long minutes) {
		timerButton.setText("Осталось " + Long.toString(minutes) + " мин");
	}

	void toggleTimerPresets(){
		// The three presets are shown or hidden together.
		if(timer45Button.getVisibility()==Button.VISIBLE) {
			timer45Button.setVisibility(Button.GONE);
			timer30Button.setVisibility(Button.GONE);
			timer15Button.setVisibility(Button.GONE);
		}
		else {
			timer45Button.setVisibility(Button.VISIBLE);
			timer30Button.setVisibility(Button.VISIBLE);
			timer15Button.setVisibility(Button.VISIBLE);
		}
	}

	TextView plannedTimeText;

	/**
	 * Stays null until the first startTimer call, which is why onDestroy checks it before
	 * cancelling.
	 */
	CountDownTimer timer;
	
	private String[] lineTexts;
	
	/**
	 * Pixel height of one page. While it is 0, paginateText sets totalPages and linesPerPage to 0,
	 * and onChapterPageCalculated counts each chapter as one page.
	 */
	public static int readerHeightPx = 0;
	
	/**
	 * Zero-based index of the shown page within the current chapter.
	 */
	public static int pageIndex = 0;
	
	/**
	 * Index of the last page, not a count. Pages run from 0 to totalPages inclusive, so a text 4.5
	 * pages high gives 4 and five pages.
	 */
	public static int totalPages = 0;
	
	public static int speedProgress;
	
	public static int lineHeight;
	
	long pressTime;
	
	/**
	 * Volatile so that onChapterPageCalculated's waiting loop sees a write made on the UI thread.
	 */
	volatile boolean isPageRendered;
	
	MenuItem addBookmarkItem;
	boolean isBookmarked;
	
	/**
	 * Maps a 0..1 slider fraction onto 0.1..1.0 so the screen never goes fully dark; 0.5 gives
	 * 0.55.
	 */
	protected float fractionToBrightness(float sliderValue) {
		
		return 0.1f + sliderValue * (1f-0.1f);
	}
	
	/**
	 * Stores speed as the voice speed, passes it to the host and moves voiceSlider
	 * to match.
	 */
	protected void setVoiceSpeed(float speed) {
		
		BookProcessorService.voiceSpeed = speed;

		
		voicePlayerHost.setVoiceSpeed(speed);

		
		// The flag is raised before setProgress, so it is already set when the slider reports this
		// change.
		speedSetInCode = true;
		voiceSlider.setProgress(speedToProgress(speed));
		
		updateReaderUi();
	}


	private void initReaderTouch() {
		// handle gestures on the reader frame
		readerFrame.setOnTouchListener(new ReaderGestureListener(this, getActivity()));
	}

	/**
	 * True only when the finger moved 20 or less along both axes. A 15 by 25 move returns false
	 * because the vertical delta is over 20.
	 */
	final boolean isTapWithinThreshold(final float startX, final float endX,
			final float startY, final float endY) {
		return Math.abs(startX - endX) > 20
				|| Math.abs(startY - endY) > 20 ? false : true;
	}

	BrightSliderElement brightSlider;

	VoiceSliderElement voiceSlider;

	int fontId = 0;
	
	View rootView;

	private ImageButton settingsButton;

	private ViewGroup settingsMenuLayout;
	ImageButton playPauseButton;
	ImageButton voicesButton;
	private ImageButton chaptersButton;
	View waitingView;

	private ImageButton dayStyleButton;
	private ImageButton nightStyleButton;
	private ImageButton sepiaStyleButton;

	View blockTransparentView;

	private View fontSizeDownView;

	private View fontSizeUpView;

	private FrameLayout readerFrame;

	TextView calculateText;
	
	TextView bookTitleText;
	TextView pageCountText;
	TextView readerText;
	TextView readerTextMock;
	TextView timeCountText;
	TextView pageInfoText;
	TextView percentCountText;
	SeekBar readingProgressBar;
	
	FrameLayout fontSettingsFrame;
	
	ActionMode actionMode;
	
	View bottomBar;
	
	ReaderControls voicePlayerHost;
	
	@Override
	public void setRange(int start, int end) {
		
		// The previous highlight is removed from the old page text before a new span is built, so
		// only one word range is marked at a time.
		if (highlightSpan != null && pageText != null) {
			
			((Spannable) pageText).removeSpan(highlightSpan);
		}

		
		// Recording the chapter id lets updateHighlight skip highlighting once a different chapter
		// is loaded. end is added to start, so segmentCount holds the absolute end offset of the
		// spoken range.
		lastChapterKey = BookProcessorService.currentChapter.id;
		BookProcessorService.wordIndex = start;
		BookProcessorService.segmentCount = start + end;
		updateHighlight();
		
		checkPageEnd(start, end);
	}

	private String lastChapterKey;
	
	/**
	 * The spoken range is stored as chapter offsets. Subtracting the page's start offset turns it
	 * into offsets within pageText; a range whose end is not past its start gets no span.
	 */
	final void updateHighlight() {

		if (lastChapterKey != null
				&& BookProcessorService.currentChapter.id.equals(lastChapterKey)) {

			highlightSpan = new BackgroundColorSpan(Color.parseColor("#00ccdc"));
			// Example: page start 1200, wordIndex 1250, segmentCount 1262 give a span over
			// characters 50 to 62 of the page.
			int startIndex = BookProcessorService.wordIndex - getPageStartOffset();
			int endIndex = BookProcessorService.segmentCount - getPageStartOffset();
			if (startIndex < endIndex) {
				// setSpan throws when the range falls outside pageText, for instance while the
				// spoken range is on another page; the exception is printed and no highlight is
				// shown.
				try {
					
					((Spannable) pageText).setSpan(highlightSpan, startIndex,
							endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		// The text setter is posted even when no span was added, so removing the old highlight in
		// setRange still reaches the screen.
		getActivity().runOnUiThread(new ReaderTextSetter(this));
	}

	/**
	 * endIndex arrives as a length, so startIndex + endIndex is the end offset of the spoken
	 * range.
	 */
	private void checkPageEnd(int startIndex, int endIndex) {

		if (readerTextMock.getLineHeight() != 0) {
			try {
				// turn the page once the spoken range reaches the last line of the current page
				if (lineEnds[((pageIndex + 1) * linesPerPage) - 1] <= startIndex
						+ endIndex) {
					nextPage();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns the window's own brightness value, which is negative (WindowManager's "no override")
	 * until applyScreenBrightness sets one.
	 */
	final float getScreenBrightness() {
		
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		return lp.screenBrightness;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked for
		// this fragment.
		setHasOptionsMenu(true);
	}

	  
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
		// The host activity must implement ReaderControls or this cast throws. The field stays
		// null until here, and onCreateView runs earlier, which is why applyTypeface and
		// applyTextSize check it for null.
		voicePlayerHost = (ReaderControls) getActivity();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		((ChitatelApplication)getActivity().getApplication()).sendScreen(getClass().getName());
		
		
		// Every view lookup below must finish before loadPreferences at the end, because that call
		// sets size, style and font on views found here.
		rootView = inflater.inflate(R.layout.fragment_reader,
				container, false);

		calculateText = (TextView) rootView.findViewById(R.id.readerCalculateTV);
		bookTitleText = (TextView) rootView.findViewById(R.id.bookTitleTextView);
		pageCountText = (TextView) rootView.findViewById(R.id.pageCountTextView);
		sizeButton = (Button) rootView.findViewById(R.id.SizeButton);
		playPauseButton = (ImageButton) rootView.findViewById(R.id.playPauseButton);
		initPlayPauseButton();
		
		plannedTimeText = (TextView) rootView.findViewById(R.id.plannedTimeTV);
		
		timeCountText = (TextView) rootView.findViewById(R.id.timeCountTextView);
		blockLayout = rootView.findViewById(R.id.blockLayout);
		blockLayout.setOnClickListener(new ReaderEmptyClickListener(this));
		blockTransparentView = rootView.findViewById(R.id.blockUITransparent);
		blockTransparentView.setOnClickListener(new ReaderIdleClickListener(this));
		
		readerLayout = rootView.findViewById(R.id.readerLayout);
		readerRelativeLayout = rootView.findViewById(R.id.readerRelativeLayout);
		waitingView = rootView.findViewById(R.id.waiting_ready);

		settingsMenuLayout = (ViewGroup) rootView.findViewById(R.id.settingsMenuLayout);

		fontButton = (Button) rootView.findViewById(R.id.fontButton);
		fontButton.setOnClickListener(this);

		timerButton = (Button) rootView.findViewById(R.id.TimeButton);
		timerButton.setOnClickListener(this);
		timer45Button  = (Button) rootView.findViewById(R.id.TimeButton1);
		// Preset timer buttons start hidden; toggleTimerPresets reveals them.
		timer45Button.setVisibility(Button.GONE);
		timer45Button.setOnClickListener(this);
		timer30Button  = (Button) rootView.findViewById(R.id.TimeButton2);
		timer30Button.setVisibility(Button.GONE);
		timer30Button.setOnClickListener(this);
		timer15Button = (Button) rootView.findViewById(R.id.TimeButton3);
		timer15Button.setVisibility(Button.GONE);
		timer15Button.setOnClickListener(this);
		
		settingsButton = (ImageButton) rootView.findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(this);

		dayStyleButton = (ImageButton) rootView.findViewById(R.id.dayStyleButton);
		dayStyleButton.setOnClickListener(this);

		nightStyleButton = (ImageButton) rootView.findViewById(R.id.NightStyleButton);
		nightStyleButton.setOnClickListener(this);

		sepiaStyleButton = (ImageButton) rootView.findViewById(R.id.SepiaStyleButton);

		sepiaStyleButton.setOnClickListener(this);
		
		fontSizeDownView = rootView.findViewById(R.id.fontSizeDown);
		fontSizeDownView.setOnClickListener(this);

		fontSizeUpView = rootView.findViewById(R.id.fontSizeUp);
		fontSizeUpView.setOnClickListener(this);
		
		voicesButton = (ImageButton) rootView.findViewById(R.id.voicesButton);
		percentCountText = (TextView) rootView.findViewById(R.id.percentCountTextView);
		// Reset before the voices button's touch listener is attached.
		pressTime = 0L; 
		voicesButton.setOnTouchListener(new VoicesButtonTouchListener(this));
				
		chaptersButton = (ImageButton) rootView.findViewById(R.id.chaptersButton);
		chaptersButton.setOnClickListener(this);

		readerFrame = (FrameLayout) rootView.findViewById(R.id.readerFrameLayout);
		// Gestures on the frame around the text are handled separately from touches on
		// readerTextMock, which initTextListeners wires.
		initReaderTouch();

		brightSlider = (BrightSliderElement) rootView.findViewById(R.id.brightSlider);
		initBrightSlider();
		
		voiceSlider = (VoiceSliderElement) rootView.findViewById(R.id.VoiceVelocitySliderElement);
		initVoiceSlider();
		
		readingProgressBar = (SeekBar) rootView.findViewById(R.id.readingProgressBar);
		initProgressBar();
				
		bottomBar = rootView.findViewById(R.id.readerBottomBar);
		pageInfoText = (TextView) rootView.findViewById(R.id.pageInfoTV);
		
		// readerText is measured by paginateText to split pages, while readerTextMock receives
		// touches, selection and colours; both get the same size and typeface.
		readerText = (TextView) rootView.findViewById(R.id.readerTV);
		readerTextMock = (TextView) rootView.findViewById(R.id.readerTVmock);
		
		initTextListeners();
		
		fontSettingsFrame = (FrameLayout) rootView.findViewById(R.id.fontSettings);
		initFontPickers();
		
		// Applies saved size, style and font, each of which starts a chapter load.
		loadPreferences();
		
		return rootView;
	}

	public boolean isVisibleFlag = false;

	/**
	 * Sets up the settings menu for font selection
	 */
	private void initFontPickers() {
		// A click on the font panel goes to HideViewClickListener, and setAlpha(200) of 255 makes
		// its background partly see-through.
		fontSettingsFrame.setOnClickListener(new HideViewClickListener(this));
		fontSettingsFrame.getBackground().setAlpha(200);
		
		// ROBOTO LIGHT Typeface
		robotoLightText = (TextView) rootView.findViewById(R.id.robotoLightTV);
		// Each font row has a label, an asset typeface, a check icon shown when selected and a
		// click listener. The typefaces are loaded from assets every time the view is created.
		robotoLightTypeface  = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_light.ttf");
		robotoLightIcon = (ImageView) rootView.findViewById(R.id.robotoLightIV);
				
		RelativeLayout robotoLightLayout = (RelativeLayout) rootView.findViewById(R.id.robotoLight);
		robotoLightLayout.setOnClickListener(new RobotoLightFontClickListener(this));
				
		// ROBOTO NORMAL Typeface
				
		robotoNormalText = (TextView) rootView.findViewById(R.id.robotoNormalTV);
		robotoTypeface  = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_regular.otf");
		robotoNormalIcon = (ImageView) rootView.findViewById(R.id.robotoNormalIV);
				
		RelativeLayout robotoNormalLayout = (RelativeLayout) rootView.findViewById(R.id.robotoNormal);
		robotoNormalLayout.setOnClickListener(new RobotoNormalFontClickListener(this));
				
		// TAHOMA Typeface
				
		tahomaText = (TextView) rootView.findViewById(R.id.TahomaTV);
		tahomaTypeface  = Typeface.createFromAsset(getActivity().getAssets(), "fonts/tahoma.ttf");
		tahomaIcon = (ImageView) rootView.findViewById(R.id.TahomaIV);
				
		RelativeLayout tahomaModeLayout = (RelativeLayout) rootView.findViewById(R.id.tahoma);
		tahomaModeLayout.setOnClickListener(new TahomaFontClickListener(this));
				
		// VERDANA Typeface
				
		verdanaText = (TextView) rootView.findViewById(R.id.VerdanaTV);
		verdanaTypeface  = Typeface.createFromAsset(getActivity().getAssets(), "fonts/verdana.ttf");
		verdanaIcon = (ImageView) rootView.findViewById(R.id.VerdanaIV);
				
		RelativeLayout verdanaModeLayout = (RelativeLayout) rootView.findViewById(R.id.verdana);
		verdanaModeLayout.setOnClickListener(new VerdanaFontClickListener(this));
				
		// Arial Typeface
		
		arialText = (TextView) rootView.findViewById(R.id.ArialTV);
		arialTypeface = Typeface.createFromAsset(getActivity().getAssets(), 
			"fonts/arial.ttf");
		arialIcon = (ImageView) rootView.findViewById(R.id.ArialIV);
		
		RelativeLayout arialModeLayout = (RelativeLayout) rootView.findViewById(R.id.arial);
		arialModeLayout.setOnClickListener(new ArialFontClickListener(this));
		
		// Times New Roman Typeface
		
		timesText = (TextView) rootView.findViewById(R.id.TimesTV);
		timesTypeface = Typeface.createFromAsset(getActivity().getAssets(), 
			"fonts/times.ttf");
		timesIcon = (ImageView) rootView.findViewById(R.id.TimesIV);
				
		RelativeLayout timesModeLayout = (RelativeLayout) rootView.findViewById(R.id.times);
		timesModeLayout.setOnClickListener(new TimesFontClickListener(this));
		
		// Georgia Typeface
				
		georgiaText = (TextView) rootView.findViewById(R.id.GeorgiaTV);
		georgiaTypeface  = Typeface.createFromAsset(getActivity().getAssets(), 
					"fonts/georgia.ttf");
		georgiaIcon = (ImageView) rootView.findViewById(R.id.GeorgiaIV);
		
		
		RelativeLayout georgiaModeLayout = (RelativeLayout) rootView.findViewById(R.id.georgia);
		georgiaModeLayout.setOnClickListener(new GeorgiaFontClickListener(this));
		
	}
	
	/**
	 * Asign defined typefaces to corresponding components
	 */
	final void applyTypeface() {
		
		// Stays null for a fontId outside 0..6, which leaves the reader views' typefaces as they
		// were.
		Typeface currentTypeface = null;
		
		robotoLightIcon.setVisibility(View.GONE);
		robotoNormalIcon.setVisibility(View.GONE);
		tahomaIcon.setVisibility(View.GONE);
		verdanaIcon.setVisibility(View.GONE);
		arialIcon.setVisibility(View.GONE);
		timesIcon.setVisibility(View.GONE);
		georgiaIcon.setVisibility(View.GONE);
		
		// Each label is drawn in its own face so the list previews the fonts, while only the
		// selected row shows its check icon.
		robotoLightText.setTypeface(robotoLightTypeface);
		robotoNormalText.setTypeface(robotoTypeface);
		tahomaText.setTypeface(tahomaTypeface);
		verdanaText.setTypeface(verdanaTypeface);
		arialText.setTypeface(arialTypeface);
		timesText.setTypeface(timesTypeface);
		georgiaText.setTypeface(georgiaTypeface);
		
		switch(fontId) {
		case 0:
			currentTypeface = robotoLightTypeface;
			robotoLightIcon.setVisibility(View.VISIBLE);
			break;
		case 1:
			currentTypeface = robotoTypeface;
			robotoNormalIcon.setVisibility(View.VISIBLE);
			break;
		case 2:
			currentTypeface = tahomaTypeface;
			tahomaIcon.setVisibility(View.VISIBLE);
			break;
		case 3:
			currentTypeface = verdanaTypeface;
			verdanaIcon.setVisibility(View.VISIBLE);
			break;
		case 4:
			currentTypeface = arialTypeface;
			arialIcon.setVisibility(View.VISIBLE);
			break;
		case 5:
			currentTypeface = timesTypeface;
			timesIcon.setVisibility(View.VISIBLE);
			break;
		case 6:
			currentTypeface = georgiaTypeface;
			georgiaIcon.setVisibility(View.VISIBLE);
			break;
		}
		
		// unknown font ids leave the reader typefaces untouched
		if (currentTypeface != null) {
			readerTextMock.setTypeface(currentTypeface);
			readerText.setTypeface(currentTypeface);
			calculateText.setTypeface(currentTypeface);
			fontButton.setTypeface(currentTypeface);
		}

		// A new typeface changes line breaks, so the chapter is reloaded and then repaginated; the
		// host is told only once it is attached.
		loadCurrentChapter();
		
		if(voicePlayerHost != null) {
			voicePlayerHost.onReady();
		}
	}
	
	private void initVoiceSlider() {
		// set listener for voice velocity slider
		voiceSlider.setOnSeekBarChangeListener(new VoiceSpeedSeekListener(this));
	}
	
	
	
	/**
	 * Converts slider progress (0-100) into a value between 0.5 and 2.0 in 0.25 steps
	 *  
	 * @param progress
	 * @return converted value
	 */
	public static float progressToSpeed(int progress) {
		// Progress is clamped to 0..100, scaled to 0..150, then snapped to multiples of 25, giving
		// seven speeds. Example: 50 becomes 75, then step 3, then 0.5 + 0.75 = 1.25; 100 gives
		// 2.0.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > 100) {
			progress = 100;
		}
		progress = Math.round(progress * 0.015f * 100);
		int x = Math.round(progress / 25f);
		float y = x * 0.25f;
		return 0.5f + y;
	}
	
	public static int speedToProgress(float speed) {
		// Inverse of progressToSpeed, truncated: 1.25 gives 50, and 1.0 gives 33, which maps
		// back to 1.0.
		int progress = (int) (((speed - 0.5f) / 1.5) * 100);
		// Speeds below 0.5 map to 0 and speeds above 2.0 map to 100.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > 100) {
			progress = 100;
		}
		
		return progress;
	}
	

	
	@Override
	public void onResume() {
		super.onResume();
		
		// The host is asked to prepare again whenever speech is not ready, for example after
		// returning from another screen.
		if(!BookProcessorService.ttsReady && voicePlayerHost != null) {
			voicePlayerHost.onReady();
		}
		
		// restore screen brightness
		final SharedPreferences sp = getActivity().getSharedPreferences(SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// Brightness is restored here rather than in loadPreferences, so it is applied on every
		// resume.
		applyBrightnessPreference(sp);
		
		updateReaderUi();
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// stop current voice 
		if(voicePlayer != null && voicePlayer.isPlaying()) {
			// The sound clip is stopped before saving, so it does not keep playing across the
			// change.
			voicePlayer.stop();
		}
		
		// persist reader settings
		
		savePreferences();
	}
	

	/**
	 * Name of the preference file and the keys shared by loadPreferences and savePreferences; the
	 * font and brightness keys are written inline.
	 */
	public static final String SHARED_PREFERENCE_NAME =
"SharedPreference";
	static final String TEXT_SIZE_KEY =
"TEXT_SIZE";
	static final String STYLE_KEY =
"STYLE";

	
	final void startVoicePlayback() {
		// The voices button shows the clip's icon while it plays; onPause and the voices click put
		// the selection icon back.
		voiceEnabled = false;
		voicesButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_bender));
		
		// If a clip is already playing, it keeps playing and no new player is created; a finished
		// or stopped one is released before the next.
		if(voicePlayer != null) {
			if(voicePlayer != null && voicePlayer.isPlaying()) {
				return;
			}
			voicePlayer.release();
		}

		// Failures while creating or starting the player are caught and printed, and the error and
		// completion listeners are then not attached.
		try {
			voicePlayer = MediaPlayer.create(getActivity()
					.getApplicationContext(), 
					R.raw.bender);
			voicePlayer.start();
			voicePlayer.setOnErrorListener(new MediaErrorListener(this));
			voicePlayer.setOnCompletionListener(new VoiceCompletionListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}
	
	private void initPlayPauseButton() {
		playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
	}
	
	/**
	 * Pausing and resetting the word position first means the page turn below, seeing no playback,
	 * sends the new page's start offset.
	 */
	public void onPlayNext() {
		if(voicePlayerHost.isPlaying()) {
			voicePlayerHost.pause();
			sendVoicePosition(0);
		}
		nextPage();
	}
	
	/**
	 * Same pause and reset as onPlayNext; previousPage then always sends the new page's offset.
	 */
	public void onPlayPrevious() {
		if(voicePlayerHost.isPlaying()) {
			voicePlayerHost.pause();
			sendVoicePosition(0);
		}
		previousPage();
	}
	
	/**
	 * The argument is a character offset in the current chapter text; 0 means its start.
	 */
	void sendVoicePosition(int pageStartOffset) {
		voicePlayerHost.setWordPosition(pageStartOffset);
	}
	
	private void initTextListeners() {
		// The layout listener fires after readerTextMock is laid out. Touch, long press, context
		// menu and custom selection callbacks all attach to the same view.
		readerTextMock.getViewTreeObserver().addOnGlobalLayoutListener(
				new ReaderLayoutListener(this));
		readerTextMock.setOnTouchListener(new ReaderTouchListener(this, getActivity()));
		registerForContextMenu(readerTextMock);
		readerTextMock.setCustomSelectionActionModeCallback(new TextSelectionActionModeCallback(this));
		
		// register long press listener for text view
		readerTextMock.setOnLongClickListener(new ReaderLongPressListener(this));
		
	}
	
	protected void changeSpeedBy(float y) {
		// The current speed is turned into slider progress, the scroll amount is added, and the
		// result is snapped back to a speed step. Example: 1.0 gives 33, plus 20 gives 53, which
		// becomes 1.25.
		int initSpeed = speedToProgress(BookProcessorService.voiceSpeed);
		float speed = progressToSpeed(initSpeed + (int) y);
		setVoiceSpeed(speed);
	}

	void changeBrightnessBy(float y) {
		// convert scroll y value to similar of one provided by slider
		float increment = y / 100;
		// Example: brightness 0.5 and a scroll of 20 give 0.7. A window still at its negative
		// default value is raised to the 0.1 floor by small scrolls.
		float newValue = getScreenBrightness() + increment;
		if (newValue < 0.1f) {
			newValue = 0.1f;
		}
		if (newValue > 1) {
			newValue = 1;
		}
		applyScreenBrightness(newValue);
	}

	/**
	 * Add listeners to custom controls components
	 */
	private void initProgressBar() {

		readingProgressBar.setOnSeekBarChangeListener(new ReaderProgressSeekListener(this));
	}
	
	/**
	 * Clearing textReady before the host seeks marks the shown text as no longer current until it
	 * is reloaded.
	 */
	protected void seekTo(float fraction) {
		textReady = false;
		voicePlayerHost.seekToFraction(fraction);
		updateReaderUi();	
	}
	
	private void initBrightSlider() {
		brightSlider.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
	}
	
	protected void previousPage() {
		// On the first page the host is asked for the previous chapter. If it opens one, the voice
		// starts from that chapter's end and the view jumps to its last page index.
		if (pageIndex != 0) {
			pageIndex--;
			sendVoicePosition(getPageStartOffset());
		} else if (voicePlayerHost.openPreviousChapter()) {
			// continue from the end of the previous chapter
			sendVoicePosition(BookProcessorService.currentText.length());
			pageIndex = totalPages;
		}
		updateReaderUi();
	}
	
	protected void nextPage() {
		// While the host is playing, the word position is left alone, because the spoken range is
		// what drives page turns through checkPageEnd.
		if (pageIndex < totalPages) {
			pageIndex++;
			if (!voicePlayerHost.isPlaying()) {
				sendVoicePosition(getPageStartOffset());
			}
		} else if (BookProcessorService.chapterIndex
				< BookProcessorService.bookContent.getChapters().length - 1) {
			voicePlayerHost.openNextChapter();
			pageIndex = 0;
		} else {
			// Past the last page of the last chapter there is nowhere to go, so playback is
			// paused.
			voicePlayerHost.pause();
		}
		updateReaderUi();
	}
	
	@Override
	public void loadCurrentChapter() {
		// Each call starts a new background thread; loading text and measuring pages stay off the
		// UI thread.
		new Thread(new ChapterLoader(this)).start();
	}

	final void paginateText() {
		try {
			// AT_MOST the screen width lets the text wrap as on screen, and an UNSPECIFIED height
			// measures the full chapter height.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(getResources()
					.getDisplayMetrics().widthPixels, MeasureSpec.AT_MOST);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// UNSPECIFIED as mode is used for content measurements
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);

		// Re-calculate the total number of pages
		readerText.measure(widthMeasureSpec, heightMeasureSpec);
		int pureHeight = readerText.getMeasuredHeight();
		
		
		if(readerHeightPx != 0) {
			// Example: a 4500 px text with 1000 px pages gives totalPages 4, so pages 0 to 4.
			totalPages = pureHeight / readerHeightPx;
		} else {
			totalPages = 0;
		}
		

		// Sepatate lines into array by using layout element to query character offsets in provided page
		Layout layout = readerText.getLayout();		
		String completeText = readerText.getText().toString();
		// Both arrays are rebuilt for every pagination, so their length always matches the current
		// line count.
		lineTexts = new String[readerText.getLineCount()];
		lineEnds = new int[readerText.getLineCount()];
		int startOffset = 0;
		for (int i = 0; i < readerText.getLineCount(); i++) {
			int endOffset = layout.getLineEnd(i);
			lineTexts[i] = completeText.substring(startOffset, endOffset);
			lineEnds[i] = endOffset;
			startOffset = endOffset;
		}
		
		if(voicePlayerHost.getChapterProgress()!= -1) {
			// Despite its name, targetLineIndex is a character offset. Example: progress 0.5 on
			// 10000 characters gives 5000; the first line ending past 5000 is the target line.
			int targetLineIndex = Math.round(voicePlayerHost.getChapterProgress() * readerText.getText().length());
			// A place at the very end, as previousPage sends, is on the last line.
			int targetLineIndex2 = lineEnds.length - 1;
			// find line index that is available on provided progress
			
			for (int i = 0; i < lineEnds.length; i++) {
				if(lineEnds[i] > targetLineIndex) {
					targetLineIndex2 = i;
					break;
					
				}
			}
			
			if(readerText.getLineHeight() != 0) {
				linesPerPage = readerHeightPx / readerText.getLineHeight();
				if(linesPerPage != 0) {
					pageIndex = targetLineIndex2 / linesPerPage;
				}
			}
		} else {
			
			pageIndex = 0;
		}
	}

	@Override
	public void updateReaderUi() {
		// The bookmark check runs before the UI update is posted. The post is skipped once the
		// fragment has no activity, as can happen when a background callback arrives late.
		loadPagesInBackground();
		if (getActivity() != null) {
			getActivity().runOnUiThread(new ReaderUiUpdater(this));
		}
	}

	
	/**
	 * Runs {@link BookmarkCheckTask} for the current page.
	 */
	private void loadPagesInBackground() {
		
		// Rerun after every page change and after adding or removing a bookmark.
		new BookmarkCheckTask(this).execute();
		
		
	}
	
	/**
	 * Load saved text size, style and font from shared preferences
	 */
	private void loadPreferences() {
		final SharedPreferences sp = getActivity().getSharedPreferences(SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// Defaults when nothing is saved: 16 sp, the day style (0) and font 0.
		float textSize = sp.getFloat(TEXT_SIZE_KEY, 16f);
		applyTextSize(textSize);
		applyStyle(sp.getInt(STYLE_KEY, 0));
		fontId = sp.getInt("FONT_ID", 0);
		applyTypeface();
	}
	
	private void applyBrightnessPreference(SharedPreferences sp) {
		// apply screen brightness and restore sliders position
		float bright = sp.getFloat("BRIGHT_LEVEL", 0.5f);
		// The default 0.5 is used when no brightness has been saved yet.
		applyScreenBrightness(bright);
	}
	
	/**
	 * Asign new text size to provided TextView
	 * @param textSize Text size in Sp units
	 */
	private void applyTextSize(float textSize) {
		// calculateText is kept at the same size as the visible text, because
		// onChapterPageCalculated measures page counts with it.
		readerText.setTextSize(textSize);
		readerTextMock.setTextSize(textSize);
		calculateText.setTextSize(textSize);
		
		// Update the text size label to show current size
		Resources resources = getResources();
		sizeButton.setText(resources.getString(R.string.size_button_title) + "\n" + String.valueOf(textSize));
		
		loadCurrentChapter();
		
		if(voicePlayerHost != null) {
			voicePlayerHost.onReady();
		}
				
	}
	
	final void applyScreenBrightness(float bright) {
		
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// The value only affects this window and is given back to the system when the activity
		// goes away.
		lp.screenBrightness = bright;

		getActivity().getWindow().setAttributes(lp);
		
		brightSlider.setProgress(brightnessToProgress(bright));
		
	}
	
	private int brightnessToProgress(float bright) {
		// Inverse of fractionToBrightness, truncated: 0.55 gives 50 and the default 0.5 gives 44.
		return (int) (((bright - 0.1f) / 0.9f) * 100);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// stop current voice 
		if(voicePlayer != null && voicePlayer.isPlaying()) {
			// The icon is reset only when a clip was actually playing.
			voicePlayer.stop();
			voicesButton.setImageDrawable(getResources().
					getDrawable(R.drawable.reader_select_voice_icon));
		}
		
		savePreferences();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A running countdown would otherwise finish on the left reader.
		if(timer != null) {
			timer.cancel();
		}
		if(voicePlayer != null) {
			// Frees the clip's native resources; the timer was cancelled just above.
			voicePlayer.release();
		}
	}
	
	public void savePreferences() {
		// persist brightness, text size, style and font
		final SharedPreferences sp =
getActivity().getSharedPreferences(SHARED_PREFERENCE_NAME,
Context.MODE_PRIVATE);
Editor editor = sp.edit();
// Saves whatever brightness the window currently has, including its negative default if none was
// ever applied.
editor.putFloat("BRIGHT_LEVEL",getScreenBrightness());
editor.putFloat(TEXT_SIZE_KEY, getTextSizeSp());
editor.putInt(
STYLE_KEY, getStyleIndex());
		editor.putInt("FONT_ID", fontId);
		editor.commit();
	}
	
	private int getStyleIndex() {
		
		// The style is read back from which style button is selected: 0 day, 1 sepia, anything
		// else 2 night, matching the indices applyStyle takes.
		return dayStyleButton.isSelected() ? 0 
				: sepiaStyleButton.isSelected() ? 1 : 2;
	}
	
	private float getTextSizeSp() {
		// Text size in sp: 32 px at a scaled density of 2 gives 16.
		return readerText.getTextSize() 
				/ getResources().getDisplayMetrics().scaledDensity;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			    inflater.inflate(R.menu.reader_fragment_action_bar, menu);
			    super.onCreateOptionsMenu(menu, inflater);
			    // Kept so the bookmark action item can be reached after the menu is built.
			    addBookmarkItem = menu.findItem(R.id.addBookmarkAction);
			}
	
	public void refreshActionBar() {
		updateActionBar();
	}
		private void updateActionBar() {
		try{
			ActionBar ab = getActivity().getActionBar();
			// Missing action bar or book data throws, and the exception is printed instead of
			// crashing the reader.
			ab.setTitle(BookProcessorService.currentBook.title);
			
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
		} catch(Exception e) {
			e.printStackTrace();
		}
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		//клик по добавлению закладки
				int id = item.getItemId();
				
				//кнопка назад
				
				if(id == android.R.id.home){
					// The up arrow behaves like the back button.
					getActivity().onBackPressed();
				}
				
				if(id == R.id.addBookmarkAction){
					// Bookmark toggling is ignored while either blocking overlay covers the
					// reader.
					if(blockLayout.getVisibility() != View.VISIBLE && blockTransparentView.getVisibility() != View.VISIBLE){
						if(isBookmarked){
							removeBookmark();
						}
						else {
							addBookmark();
						}
					}
				}
				// Every item is reported as handled, including ones not matched above.
				return true;
			}


	 private void removeBookmark() {
		 // Bookmarks are keyed by page fraction within the chapter: page 3 of totalPages 12 gives
		 // 0.25, and a chapter with totalPages 0 uses 1.
		 float index = totalPages != 0 ? (float)pageIndex / (float)totalPages : 1f;
		 
		 // The toast appears only when the table reports a removal.
		 if(BookmarkTable.removeBookmark(getActivity(), 
				 BookProcessorService.currentBook.rowId, 
				 BookProcessorService.currentChapter.id, 
				 index)) {
			 
			 Toast.makeText(getActivity(), 
					 getString(R.string.bookmark_removed), 
					 Toast.LENGTH_SHORT).show();
		 }
		 
		 loadPagesInBackground();
		 
	 }
	 
	     private void addBookmark() {

		// Same fraction as removeBookmark, so a removal matches the entry added for the same page.
		float index = totalPages != 0 ? (float)pageIndex / (float)totalPages : 1f;
		long bookmarkId = BookmarkTable.insertBookmark(getActivity(), 
																		BookProcessorService.currentBook.rowId, 
																		BookProcessorService.currentChapter.id, 
																		BookProcessorService.currentChapter.title, 
																		index);
		// A return of -1 means the insert did not happen, so no toast is shown.
		if(bookmarkId != -1) {

			Toast.makeText(getActivity(), 
					getString(R.string.bookmark_added), 
					Toast.LENGTH_SHORT).show();
		} 

		loadPagesInBackground();
	     }
	

	 
	// handle clicks for all buttons of the reader
		@Override
		public void onClick(View clickView) {
						
			switch (clickView.getId()) {
			
			case R.id.chaptersButton:
				
				openChapters(clickView);
			
				break;
				
			case R.id.voicesButton:

				// When the clip is playing, this click only stops it and restores the icon;
				// otherwise the voice list opens.
				if(voicePlayer != null) {
					if(voicePlayer == null || voicePlayer.isPlaying()) {
						voicePlayer.stop();
						voicesButton.setImageDrawable(getResources().
								getDrawable(R.drawable.reader_select_voice_icon));
						voicesButton.setClickable(true);
						break;
					}
				}
				
				openVoices(clickView);
				
				break;
				
			case R.id.settingsButton:
				
				toggleSettingsMenu(clickView);
			
				break;
				
			case R.id.dayStyleButton:
				
				applyStyle(0);
			
				break;
				
			case R.id.NightStyleButton:
				
				applyStyle(2);
				
				break;
				
			case R.id.SepiaStyleButton:
				
				applyStyle(1);
			
				break;
			
			case R.id.fontSizeDown:
				
				decreaseFontSize();
			
				break;
				
			case R.id.fontSizeUp:
				
				increaseFontSize();	
			
				break;
				
		case R.id.fontButton:
			
			fontSettingsFrame.setVisibility(View.VISIBLE);
			
			break;
			
		case R.id.TimeButton:
			
			// A running countdown is cancelled before the preset row is shown or hidden, so
			// picking a preset always starts from a stopped timer.
			stopTimer();
			toggleTimerPresets();
			
			break;
			
		case R.id.TimeButton1:
			
			// Presets are given in seconds: 45, 30 and 15 minutes.
			startTimer(45*60);
			
			timer45Button.setVisibility(Button.GONE);
			timer30Button.setVisibility(Button.GONE);
			timer15Button.setVisibility(Button.GONE);
			
			break;
			
		case R.id.TimeButton2:
			
			startTimer(30*60);
			
			timer45Button.setVisibility(Button.GONE);
			timer30Button.setVisibility(Button.GONE);
			timer15Button.setVisibility(Button.GONE);
			
			break;
			
		case R.id.TimeButton3:
			
			startTimer(15*60);
			
			timer45Button.setVisibility(Button.GONE);
			timer30Button.setVisibility(Button.GONE);
			timer15Button.setVisibility(Button.GONE);
			
			break;
				
			default:
				break;
			}
		}
	
		
		private void increaseFontSize() {
			
			// Playback is paused and the word position reset before resizing, because reflowed
			// text moves every page boundary.
			if(voicePlayerHost.isPlaying()) {
				sendVoicePosition(0);
				voicePlayerHost.pause();
			}
			
			// calculate size of text
			float currentSize = readerText.getTextSize() 
					/ getResources().getDisplayMetrics().scaledDensity;
			
			// Steps of 0.5 sp up to 32: 31.5 grows to 32, and 32 stays.
			if(currentSize < 32f) {
				applyTextSize(currentSize + 0.5f);
			}
		}
		
		private void decreaseFontSize() {
			
			if(voicePlayerHost.isPlaying()) {
				sendVoicePosition(0);
				voicePlayerHost.pause();
			}
			
			// calculate size of text
			float currentSize = readerText.getTextSize() 
					/ getResources().getDisplayMetrics().scaledDensity;
			
			// Steps of 0.5 sp down to 7: 7.5 shrinks to 7, and 7 stays.
			if(currentSize > 7f) {
				applyTextSize(currentSize - 0.5f);
			}
		}
	
	private void applyStyle(int styleIndex) {
		// apply day/sepia/night styles to text and container views
		switch (styleIndex) {
		case 0:
			readerTextMock.setBackgroundColor(
					getResources().getColor(android.R.color.white));
			readerTextMock.setTextColor(
					getResources().getColor(android.R.color.black));
			readerFrame.setBackgroundColor(
					getResources().getColor(android.R.color.white));
			readerRelativeLayout.setBackgroundColor(
					getResources().getColor(android.R.color.white));
			readerLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
			
			// The selected flags are the only record of the style; getStyleIndex reads them when
			// saving.
			dayStyleButton.setSelected(true);
			nightStyleButton.setSelected(false);
			sepiaStyleButton.setSelected(false);
			
			break;
			
		case 1:
			
			readerTextMock.setBackgroundColor(Color.parseColor("#FFEFD3"));
			readerTextMock.setTextColor(Color.parseColor("#362414"));
			readerFrame.setBackgroundColor(Color.parseColor("#FFEFD3"));
			readerRelativeLayout.setBackgroundColor(Color.parseColor("#FFEFD3"));
			readerLayout.setBackgroundColor(Color.parseColor("#FFEFD3"));
			
			
			sepiaStyleButton.setSelected(true);
			dayStyleButton.setSelected(false);
			nightStyleButton.setSelected(false);
			break;
			
		case 2:
			
			readerTextMock.setBackgroundColor(
					 getResources().getColor(android.R.color.black));
			readerTextMock.setTextColor(
					Color.parseColor("#cacaca"));
			readerFrame.setBackgroundColor(
					getResources().getColor(android.R.color.black));
			readerRelativeLayout.setBackgroundColor(
					getResources().getColor(android.R.color.black));
			readerLayout.setBackgroundColor(
					getResources().getColor(android.R.color.black));
			
			
			nightStyleButton.setSelected(true);
			dayStyleButton.setSelected(false);
			sepiaStyleButton.setSelected(false);
			break;

		default:
			break;
		}
			}
	
	
	/**
	 * Opens {@link ChaptersActivity} 
	 * 
	 * @param clickView - caller of the method
	 */
		
		private void openChapters(View clickView) {
			// The chapter list is a separate activity; it starts on top of the reader.
			Intent intent = new Intent(getActivity().getApplicationContext(), ChaptersActivity.class);
			startActivity(intent);	
		}
	
		private void openVoices(View clickView) {
			Intent intent = new Intent(getActivity().getApplicationContext(), VoiceActivity.class);
			startActivity(intent);	
		}
	
		/**
		 * Toggle settings menu visibility
		 * 
		 * @param clickView - caller view of the method
		 */
	private void toggleSettingsMenu(View clickView) {
		
		// Both INVISIBLE and GONE count as hidden, so the first click from either shows the menu.
		if(settingsMenuLayout.getVisibility() != View.VISIBLE) {
			settingsMenuLayout.setVisibility(View.VISIBLE);
		} else {
			settingsMenuLayout.setVisibility(View.GONE);
		}
	}
	
	final int getPageStartOffset() {
		int startOffset = 0;
		if(readerText.getLineHeight() != 0) {
			// Lines per page are recomputed from readerText's line height, and the page's first
			// character is the end of the line before it. Example: 20 lines per page on page 3
			// gives lineEnds[59]; page 0 gives 0.
			int lineIndex = (readerHeightPx / readerText.getLineHeight()) * pageIndex;
			if(lineIndex != 0) {
				startOffset = lineEnds[lineIndex - 1];
			}
		}
		
		return startOffset;
	}
	
	protected void setFullscreenMode(boolean fullScreen) {
		// The sliders and the bottom bar are moved off screen by animation. MenuHideListener
		// receives the bar animation's events, while the play button and the settings menu are
		// hidden at once.
		uiHidden = fullScreen;
		if (uiHidden) {
			// hide the app bar if visible
			getActivity().getActionBar().hide();
			
			playPauseButton.setVisibility(View.GONE);
			settingsMenuLayout.setVisibility(View.GONE);
			
			// enable textview regardless if has selectable text or not
			readerTextMock.setClickable(true);
			
			// Each slider slides 1000 px sideways in 500 ms, the brightness slider to the left and
			// the voice slider to the right.
			ObjectAnimator sliderHideAnimator = ObjectAnimator.ofFloat(brightSlider,
					"translationX", 0, -1000).setDuration(500);
			sliderHideAnimator.start();
			
			ObjectAnimator voiceSliderHideAnimator = ObjectAnimator.ofFloat(voiceSlider,
					"translationX", 0, 1000).setDuration(500);
			voiceSliderHideAnimator.start();
			
			
			
			ObjectAnimator buttonBarShowAnimator = ObjectAnimator.ofFloat(bottomBar,
					"translationY", 0, 1000).setDuration(500);
			buttonBarShowAnimator.addListener(new MenuHideListener(this));
			buttonBarShowAnimator.start();
		} else {
			// finish any active text selection
			if (actionMode != null) {
				actionMode.finish();
			}

			// bring back the app bar
			getActivity().getActionBar().show();

			
			
			// show the views
			brightSlider.setVisibility(View.VISIBLE);
			// Views are made visible before the 200 ms slide back, so they appear as they move in.
			voiceSlider.setVisibility(View.VISIBLE);
			playPauseButton.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			
			ObjectAnimator sliderShowAnimator = ObjectAnimator.ofFloat(brightSlider,
					"translationX", -1000, 0).setDuration(200);
			sliderShowAnimator.start();
			
			ObjectAnimator voiceSliderShowAnimator = ObjectAnimator.ofFloat(voiceSlider,
					"translationX", 1000, 0).setDuration(200);
			voiceSliderShowAnimator.start();
			
			ObjectAnimator buttonBarHideAnimator = ObjectAnimator.ofFloat(bottomBar,
					"translationY", 1000, 0).setDuration(200);
			buttonBarHideAnimator.start();
			
		}
	}
	
	
	@Override
	public void onChapterPageCalculated(int resourceId, Chapter context) {
		// Must run off the UI thread: it posts text to the UI thread and then waits for it, which
		// would never finish if called on the UI thread.
		isPageRendered = false;
		
		// The chapter text is loaded fresh for measuring, separate from the text on screen.
		Spannable text = BookProcessorService.toSpannable(BookProcessorService.bookContent.getChapterText(context.id));
		
		
		// set text on UI thread
		calculateText.post(new SpannableTextSetter(this, resourceId, context, text));
		
		// wait for the rendering  to finish
		
		while(!isPageRendered) {
			// Spins until isPageRendered becomes true; the posted setter is the step the wait is
			// for.
			Thread.yield();
		}
		
		// get total page count for this chapter
		try {
			int widthMeasureSpec = 
					MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, 
							MeasureSpec.AT_MOST);
			int heightMeasureSpec = 
					MeasureSpec.makeMeasureSpec(0, 
							MeasureSpec.UNSPECIFIED);

			// Re-calculate the total number of pages in the chapter
			calculateText.measure(widthMeasureSpec , heightMeasureSpec);
			int pureHeight = calculateText.getMeasuredHeight();
						
			int additionalPages = 0;
			if(readerHeightPx != 0) {
				// Same floor division as paginateText, plus one page in the next step so every
				// chapter counts at least one page.
				additionalPages = pureHeight / readerHeightPx;
			}
			
			// highlightRanges holds each chapter's page count, and wordOffsets the running total
			// before it. Example: chapters of 3 and 5 pages get offsets s and s+3, and speechState
			// ends 8 higher.
			BookProcessorService.highlightRanges[resourceId] = additionalPages + 1;
			BookProcessorService.wordOffsets[resourceId] = BookProcessorService.speechState;
			BookProcessorService.speechState += BookProcessorService.highlightRanges[resourceId];
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onConfigSet(boolean success) {
		if(!success) {
			// Callbacks may come from other threads, so each failure toast is posted to the UI
			// thread.
			getActivity().runOnUiThread(new EngineConfigErrorToast(this));
		}
	}

	@Override
	public void onBookLoaded(boolean failed) {
		
		// A book that fails to load closes the host activity.
		if(failed) {
			
			// close the reader
			getActivity().finish();

		}		
	}


	@Override
	public void onLanguageSet(boolean success) {
		if(!success) {
			getActivity().runOnUiThread(new LanguageErrorToast(this));
		}
	}

	@Override
	public void onPlayFinished(boolean failed) {
		if(failed) {
			// Only a failed play leads to the refresh step.
			getActivity().runOnUiThread(new ReaderRefreshRunnable(this));
		}
	}


	@Override
	public void refresh() {
		try {
			// Builds a dialog without a title bar on a transparent background from
			// should_buy_dialog; any failure, such as having no activity, is caught and printed.
			final Dialog upgradeDialog = new Dialog(getActivity());
			upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			upgradeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));

			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View myView = inflater.inflate(R.layout.should_buy_dialog, null);

			upgradeDialog.setContentView(myView);

			upgradeDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEngineInitialized(boolean success) {
		if(!success) {
			getActivity().runOnUiThread(new EngineInitErrorToast(this));
		}
	}

	@Override
	public void onVoiceSet(boolean success) {
		if(!success) {
			// Only an unsuccessful voice selection posts this runnable.
			getActivity().runOnUiThread(new EmptyRunnable(this));
		}
	}
	
}
