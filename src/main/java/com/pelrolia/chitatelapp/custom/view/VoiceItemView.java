/*
 * Shows one voice in the voice list as a row inflated from voice_list_item and added as this
 * layout's child. setController supplies the VoiceInfo whose name, size and download progress the
 * row displays. The show...State methods then restyle the control and menu buttons and record a
 * VoiceState for getState. The menu button opens a popup whose remove button gets the listener and
 * tag stored earlier through setOnRemoveButtonClickListener and setRemoveButtonTag, so those
 * should be set before it is clicked. Click listeners and tags for the control and sample buttons
 * are passed straight to those buttons.
 */
package com.pelrolia.chitatelapp.custom.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.activity.VoiceActivity;
import com.pelrolia.chitatelapp.helpers.VoiceHelper;
import com.pelrolia.chitatelapp.helpers.VoiceInfo;
import com.pelrolia.chitatelapp.services.BookProcessorService;

public class VoiceItemView extends LinearLayout {

	private ViewGroup itemView;

	/**
	 * Its text, background, text colour and visibility are rewritten by each show method.
	 */
	public Button controlButton;

	private ImageButton menuButton;
	private TextView nameView;
	private TextView sizeView;
	/**
	 * Read by the show methods, the name and size text, the popup and the progress bar; it is set
	 * through setController.
	 */
	private VoiceInfo controller;
	/**
	 * Kept until showPopup builds a new popup and attaches it to the fresh remove button.
	 */
	private View.OnClickListener removeClickListener;
	
	private VoiceItemView removeTag;
	
	/**
	 * Null until showPopup first runs; each call replaces it, and dismissPopup acts on the latest
	 * one.
	 */
	private PopupWindow popupWindow;
	
	private Button removeButton;
	
	private FrameLayout progressView;
	
	/**
	 * Null until a show method runs.
	 */
	private VoiceState state;
	
	private ImageButton listenButton;

	public VoiceItemView(Context context)
	{
		super(context);	
		this.initViews();	
	}

	private void initViews(){

		// In the layout editor nothing is inflated, so all child fields stay null.
		if (!isInEditMode()) {			
			LayoutInflater inflater = LayoutInflater.from(this.getContext());
			// Inflated with attachToRoot false, so the addView call below is the only attach.
			this.itemView = (ViewGroup)inflater.inflate(
                    R.layout.voice_list_item, (ViewGroup)this.getRootView(), false);
			this.nameView = (TextView) this.itemView.findViewById(R.id.voiceNameTV);					
			this.sizeView = (TextView) itemView.findViewById(R.id.voiceSizeTV);					
			this.controlButton = (Button) itemView.findViewById(R.id.voiceBuySelectButton);			
			this.menuButton = (ImageButton) itemView.findViewById(R.id.voicePopupMenuButton);			
			this.progressView = (FrameLayout) this.itemView.findViewById(R.id.progress);
			this.listenButton = (ImageButton) itemView.findViewById(R.id.voiceListenButton);		
			
			this.menuButton.setOnClickListener(new VoiceMenuClickListener(this));
			
			this.addView(this.itemView);
		}
	}
	
