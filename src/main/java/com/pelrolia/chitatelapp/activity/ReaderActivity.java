package com.pelrolia.chitatelapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.TrialUtils;
import com.pelrolia.chitatelapp.controls.ReaderControls;
import com.pelrolia.chitatelapp.database.table.BookDataTable;
import com.pelrolia.chitatelapp.fragment.ReaderFragment;
import com.pelrolia.chitatelapp.helpers.ReflectionArg;
import com.pelrolia.chitatelapp.services.BookProcessorService;

public class ReaderActivity extends Activity implements ReaderControls {
	private Intent serviceIntent;
	BookProcessorService processorService;
	boolean serviceBound;
	public boolean active = false;
	ReaderFragment readerFragment;
	public long startTime = 0;
	com.d.d_2 billingHelper;

	ServiceConnection serviceConnection = new ReaderServiceConnection(this);

	protected void onCreate(Bundle savedInstanceState) {
		startTime = System.currentTimeMillis();
		Log.d("METHOD_LENGTH",
				"ReaderActivity.onCreate start:" + startTime);
		super.onCreate(savedInstanceState);
		initBilling();
		setContentView(R.layout.activity_reader);

		readerFragment = (ReaderFragment) getFragmentManager()
				.findFragmentById(R.id.readerFragment);

		Log.d("METHOD_LENGTH",
				"ReaderActivity.onCreate time:"
						+ (System.currentTimeMillis() - startTime));
	}
	
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new app.typeface.InflaterContextWrapper(newBase));
	}

	private void initBilling() {
		try {
			billingHelper = new com.d.d_2(this,
					TrialUtils.decodeFirstKey());
			billingHelper
					.a(new ReaderBillingSetupListener(
							this));

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					getApplicationContext(),
					"\u0421\u0435\u0440\u0432\u0438\u0441 \u043f\u043b\u0430\u0442\u0435\u0436\u0435\u0439 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStart() {
		startTime = System.currentTimeMillis();
		Log.d("METHOD_LENGTH",
				"ReaderActivity.onStart start:" + startTime);
		super.onStart();
		
		if (this.getIntent() != null) {
			Intent serviceIntent = new Intent(this.getApplicationContext(),
					BookProcessorService.class);
			
			serviceIntent.putExtra("SELECTED_BOOK", (BookDataTable.BookDataElement) getIntent()
					.getParcelableExtra("SELECTED_BOOK"));
			startService(serviceIntent);
		}
		
		serviceIntent = new Intent(this, BookProcessorService.class);
		
		
		BookDataTable.BookDataElement book = getIntent().getParcelableExtra("SELECTED_BOOK");
		serviceIntent.putExtra("SELECTED_BOOK", book);
		
		this.bindService(serviceIntent, serviceConnection, 0);
		Log.d("METHOD_LENGTH",
				"ReaderActivity.onStart time:"
						+ (System.currentTimeMillis() - startTime));
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTime = System.currentTimeMillis();
		Log.d("METHOD_LENGTH",
				"ReaderActivity.onResume start:" + startTime);
		Log.d("METHOD_LENGTH",
				"ReaderActivity.onResume time:"
						+ (System.currentTimeMillis() - startTime));
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if(processorService != null){
			processorService.startPrefetch();		
		}
	}

	@Override
	public void onBackPressed() {
		if (processorService != null) {
			if (processorService.isSpeaking())
				pause();
			serviceIntent = new Intent(this, BookProcessorService.class);
			this.stopService(serviceIntent);
		}

		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling

		if (!billingHelper.a(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves

			super.onActivityResult(requestCode, resultCode, data);

		}

	}
	
	protected void onStop() {
		super.onStop();
		
		if (processorService != null) {
			processorService.setCallback(null);
		}
		// Every start binds, so every stop unbinds, even before the service was delivered.
		this.unbindService(serviceConnection);

	}

	@Override
	public void finish() {
		fixInputMethodLeak();
		super.finish();
	}

	// releases the input method manager's references to this window via reflection
	private void fixInputMethodLeak() {
		Object im = this.getSystemService(Context.INPUT_METHOD_SERVICE);
		ReflectionArg.invokeMethod(im, "windowDismissed", new ReflectionArg(this
				.getWindow().getDecorView().getWindowToken(), IBinder.class));
		ReflectionArg.invokeMethod(im, "startGettingWindowFocus",
				new ReflectionArg(null, View.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (billingHelper != null)
			billingHelper.a();

		billingHelper = null;
	}

	@Override
	public void play() {
		processorService.resumePlayback();
	}

	@Override
	public void pause() {
		processorService.stopPlayback();
	}

	@Override
	public boolean isPlaying() {
		return (processorService != null) ? processorService.isSpeaking()
				: false;
	}

	@Override
	public void setWordPosition(int wordPosition) {
		processorService.setWordPosition(wordPosition);
	}

	@Override
	public boolean openPreviousChapter() {
		return processorService.previousChapter();
	}

	@Override
	public boolean openNextChapter() {
		return processorService.nextChapter();
	}
	
	@Override
	public void seekToFraction(float rate) {
		processorService.seekToFraction(rate);
	}
	
	@Override
	public float getChapterProgress() {
		return (processorService != null) ? processorService.getChapterProgress() : -1.0f;
	}
	
	@Override
	public boolean isPaused() {
		return processorService.isRestarting();
	}

	@Override
	public void setVoiceSpeed(float speed) {
		processorService.setVoiceSpeed(speed);
	}

	@Override
	public void setVoice(int voiceId, int languageId) {

	}
	
	@Override
	public boolean isReady() {
		return (processorService != null) ? processorService.isActive() : false;
	}
	
	@Override
	public float getTextProgress() {
		return (processorService != null) ? processorService.getBookProgress() : 0.0f;
	}
	
	@Override
	public void restartEngine() {
		processorService.initTts();
	}
	
	@Override
	public void onReady() {
		if(processorService != null){
		processorService.startPrefetch();
		}
	}
}
