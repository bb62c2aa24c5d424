package com.pelrolia.chitatelapp.controls;

import com.zalratec.book.Chapter;

public interface ReaderCallbacks {
	public void setRange(int start, int end);
	public void onChapterPageCalculated(int start, Chapter chapter);
	public void onLanguageSet(boolean mode);
	public void onEngineInitialized(boolean mode);
	public void onVoiceSet(boolean mode);
	public void loadCurrentChapter();
	public void onConfigSet(boolean mode);
	public void updateUi();
	public void onPlayFinished(boolean mode);
	public void setLoop(boolean mode);
	public void refresh();
	
}
