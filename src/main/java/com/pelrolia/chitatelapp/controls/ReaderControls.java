package com.pelrolia.chitatelapp.controls;

public interface ReaderControls {
	public void seekToFraction(float rate);
	public void setPage(int page);
	public void setRange(int start, int end);
	public void setFontScale(float scale);
	public void play();
	public void pause();
	public boolean isPlaying();
	public boolean openPreviousChapter();
	public boolean openNextChapter();
	public float getChapterProgress();
	public boolean isPaused();
	public boolean isReady();
	public float getTextProgress();
	public void release();
	public void onReady();
}
