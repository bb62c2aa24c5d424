/*
 * Robolectric tests for the book shelf fragment on the main screen. Setup empties the database
 * helper's static singleton, makes AsyncTasks run on the calling thread, inserts thirty books and
 * marks the first start as done. It then builds MainActivity and lets 200 ms of main-looper time
 * pass before it looks up the fragment. One test drives the edit-mode counter through Russian
 * plural forms. The other sends synthetic drags to the swipe-refresh layout, checks that the grid
 * springs back to the top, and checks that pulling is disabled once the grid has scrolled away
 * from it.
 */
package com.pelrolia.chitatelapp.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.activity.MainActivity;
import com.pelrolia.chitatelapp.database.helper.ChitatelDatabaseHelper;
import com.pelrolia.chitatelapp.database.table.BookDataTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
	ActivityController<MainActivity> controller;
	BookShelfFragment shelf;

	@Before
	public void openShelf() {
		Application app = RuntimeEnvironment.getApplication();
		// Setting the static "instance" to null makes the helper be created again for this test's
		// application instead of one left from an earlier test.
		ReflectionHelpers.setStaticField(ChitatelDatabaseHelper.class, "instance", null);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Thirty rows give the grid enough items to scroll off its top; index 29 is the last of
		// them.
		for (int i = 0; i < 30; i++)
			BookDataTable.insertBook(app, "/tmp/" + i + ".txt", "Книга " + i, "Автор", "2", false);
		// The flag is committed before the activity is built, so the activity reads it on its
		// first start.
		app.getSharedPreferences("APP_SHARED_PREFS", 0).edit().putBoolean("IS_FIRST_START", false).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Advancing the looper clock lets posted and delayed work run, so the fragment has filled
		// its grid before it is fetched.
		idle(200);
		shelf = (BookShelfFragment) controller.get().getFragmentManager().findFragmentById(R.id.bookShelfFragment);
	}

	@After
	public void closeShelf() {
		controller.pause().stop().destroy();
	}

	void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void selectedCounterTakesTheRussianPluralForm() {
		shadowOf(controller.get()).clickMenuItem(R.id.shelfEditAction);
		// The cast holds only after the edit menu item above has been clicked.
		EditModeController edit = (EditModeController) shelf.getMenuController();
		TextView counter = (TextView) controller.get().getActionBar().getCustomView()
				.findViewById(R.id.selectedBookCountTV);
		// 0, 1 and 2 are counted through the grid in MainActivityTest; here the other branches:
		// five and up, 1 after twenty, and the teens past a hundred
		for (String shown : new String[]{"5 книг", "21 книга", "111 книг", "112 книг"}) {
			// The leading number is parsed from the expected text, e.g. "21 книга" gives 21.
			edit.updateSelectedCount(Integer.parseInt(shown.split(" ")[0]));
			assertEquals(shown, counter.getText().toString().trim());
		}
	}

	@Test
	public void pullWorksOnlyAtTheTopOfTheGrid() {
		assertTrue(shelf.swipeRefresh.isEnabled());
		// A 40-pixel drag shifts the grid down; a second of looper time brings it back to 0.
		pull(40);
		assertTrue(shelf.booksGrid.getTop() > 0);
		idle(1000);
		assertEquals(0, shelf.booksGrid.getTop());
		// A long drag needs more looper time, six seconds here, to settle back at the top.
		pull(400);
		idle(6000);
		assertEquals(0, shelf.booksGrid.getTop());

		// Jumping to the last item scrolls the grid off its top; the scroll callback then disables
		// the pull.
		shelf.booksGrid.setSelection(29);
		idle(200);
		assertFalse(shelf.swipeRefresh.isEnabled());
	}

	/**
	 * Down, move and up share one timestamp at x = 100 and go from y = 10 to 10 + distance, e.g.
	 * 10 to 50 for 40. Nothing is idled between them, so the gesture arrives at once.
	 */
	void pull(int distance) {
		long now = SystemClock.uptimeMillis();
		shelf.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		shelf.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 10 + distance, 0));
		shelf.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
	}
}
