/*
 * Notifications a reader receives: a range update, a chapter's computed pages, the outcomes of
 * engine, language, voice and config setup, book loading and playback finishing, and UI refresh
 * requests.
 */
package com.pelrolia.chitatelapp.controls;

import com.zalratec.book.Chapter;

public interface ReaderCallbacks {
	public void setRange(int start, int end);
	public void onChapterPageCalculated(int chapterIndex, Chapter chapter);
	public void onLanguageSet(boolean success);
	public void onEngineInitialized(boolean success);
	public void onVoiceSet(boolean success);
	public void loadCurrentChapter();
	public void onConfigSet(boolean success);
	public void updateReaderUi();
	public void onPlayFinished(boolean failed);
	public void onBookLoaded(boolean failed);
	public void refresh();
	
}
