/*
 * Wraps an inflated SeekBar in a panel with a row of step icons that light up by progress, plus a
 * short-lived popup showing the speed as a percentage. setProgress updates both the bar and the
 * icons, and drag listeners are forwarded to the inner SeekBar. When onDraggingChanged(false)
 * arrives while the panel is visible, a popup is placed beside the thumb and a daemon Timer
 * schedules a DismissTimerTask two seconds later. Any call to setVisibility cancels that timer and
 * dismisses the popup.
 */
package com.pelrolia.chitatelapp.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.fragment.ReaderFragment;

import java.util.Timer;

public class VoiceSliderElement extends FrameLayout
{
  private ViewGroup root;
  private SeekBar seekBar;
  private TextView speedPercentText;
  private ImageView stepIcon1;
  private ImageView stepIcon2;
  private ImageView stepIcon3;
  private ImageView stepIcon4;
  private ImageView stepIcon5;
  private ImageView stepIcon6;
  private ImageView stepIcon7;
  private ImageView stepIcon8;
  private ImageView stepIcon0;
  /**
   * At most one popup and one timer are live at a time, because showPopup replaces both.
   */
  PopupWindow popup;
  private Timer timer;

public VoiceSliderElement(Context context) {
		super(context);	
		initViews();
	}
	public VoiceSliderElement(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		// Attributes are read after initViews because setProgress needs the seek bar and icons to
		// exist.
		this.loadAttributes(attrs);
	}
	public VoiceSliderElement(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
		this.loadAttributes(attrs);
	}
	
