package com.pelrolia.chitatelapp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import app.typeface.InflaterContextWrapper;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.fragment.WebBrowserFragment;

public class WebBrowserActivity extends Activity {

	private WebBrowserFragment browserFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_web_browser_layout);
		browserFragment = (WebBrowserFragment) getFragmentManager()
				.findFragmentById(R.id.browserFragment);
	}

	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new InflaterContextWrapper(newBase));
	}

	@Override
	public void onBackPressed() {

		browserFragment.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