	final void showPopup(Activity anchor, Rect rect)
	{
		
		// The activity's list view serves both as the inflate parent for layout params and as the
		// parent for showAtLocation.
		ViewGroup selectFrame = (ViewGroup)anchor.findViewById(android.R.id.list);
		
		LayoutInflater inflater = 
				(LayoutInflater) anchor.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View contentView = inflater.inflate(R.layout.voice_popup, 
                selectFrame, false);				
		
		// Можно ли удалить голос
		if (controller.getLanguageId() == 1 &&
				VoiceHelper.countLoadedVoices(anchor) == 1)
		{
			View removeButton = contentView.findViewById(R.id.removeButton);
			// A disabled button does not deliver clicks, so the listener attached below cannot
			// fire for the last loaded voice of language 1.
			removeButton.setEnabled(false);
			
	        Toast toast = Toast.makeText(anchor, "Нельзя удалить последний голос.", Toast.LENGTH_SHORT);
	        toast.show();
		}

		this.removeButton = (Button) contentView.findViewById(R.id.removeButton);
		this.removeButton.setOnClickListener(this.removeClickListener);
		this.removeButton.setTag(this.removeTag);
		
		this.popupWindow = new PopupWindow(anchor);
		this.popupWindow.setContentView(contentView);			
		
		this.popupWindow.setWidth(this.getResources().getDimensionPixelSize(R.dimen.voice_popup_width));
		this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Focusable lets the popup receive key events such as back.
		this.popupWindow.setFocusable(true);
		
		int xOffset = 0;
		
		// В альбомной ориентации окно смещается влево
		if (anchor.getResources().getDisplayMetrics().widthPixels >
			anchor.getResources().getDisplayMetrics().heightPixels)
		{
			// In landscape the popup shifts 120 dp left; a density of 2 gives -240 px.
			xOffset = (int)(-120 * anchor.getResources().getDisplayMetrics().density);	
		}

		
		// A transparent background lets only the inflated content show.
		this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));					
		// NO_GRAVITY makes x and y screen coordinates: x is the button's left plus the offset, and
		// y is its bottom.
		this.popupWindow.showAtLocation(selectFrame, Gravity.NO_GRAVITY, 
				rect.left + xOffset, rect.bottom);
	}
	
	public VoiceState getState()
	{
		return this.state;
	}
	
	// Голос необходимо купить (голос который можно загрузить)
	@SuppressLint("NewApi")
	public void showBuyState()
	{
		this.state = VoiceState.UNBOUGHT;
		
		this.nameView.setTextColor(this.getResources().getColor(R.color.standart_voice_name_color));
		this.controlButton.setVisibility(Button.VISIBLE);
		try{
			// Language 1 picks russianVoices and 0 picks englishVoices; any other language, or a
			// null controller, leaves the table null.
			final String[] voices = controller != null ?
					this.controller.getLanguageId() == 1 ? VoiceActivity.russianVoices :
					this.controller.getLanguageId() == 0 ? VoiceActivity.englishVoices :
                    null : null;
			// Any exception in this lookup, such as a null table or a voiceId beyond the table's
			// length, falls to the catch and its fixed label.
			this.controlButton.setText(voices[this.controller.getVoiceId()] !=null 
					&& voices[this.controller.getVoiceId()] != "" ? 
							voices[this.controller.getVoiceId()] :  "ТЕКУЩИЙ");						
		}
		catch(Exception e)
		{
			e.printStackTrace();	
			this.controlButton.setText("КУПИТЬ");	
		}		
		
		// setBackground exists from API 16; older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			this.controlButton.setBackground(this.getContext().getResources().getDrawable(
					R.drawable.buy_select_button_selector));
		}
		else
		{
			this.controlButton.setBackgroundDrawable(this.getContext().getResources().getDrawable(
					R.drawable.buy_select_button_selector));
		}

		// Меню доступно только для загруженного голоса
		if (this.controller.isLoaded(this.getContext()))			
			this.menuButton.setVisibility(ImageButton.VISIBLE);
				
		this.controlButton.setTextColor(Color.parseColor("#009aa6"));
		this.controlButton.invalidate();
	}
	
	// Голос можно установить как текущий
	@SuppressLint("NewApi")
	public void showLoadedState()
	{
		this.state = VoiceState.LOADED;
		
		
		this.nameView.setTextColor(this.getResources().getColor(R.color.standart_voice_name_color));
		// The current voice is the one whose language and voice ids match BookProcessorService's
		// static langId and voiceId.
		if (this.controller != null &&
                BookProcessorService.langId == this.controller.getLanguageId() &&
                BookProcessorService.voiceId == controller.getVoiceId()) {
			this.nameView.setTextColor(this
					.getResources()
					.getColor(R.color.current_voice_name_color));
			
			if (!this.controller.isBought(this.getContext()))
			{
				// showBuyState resets the name colour, so the highlight is applied again, and the
				// state ends as UNBOUGHT.
				this.showBuyState();
				this.nameView.setTextColor(this
						.getResources()
						.getColor(R.color.current_voice_name_color));
				
				return;
			}
			// A current voice that is bought hides the control button but keeps the menu visible.
			this.controlButton.setVisibility(Button.INVISIBLE);			
		}
		else
		{
			this.controlButton.setVisibility(Button.VISIBLE);
			this.controlButton.setText("ВЫБРАТЬ");	
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			this.controlButton.setBackground(this.getContext().getResources().getDrawable(
					R.drawable.buy_select_button_selector));
		}
		else
		{
			this.controlButton.setBackgroundDrawable(this.getContext().getResources().getDrawable(
					R.drawable.buy_select_button_selector));
		}
		
		this.controlButton.setTextColor(Color.parseColor("#009aa6"));
		this.controlButton.invalidate();
		this.menuButton.setVisibility(ImageButton.VISIBLE);

	}
	
	// Голос можно скачать
	@SuppressLint("NewApi")
	public void showUnloadedState()
	{
		this.state = VoiceState.UNLOADED;
		this.nameView.setTextColor(this.getResources().getColor(R.color.standart_voice_name_color));
		this.controlButton.setVisibility(Button.VISIBLE);			
		this.controlButton.setText("ЗАГРУЗИТЬ");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			this.controlButton.setBackground(this.getContext().getResources().getDrawable(
					R.drawable.download_button_selector));
		}
		else
		{
			this.controlButton.setBackgroundDrawable(this.getContext().getResources().getDrawable(
					R.drawable.download_button_selector));
		}

		
		this.controlButton.setTextColor(Color.parseColor("#016067"));
		this.controlButton.invalidate();
		
		this.menuButton.setVisibility(ImageButton.INVISIBLE);
	}
	
	// Вставить в ячейку имя голоса
	public void setVoiceName(String voiceName){
		this.nameView.setText(voiceName);
	}
	
	public void setOnControllButtonClickListener(View.OnClickListener listener){
		this.controlButton.setOnClickListener(listener);		
	}
	
	public void setOnRemoveButtonClickListener(View.OnClickListener listener)
	{
		this.removeClickListener = listener;
	}
		
	public void setRemoveButtonTag(VoiceItemView removeTag)
	{
		this.removeTag = removeTag;
	}
	
	// Установить обьект управляющий данным container      
	public void setController(VoiceInfo controller){
		this.controller = controller;
		// controller must be non-null, since both refreshes read it.
		this.updateNameText();
		this.updateSizeText();
	}

    private void updateSizeText()
	{
		// Uses the controller's voice and language ids, so setController must have run.
		this.sizeView.setText(String.valueOf(VoiceHelper.getVoiceSize(
                this.controller.getVoiceId(),
                this.controller.getLanguageId()) / 1024 / 1024) +  " Мб");
	}
	
	private void updateNameText()
	{
		this.nameView.setText(this.controller.getVoiceName());
	}
	
	
	public VoiceInfo getController()
	{
		return this.controller;
	}
	
	// Установка тега для управляющей кнопки
	public void setControllerTag(VoiceItemView vic){
		// The tag stays on the button, so its click listener can read it back through getTag().
		this.controlButton.setTag(vic);
	}
	
	// Загрузка голоса которую можно остановить
	@SuppressLint("NewApi")
	public void showLoadingState()
	{
		this.state = VoiceState.LOADING;
		this.nameView.setTextColor(this.getResources().getColor(R.color.standart_voice_name_color));
		this.controlButton.setVisibility(Button.VISIBLE);
		this.controlButton.setText("ОТМЕНИТЬ");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			this.controlButton.setBackground(this.getContext().getResources().getDrawable(
					R.drawable.cancel_button_selector));
		}
		else
		{
			this.controlButton.setBackgroundDrawable(this.getContext().getResources().getDrawable(
					R.drawable.cancel_button_selector));
		}
		
		this.controlButton.setTextColor(Color.parseColor("#820202"));
		this.controlButton.invalidate();
		this.menuButton.setVisibility(ImageButton.INVISIBLE);
        // In this file the bar width is set only here, so later progress changes need another
        // showLoadingState call.
        this.updateProgressWidth();
	}
	
      
    /**
     * The bar width is getDownloadProgress as a percentage of the screen width, not the row width. For
     * example, 40 on 1080 px gives 432 px.
     */
    private void updateProgressWidth()
    {
    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.progressView.getLayoutParams();
    	
    	params.width = (int) ((this.getController().getDownloadProgress() / 100f ) 
    			* this.getResources().getDisplayMetrics().widthPixels);
    	// setLayoutParams requests a layout so the new width takes effect.
    	this.progressView.setLayoutParams(params);    	
    }
       
	public void dismissPopup()
	{
		// showPopup must have run first, since popupWindow starts as null.
		this.popupWindow.dismiss();
	}

	public void setPlayVoiceSampleButtonTag(VoiceItemView vic){
		this.listenButton.setTag(vic);
	}
	
	public void setOnPlayVoiceSampleButtonClick(View.OnClickListener listener){
		this.listenButton.setOnClickListener(listener);		
	}
	
	
	/**
	 * The listen button's selected state is the only store of this flag; isPlaySampleSelected
	 * reads it back.
	 */
	public void setSelectedPlaySampleButton(boolean selected){
		this.listenButton.setSelected(selected);
	}
	
	public boolean isPlaySampleSelected()
	{
		return this.listenButton.isSelected();
	}
}
