/*
 * Chapters screen that binds to BookProcessorService while it is started and forwards
 * ReaderControls commands to that service. onStart sets the action bar title from the current book
 * and stores the current chapter's share of all pages in the static progress field. It then binds,
 * and onStop unbinds. The connection object is built with this activity. Most control methods
 * dereference service directly, so they need the bind to have completed; only getChapterProgress
 * checks for null.
 */
package com.pelrolia.chitatelapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import app.typeface.InflaterContextWrapper;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.controls.ReaderControls;
import com.pelrolia.chitatelapp.fragment.ReaderFragment;
import com.pelrolia.chitatelapp.services.BookProcessorService;

public class ChaptersActivity extends FragmentActivity implements ReaderControls {

	private Intent serviceIntent;
	protected BookProcessorService service;
	protected boolean bound;
	private ServiceConnection connection = new ChaptersServiceConnection(this);
	public static float progress;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapters);


	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new InflaterContextWrapper(newBase));
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Newlines in the title become spaces so that the title fits on a single action-bar line.
		getActionBar().setTitle(BookProcessorService.currentBook.title.replace("\n", " ").trim());
		int totalPages = ReaderFragment.totalPages;		
		
		float from = 0;
		float to = 0;
		
		// share of the pages taken by the current chapter
		for (int i = 0; i < BookProcessorService.bookContent.getChapters().length ;i++){
			if (BookProcessorService.bookContent.getChapters()[i].id.equals(BookProcessorService.currentChapter.id)){
				// pages holds a running page total per chapter index, so chapter i spans
				// pages[i-1] to pages[i] and the first chapter starts at 0. For example, pages
				// {10,25,40} with index 1 and 40 total pages gives (25-10)/40 = 0.375.
				float pages[] = BookProcessorService.bookContent.getProgress();
				to = pages[i];
				if (i > 0) from = pages[i-1];
				break;
			}
		}
		
		// With zero total pages, progress keeps its earlier value instead of dividing by zero; an
		// unmatched chapter leaves from and to at 0.
		if (totalPages != 0) progress = (to - from) / totalPages;
		serviceIntent = new Intent(ChaptersActivity.this, BookProcessorService.class);
		// Flag 0 omits BIND_AUTO_CREATE, so the service is not created here; the connection
		// arrives only once the service is running.
		bindService(serviceIntent, connection, 0);
	}
	
	
	@Override
    protected void onStop(){
        super.onStop();
        // Pairs with the bindService call in onStart, so each start is matched by one unbind.
        unbindService(connection);
    }

	@Override
	public void play() {
		service.resumePlayback();		
	}

	@Override
	public void pause() {
		service.stopPlayback();		
	}

	@Override
	public boolean isPlaying() {
		return service.isSpeaking();
	}

	@Override
	public void setWordPosition(int wordPosition) {
		 service.setWordPosition(wordPosition);
	}

	@Override
	public boolean openPreviousChapter() {
		 return service.previousChapter();
	}

	@Override
	public boolean openNextChapter() {
		  return service.nextChapter();
	}


	@Override
	public float getChapterProgress() {
		// -1 tells the caller that no service is bound yet.
		if (service != null) return service.getChapterProgress();
		else return -1;
	}

	@Override
	public boolean isPaused() {
		// Paused is reported as the service's restarting state.
		return service.isRestarting();
	}


    @Override
    public void seekToFraction(float rate) {
        service.seekToFraction(rate);
    }

    @Override
    public void setVoiceSpeed(float speed) {

    }

    @Override
    public void setVoice(int voiceId, int languageId) {

    }


    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public float getTextProgress() {
        return 0;
    }

    @Override
    public void restartEngine() {
        service.initTts();
    }

    @Override
    public void onReady() {

    }
}