	private void loadAttributes (AttributeSet attrs) {
		if (isInEditMode()) return;
		
		// The startProgress attribute of the BrightSliderElement styleable sets the start progress.
		// It falls back to 33 when absent or unreadable, and the array is always recycled.
		TypedArray a = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.BrightSliderElement, 0, 0);
		try {
			// The value is read as a float and truncated, so 40.7 becomes 40.
			this.setProgress((int) a.getFloat(R.styleable.BrightSliderElement_startProgress, 33));
		} catch (Exception e) {
			e.printStackTrace();
			this.setProgress(33);
		} finally {
			a.recycle();
		}	
		
	}
	
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// This happens on any visibility change, including to VISIBLE.
		if (timer != null) timer.cancel();
		if (popup != null) popup.dismiss();
	}
	
	public void setProgress(int progress) {
		// Must not run in edit mode, where seekBar and the icons were never looked up.
		seekBar.setProgress(progress);
		
		// All icons are cleared first and then lit by threshold; for example, progress 50 lights
		// icons 1 and 2, and progress 70 lights icons 1 to 4.
		stepIcon1.setActivated(false);
		stepIcon2.setActivated(false);
		stepIcon3.setActivated(false);
		stepIcon4.setActivated(false);
		stepIcon5.setActivated(false);
		stepIcon6.setActivated(false);
		stepIcon7.setActivated(false);
		stepIcon8.setActivated(false);
		
		if (progress > 16){
			stepIcon1.setActivated(true);
		}
		if (progress > 32){
			stepIcon2.setActivated(true);
		}
		if (progress > 59){
			stepIcon3.setActivated(true);
		}
		if (progress > 66){
			stepIcon4.setActivated(true);
		}
		if (progress > 83){
			stepIcon5.setActivated(true);
		}
		root.invalidate();
	}
	
	private void initViews() {		
		if (isInEditMode()) return;
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// As in other tiles, the unattached view is its own root here, so the inflated panel gets
		// FrameLayout params before being added.
		root = (ViewGroup) inflater.inflate(R.layout.voice_velocity_slide_bar, (ViewGroup) this.getRootView(), false);
		addView(root);
		
		seekBar = (SeekBar) root.findViewById(R.id.seekBar);
		speedPercentText = (TextView) root.findViewById(R.id.voiceSpeedPercentTV);
		
		stepIcon0 = (ImageView) root.findViewById(R.id.c0);
		stepIcon1 = (ImageView) root.findViewById(R.id.c1);
		stepIcon2 = (ImageView) root.findViewById(R.id.c2);
		stepIcon3 = (ImageView) root.findViewById(R.id.c3);
		stepIcon4 = (ImageView) root.findViewById(R.id.c4);
		stepIcon5 = (ImageView) root.findViewById(R.id.c5);
		stepIcon6 = (ImageView) root.findViewById(R.id.c6);
		stepIcon7 = (ImageView) root.findViewById(R.id.c7);
		stepIcon8 = (ImageView) root.findViewById(R.id.c8);
	}
	
	
	
	public void setOnSeekBarChangeListener(android.widget.SeekBar.OnSeekBarChangeListener listener) {
		this.seekBar.setOnSeekBarChangeListener(listener);
	}
	
	public void onDraggingChanged(boolean isDragging){
		// The popup appears only once a drag ends, and only while the panel is visible.
		if (this.getVisibility() == View.VISIBLE && !isDragging) showPopup(this.getContext());
	}
	
	@SuppressLint("NewApi") private void showPopup(Context context) {
		// Cancelling first keeps repeated calls from stacking popups or leaving an old timer to
		// act on the new popup.
		if (timer != null) timer.cancel();
		if (popup != null && popup.isShowing()) popup.dismiss();

		View popupPercentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.voice_speed_percent_popup, this, false);
		setPopupText((TextView) popupPercentView.findViewById(R.id.voiceSpeedPercentTV));
		
		popup = new PopupWindow(context);
		popup.setContentView(popupPercentView);
		
		// A transparent background and no focus let the slider stay interactive while the popup is
		// shown.
		popup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		popup.setWidth(LayoutParams.WRAP_CONTENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setFocusable(false);
		
		int[] coord = new int[2];
		seekBar.getLocationOnScreen(coord);
		int x,y;
		// This is the filled part of the bar's height; for example, progress 25, max 100 and
		// height 400 give 100 px. Only the older-API branch uses it.
		int pixels = (int) ((double)seekBar.getProgress()/seekBar.getMax()*seekBar.getHeight());
		x = coord[0];
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// The top of the bar on screen is offset by the travel (height minus thumb height and
			// the padding difference), scaled by the unfilled fraction and rounded. For example,
			// height 400, thumb 40, no padding and progress 25 of 100 give 360 * 0.75 = 270.
			y = (int) (((double)(seekBar.getHeight() - seekBar.getThumb().getIntrinsicHeight() - (seekBar.getPaddingTop()-seekBar.getPaddingBottom())) * ((float)(seekBar.getMax() - seekBar.getProgress())/(float)seekBar.getMax())) + .5) + coord[1];
		} else {
			// Starts at the bottom of the bar, moves up by the filled pixels, then subtracts the
			// offset dimension scaled by the unfilled fraction, so progress 25 of 100 subtracts
			// 75% of it.
			y = (coord[1] + seekBar.getHeight()) - pixels - (int) ((1f - (float)seekBar.getProgress()/(float)seekBar.getMax()) * getResources().getDimensionPixelOffset(R.dimen.voice_percent_popup_offset));
		}

		// The popup is shifted left of the bar by the offset-width dimension.
		x = (x - getResources().getDimensionPixelOffset(R.dimen.voice_percent_popup_offset_width)) ;
			
		popup.showAtLocation(seekBar, Gravity.NO_GRAVITY, x, y);
		
		// The Timer thread is a daemon, so a pending dismissal does not keep the process alive.
		timer = new Timer(true);
        timer.schedule(new DismissTimerTask(this), 2000);
	}
	
	private void setPopupText(TextView tv) {
		float velocity = ReaderFragment.progressToSpeed(seekBar.getProgress());
		// The speed is scaled by 100 for display; for example, 1.25 shows as 125%.
		float realSpeedPercent = velocity/1*100;
		
		int roundPercent = Math.round(realSpeedPercent);
		String speedPercentValueStr = "" + String.valueOf(roundPercent);
		speedPercentValueStr+="%";
		
		// Trailing spaces pad shorter values: 5 becomes "5%   ", 50 becomes "50%  ", and 125 stays
		// "125%".
		if (roundPercent < 10) speedPercentValueStr+="   ";
		else if (roundPercent < 100 ) speedPercentValueStr+="  ";
		
		tv.setText(speedPercentValueStr);
	}

}
