/*
 * Opens the row's popup menu below the clicked menu button, using the button's on-screen position.
 */
package com.pelrolia.chitatelapp.custom.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

class VoiceMenuClickListener implements View.OnClickListener{

	final VoiceItemView voiceItem;
	VoiceMenuClickListener(VoiceItemView voiceItem)
	{
		this.voiceItem = voiceItem;
	}
	
	@Override
	public void onClick(View view) {
		int[] location = new int[2];
		
		view.getLocationOnScreen(location);

		Rect rect = new Rect();
		rect.left = location[0];
		
		rect.top = location[1];
		rect.right = rect.left - view.getWidth();
		// showPopup uses rect.bottom as the popup's y; a button at y 300 with height 48 gives 348.
		rect.bottom = rect.top + view.getHeight(); 
		
		voiceItem.showPopup((Activity)voiceItem.getContext(), rect);	

	}	
}
