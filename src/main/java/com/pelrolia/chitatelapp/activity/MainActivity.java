/*
 * Chooses between two screens in onCreate by the IS_FIRST_START flag in APP_SHARED_PREFS. On a
 * first start it shows the setup layout and the instruction dialog and runs ArchiveSetupTask.
 * Otherwise it shows the shelf, runs BackgroundTask, and then either asks about voice setup from
 * the expansion archive or shows the welcome dialog. While the activity is started, a Timer runs
 * DownloadCheckTask every five seconds. A book opened by Uri, or chosen through the
 * BookElementCallback, is passed to ReaderActivity.
 */
package com.pelrolia.chitatelapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.database.table.BookDataTable;
import com.pelrolia.chitatelapp.fragment.BookElementCallback;
import com.pelrolia.chitatelapp.helpers.VoiceHelper;
import com.pelrolia.chitatelapp.services.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

/**
 * Launcher: on the first start sets up voices and sample books, later hosts the book shelf.
 */
public class MainActivity extends Activity implements BookElementCallback {
	TextView installingProgress;
	View okButton;
	Dialog instructionDialog;
	Dialog welcomeDialog;
	DownloadManager downloadManager;
	private Timer downloadTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag defaults to true, so an install with no stored preference takes the setup path;
		// nothing in this method clears it.
		if (getSharedPreferences("APP_SHARED_PREFS", Context.MODE_PRIVATE).getBoolean("IS_FIRST_START", true)) {
			// Must be called before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_setup);
			installingProgress = (TextView) findViewById(R.id.installingProgress);
			okButton = findViewById(R.id.okButton);
			ImageView cover = (ImageView) findViewById(R.id.setupCover);
			// Posted to the view's queue, so it runs after the current pass, once the cover can
			// have its laid-out size.
			cover.post(new CoverLayoutRunnable(this, cover));
			showInstructionDialog();
			new ArchiveSetupTask(this).execute();
			// The first start ends here, so it never reaches the voice question or the welcome
			// dialog.
			return;
		}
		setContentView(R.layout.activity_main);
		new BackgroundTask(this).execute();
		// An archive that came after the first start offers to set its voice up.
		if (obbExists() && !VoiceHelper.getVoice(this, 5, 1).isLoaded(this)) {
			// OK goes to ConfirmClickListener and Cancel only dismisses. The condition is checked
			// again on every creation, so the question comes back while the voice stays unloaded.
			new AlertDialog.Builder(this).setMessage(R.string.voice_setup_question)
					.setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, this))
					.setNegativeButton(android.R.string.cancel, null).show();
		} else if (getSharedPreferences("APP_SHARED_PREFS", Context.MODE_PRIVATE).getBoolean("SHOW_WELCOME", true)) {
			// Reached only when no voice question is asked and SHOW_WELCOME is missing or true;
			// the close button and the hide button get separate listeners.
			welcomeDialog = new Dialog(this);
			welcomeDialog.setTitle(R.string.welcome_title);
			welcomeDialog.setContentView(R.layout.dialog_welcome);
			welcomeDialog.findViewById(R.id.welcomeCloseButton).setOnClickListener(new DismissClickListener(this));
			welcomeDialog.findViewById(R.id.welcomeHideButton).setOnClickListener(new DismissPrefsListener(this));
			welcomeDialog.show();
		}
	}

	protected void attachBaseContext(Context newBase) {
		// Every service looked up through the base context, the layout inflater included, now goes
		// through InflaterContextWrapper.
		super.attachBaseContext(new app.typeface.InflaterContextWrapper(newBase));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new Timer is made on each start because a cancelled Timer cannot be scheduled again.
		// The task runs at once and then every 5000 ms, on the timer's thread rather than the UI
		// thread.
		downloadTimer = new Timer();
		downloadTimer.schedule(new DownloadCheckTask(this), 0, 5000);
	}

	@Override
	protected void onStop() {
		// Pairs with onStart, which always sets downloadTimer before this runs, and stops the
		// polling while the activity is not visible.
		downloadTimer.cancel();
		super.onStop();
	}

	private void showInstructionDialog() {
		instructionDialog = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		instructionDialog.setContentView(R.layout.dialog_instruction);
		ViewPager pager = (ViewPager) instructionDialog.findViewById(R.id.instructionPager);
		Button nextButton = (Button) instructionDialog.findViewById(R.id.instructionNextButton);
		// PageChangeListener gets the next button and the page indicator, so it can change them as
		// the pages turn.
		pager.setAdapter(new InstructionPagerAdapter(this));
		pager.setOnPageChangeListener(new PageChangeListener(this, nextButton,
				(ImageView) instructionDialog.findViewById(R.id.instructionPageIndicator)));
		nextButton.setOnClickListener(new DialogDismissListener(this));
		instructionDialog.show();
	}

	void prepareVoices() throws IOException {
		// Builds the voice folders under app-specific external storage. mkdirs also creates
		// missing parents, and its false result, for example when the folders already exist, is
		// ignored.
		File voices = new File(getExternalFilesDir(null), "voices");
		new File(voices, "languages/English/Voices").mkdirs();
		new File(voices, "languages/Russian/Voices").mkdirs();
		// FileOutputStream truncates an existing file, so config.cfg is replaced on every call.
		copyAsset("voices/config.cfg", new File(voices, "config.cfg"));
	}

	/**
	 * Copies the sample books to app storage and puts them on the shelf; a book copied before is
	 * skipped, so a sample the user deleted stays deleted.
	 */
	void addTestBooks() {
		try {
			File books = new File(getExternalFilesDir(null), "books");
			books.mkdirs();
			for (String name : getAssets().list("books")) {
				File book = new File(books, name);
				if (!book.exists()) {
					copyAsset("books/" + name, book);
					BookDataTable.insertBookFromUri(getApplicationContext(), Uri.fromFile(book));
				}
			}
		} catch (IOException e) {
			// One IOException ends the loop: books copied earlier stay copied and listed, and
			// later ones wait for the next call.
			e.printStackTrace();
		}
	}

	private void copyAsset(String asset, File file) throws IOException {
		InputStream in = getAssets().open(asset);
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		// Copies in 8192-byte chunks until read returns -1 at the end of the asset.
		for (int count; (count = in.read(buffer)) > 0;)
			out.write(buffer, 0, count);
		out.close();
		in.close();
	}

	private File getObbFile() {
		// Follows the expansion-file pattern main.<version>.<package>.obb with the version fixed
		// at 1, so only that main file is found.
		return new File(getObbDir(), "main.1." + getPackageName() + ".obb");
	}

	boolean obbExists() {
		return getObbFile().exists();
	}

	boolean unpackObbVoice() {
		return DownloadService.downloadVoiceFiles(this, getObbFile().getAbsolutePath(), 1, 5, false);
	}

	public void openBookUri(Uri uri) {
		// A row id of -1 is treated as failure: a toast is shown and the reader does not start.
		// Otherwise the stored row is read back and opened.
		long rowId = BookDataTable.insertBookFromUri(getApplicationContext(), uri);
		if (rowId == -1)
			Toast.makeText(this, R.string.book_open_error, Toast.LENGTH_SHORT).show();
		else
			accept(BookDataTable.getBook(getApplicationContext(), rowId));
	}

	@Override
	public void accept(BookDataTable.BookDataElement bookData) {
		// putExtra takes the element, so BookDataElement must be Parcelable or Serializable.
		startActivity(new Intent(this, ReaderActivity.class).putExtra("SELECTED_BOOK", bookData));
	}
}
