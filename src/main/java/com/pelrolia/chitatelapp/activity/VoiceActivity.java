package com.pelrolia.chitatelapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.widget.Toast;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.TrialUtils;
import com.pelrolia.chitatelapp.controls.ReaderControls;
import com.pelrolia.chitatelapp.controls.Resettable;
import com.pelrolia.chitatelapp.fragment.VoicesFragment;
import com.pelrolia.chitatelapp.services.BookProcessorService;

import app.typeface.InflaterContextWrapper;

public class VoiceActivity extends Activity implements ReaderControls {

	protected BookProcessorService processorService;
	protected boolean serviceBound;
	private VoiceUpdateReceiver progressReceiver;

	public static String[] russianVoices = new String[6];
	public static String[] englishVoices = new String[1];

	Resettable voicesFragment;

	com.d.d_2 billingHelper;

	private ServiceConnection serviceConnection = new VoiceServiceConnection(
			this);
	private Intent serviceIntent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voices);

		voicesFragment = (VoicesFragment) getFragmentManager()
				.findFragmentById(R.id.voicesFragment);
	}

	
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new InflaterContextWrapper(newBase));
	}
	
	private void initBilling() {

		try {
			billingHelper = new com.d.d_2(this,
					TrialUtils.decodeFirstKey());
			billingHelper
					.a(new VoiceBillingSetupListener(
							this));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void purchaseVoice(int name, int language) {
		String productId = "";

		if (language == 0) {
			switch (name)

			{
			case 0:
				productId = "carol_english";
				break;

			default:
				break;

			}
		} else if (language == 1) {

			switch (name)

			{
			case 0:
				productId = "alexander_russian";
				break;

			case 1:
				productId = "anna_russian";
				break;

			case 2:
				productId = "julia_russian";
				break;

			case 3:
				productId = "maria_russian";
				break;

			case 4:
				productId = "victoria_russian";
				break;
			case 5:
				productId = "vladimir_russian";
				break;

			default:
				productId = "";
				break;

			}
		}

		String payload = String.valueOf(System.currentTimeMillis());

		try {

			billingHelper.a(this, productId,
					10001, new VoicePurchaseUpdateListener(
							this), payload);
		} catch (Exception e) {

			Toast.makeText(
					this,
					"\u0421\u0435\u0440\u0432\u0438\u0441 \u043f\u043b\u0430\u0442\u0435\u0436\u0435\u0439 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// Pass on the activity result to the helper for handling
			if (!billingHelper.a(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onStart() {
		super.onStart();
		serviceIntent = new Intent(this, BookProcessorService.class);
		this.bindService(serviceIntent, serviceConnection, 0);

		IntentFilter f = new IntentFilter();
		f.addAction("com.pelrolia.chitatelapp.services.ACTION_PROGRESS");
		f.addAction("com.pelrolia.chitatelapp.services.ACTION_CANCELLED");
		f.addAction("com.pelrolia.chitatelapp.services.ACTION_FINISHED");

		progressReceiver = new VoiceUpdateReceiver(this);

		registerReceiver(this.progressReceiver, f);

		try {
			initBilling();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this,
					"\u0421\u0435\u0440\u0432\u0438\u0441 \u043f\u043b\u0430\u0442\u0435\u0436\u0435\u0439 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService(serviceConnection);

		unregisterReceiver(this.progressReceiver);

		if (billingHelper != null)
			billingHelper.a();

		billingHelper = null;
	}

	@Override
	public void play() {
	}

	@Override
	public void pause() {
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public void setWordPosition(int wordPosition) {
	}

	@Override
	public boolean openPreviousChapter() {
		return false;
	}

	@Override
	public boolean openNextChapter() {
		return false;
	}

	@Override
	public void seekToFraction(float rate) {
	}

	@Override
	public float getChapterProgress() {
		return 0;
	}

	@Override
	public boolean isPaused() {
		return false;
	}

	@Override
	public void setVoiceSpeed(float speed) {
	}

	@Override
	public void setVoice(int voiceId, int language) {
		if (processorService != null)
			processorService.setVoice(language, voiceId);
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public float getTextProgress() {
		return 0.0f;
	}

	@Override
	public void restartEngine() {
		if (processorService != null)
			processorService.initTts();
		
	}
	
	@Override
	public void onReady() {
	}
}
