/*
 * Commands and queries for driving speech playback: seeking, word position, voice and speed, play
 * and pause, chapter navigation, progress, readiness and engine restart.
 */
package com.pelrolia.chitatelapp.controls;

public interface ReaderControls {
	public void seekToFraction(float rate);
	public void setWordPosition(int wordPosition);
	public void setVoice(int voiceId, int languageId);
	public void setVoiceSpeed(float speed);
	public void play();
	public void pause();
	public boolean isPlaying();
	public boolean openPreviousChapter();
	public boolean openNextChapter();
	public float getChapterProgress();
	public boolean isPaused();
	public boolean isReady();
	public float getTextProgress();
	public void restartEngine();
	public void onReady();
}
