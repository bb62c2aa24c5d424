package com.pelrolia.chitatelapp.controls;

public interface ReaderControls {
	public void setRate(float rate);
	public void setPage(int page);
	public void setRange(int start, int end);
	public void setFontScale(float scale);
	public void play();
	public void pause();
	public boolean isPlaying();
	public boolean isReady();
	public boolean isLoading();
	public float getProgress();
	public boolean isReading();
	public boolean isSelected();
	public float getVolume();
	public void release();
	public void onReady();
}
