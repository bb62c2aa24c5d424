// Stand-in for the file-picking dialog library: a small list of folders and files.
// Extras read: START_PATH, FORMAT_FILTER (the app also passes CAN_SELECT_DIR false and SELECTION_MODE 1: pick files only); result: RESULT_PATH.
// A tap on a folder opens it ("..", the parent); a tap on a file with a listed extension returns it.
package com.lamerman;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileDialog extends ListActivity {

	public static final String START_PATH = "START_PATH";
	public static final String FORMAT_FILTER = "FORMAT_FILTER";
	public static final String RESULT_PATH = "RESULT_PATH";

	private final List<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String start = getIntent().getStringExtra(START_PATH);
		show(new File(start == null ? "/" : start));
	}

	private void show(File dir) {
		setTitle(dir.getPath());
		entries.clear();
		List<String> names = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			names.add("..");
		}
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory() || accepts(f.getName())) {
					entries.add(f);
					names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private boolean accepts(String name) {
		String[] formats = getIntent().getStringArrayExtra(FORMAT_FILTER);
		if (formats == null) return true;
		for (String format : formats) {
			if (name.toLowerCase().endsWith("." + format.toLowerCase())) return true;
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = entries.get(position);
		if (f.isDirectory()) show(f);
		else finishWith(f);
	}

	private void finishWith(File f) {
		setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, f.getPath()));
		finish();
	}
}
