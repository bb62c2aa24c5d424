package com.pelrolia.chitatelapp.controls;

import com.zalratec.book.Chapter;

public interface ReaderCallbacks {
	public void setRange(int start, int end);
	public void setStyle(int start, Chapter chapter);
	public void setNightMode(boolean mode);
	public void setFullScreen(boolean mode);
	public void setAutoScroll(boolean mode);
	public void showMenu();
	public void setKeepScreenOn(boolean mode);
	public void hideMenu();
	public void setTapToTurn(boolean mode);
	public void setLoop(boolean mode);
	public void refresh();
	
}
