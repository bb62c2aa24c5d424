/*
 * Tests WebBrowserActivity through shadows of its WebView, options menu, dialogs and
 * DownloadManager, so no page is ever fetched from the network. openBrowser resets the database
 * helper, adds one favourite, builds the activity, pulls out the list, web view, menu and address
 * field, and waits until both favourites show: the one the database starts with and the one just
 * added. Tests type into the address field, fire editor and menu actions, and read back the last
 * loaded URL, view visibilities and the star icon's resource.
 */
package com.pelrolia.chitatelapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.database.helper.ChitatelDatabaseHelper;
import com.pelrolia.chitatelapp.database.table.FavoriteLinkTable;
import com.pelrolia.chitatelapp.database.table.ProcBookTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {
	/**
	 * Not a favourite, so loading it shows the empty star.
	 */
	private static final String PAGE = "http://127.0.0.1/page.html";

	private Application app;
	private WebBrowserActivity activity;
	private ListView favorites;
	private WebView webView;
	private Menu menu;
	private EditText address;

	@Before
	public void openBrowser() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The helper keeps a static instance; clearing it makes the activity open this test's
		// database.
		ReflectionHelpers.setStaticField(ChitatelDatabaseHelper.class, "instance", null);
		FavoriteLinkTable.insertFavoriteLink(app, "Своя", "http://127.0.0.1/");
		activity = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
		favorites = (ListView) activity.findViewById(R.id.favoritesListView);
		webView = (WebView) activity.findViewById(R.id.browserWebView);
		menu = shadowOf(activity).getOptionsMenu();
		address = (EditText) menu.findItem(R.id.addressBar).getActionView().findViewById(R.id.linkEditText);
		// The list fills after a background query, hence the wait.
		waitForFavorites(2);
	}

	private void waitForFavorites(int count) throws InterruptedException {
		// Polls up to 500 times, 10 ms apart, idling the main looper so the adapter's update can
		// land, then asserts the count.
		for (int i = 0; i < 500 && favorites.getAdapter().getCount() != count; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(count, favorites.getAdapter().getCount());
	}

	private int star() {
		// The icon is compared by the drawable resource it was created from.
		return shadowOf(menu.findItem(R.id.favorite).getIcon()).getCreatedFromResId();
	}

	private String row(int position, int id) {
		// A fresh row view is built for the position, so this works while the list is hidden.
		return ((TextView) favorites.getAdapter().getView(position, null, favorites).findViewById(id)).getText().toString();
	}

	@Test
	public void favoritesAreListedAndATapLoadsTheLink() {
		// the address bar opens expanded over both views; collapsing it shows the favourites
		assertEquals(View.GONE, favorites.getVisibility());
		menu.findItem(R.id.addressBar).collapseActionView();
		assertEquals(View.VISIBLE, favorites.getVisibility());
		assertEquals("fb2 книги", row(0, R.id.title));
		assertEquals("http://fb2-books.org/", row(0, R.id.link));
		assertEquals("Своя", row(1, R.id.title));
		// Row 1 is the favourite added in openBrowser.
		favorites.performItemClick(favorites.getAdapter().getView(1, null, favorites), 1, 2);
		assertEquals("http://127.0.0.1/", address.getText().toString());
		assertEquals("http://127.0.0.1/", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, webView.getVisibility());
		// The loaded URL is a favourite, so the star is filled.
		assertEquals(R.drawable.test_favorite, star());
	}

	@Test
	public void addressBarGoLoadsAndTheStarFollowsTheAddress() {
		address.setText(PAGE);
		address.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(R.drawable.test_no_favorite, star());
		// a link followed on the page
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/");
		// The followed link fills the address bar, is loaded and, being a favourite, fills the
		// star.
		assertEquals("http://127.0.0.1/", address.getText().toString());
		assertEquals("http://127.0.0.1/", shadowOf(webView).getLastLoadedUrl());
		assertEquals(R.drawable.test_favorite, star());
	}

	@Test
	public void theStarDialogSavesAFavorite() throws Exception {
		address.setText(PAGE);
		address.onEditorAction(EditorInfo.IME_ACTION_GO);
		shadowOf(activity).clickMenuItem(R.id.favorite);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(PAGE, ((EditText) dialog.findViewById(R.id.linkET)).getText().toString());
		((EditText) dialog.findViewById(R.id.titleET)).setText("Страница");
		// The dialog opened with the current URL filled in, so only the title was typed.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(R.drawable.test_favorite, star());
		// The new favourite is listed third, after the two from openBrowser.
		waitForFavorites(3);
		assertEquals("Страница", row(2, R.id.title));
		// the star still knows the page on the next edit
		address.setText(PAGE);
		// Setting the text, with no GO, is enough for the star to follow.
		assertEquals(R.drawable.test_favorite, star());
	}

	@Test
	public void backStepsThroughHistoryThenFavoritesThenCloses() {
		address.setText(PAGE);
		address.onEditorAction(EditorInfo.IME_ACTION_GO);
		// Two history entries give the web view a step back.
		shadowOf(webView).pushEntryToHistory(PAGE);
		shadowOf(webView).pushEntryToHistory("http://127.0.0.1/next.html");
		// The first back is taken by the history, the second hides the page and shows the
		// favourites, and only the third finishes.
		activity.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		activity.onBackPressed();
		assertEquals(View.VISIBLE, favorites.getVisibility());
		assertEquals(View.GONE, webView.getVisibility());
		assertTrue(!activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		WebBrowserActivity other = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
		// The home item also finishes a fresh instance.
		shadowOf(other).clickMenuItem(android.R.id.home);
		assertTrue(other.isFinishing());
	}

	@Test
	public void aDownloadedBookLandsOnTheShelf() throws Exception {
		shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1/books/kniga.fb2", "", "", "application/octet-stream", 0);
		// a download still running stays listed
		shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1/books/b.fb2", "", "", "", 0);
		// The download is recorded in ProcBookTable, with the DownloadManager request id stored as
		// bookId.
		assertEquals("http://127.0.0.1/books/kniga.fb2", ProcBookTable.getProcBooks(app)[0].url);
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(ProcBookTable.getProcBooks(app)[0].bookId));
		assertEquals("http://127.0.0.1/books/kniga.fb2", request.getUri().toString());
		// the download finishes
		FileOutputStream out = new FileOutputStream(request.getDestination().getPath());
		// A minimal fb2 is written where the request saves, then the request is marked successful.
		out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook><description><title-info>"
				+ "<book-title>Скачанная книга</book-title></title-info></description>"
				+ "<body><section><p>Текст.</p></section></body></FictionBook>").getBytes("UTF-8"));
		out.close();
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);

		// The shelf handles finished downloads; the loop polls up to 3000 × 10 ms until only the
		// running one is left.
		ActivityController<MainActivity> shelf = Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < 3000 && ProcBookTable.getProcBooks(app).length > 1; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals("http://127.0.0.1/books/b.fb2", ProcBookTable.getProcBooks(app)[0].url);
		shelf.pause().stop().destroy();
		// The finished book was added to book_data once, titled from its fb2.
		assertEquals(1, DatabaseUtils.longForQuery(ChitatelDatabaseHelper.getInstance(app).getDatabase(),
				"select count(*) from book_data where title = ?", new String[]{"Скачанная книга"}));
	}
}
