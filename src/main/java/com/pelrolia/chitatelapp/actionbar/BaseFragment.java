package com.pelrolia.chitatelapp.actionbar;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pelrolia.chitatelapp.controls.ActivityHost;

/**
 * One state of the shelf's action bar; the host activates it when it becomes current.
 */
public class BaseFragment {
	protected ActivityHost host;

	public BaseFragment(ActivityHost host) {
		this.host = host;
	}

	public void activate() {
		setupActionBar();
	}

	public void setupActionBar() {
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	public void onOptionsItemSelected(MenuItem item) {
	}
}
