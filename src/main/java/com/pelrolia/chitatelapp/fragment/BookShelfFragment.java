/*
 * Shows the user's books in a grid fed by a CursorLoader over the book content provider. The
 * loader is not started during view creation; MeasureLayoutListener starts it after the first
 * layout, once width and height hold measured values. The first cursor builds the adapter with
 * that size, and later cursors are swapped into the same adapter. Options menu handling goes to a
 * swappable controller: ShelfActionBarController normally, EditModeController while books are
 * being selected. Selection lives in a static id set on BookCursorAdapter, which this fragment,
 * the edit controller and the click listeners all read and replace.
 */
package com.pelrolia.chitatelapp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.pelrolia.chitatelapp.ChitatelApplication;
import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.activity.MainActivity;
import com.pelrolia.chitatelapp.actionbar.BaseFragment;
import com.pelrolia.chitatelapp.contentprovider.BookDataContentProvider;
import com.pelrolia.chitatelapp.controls.ActivityHost;
import com.pelrolia.chitatelapp.custom.view.SwipeRefreshLayout;
import com.pelrolia.chitatelapp.database.table.BookDataTable;

import java.util.HashSet;

public class BookShelfFragment extends Fragment
    implements LoaderManager.LoaderCallbacks<Cursor>, ActivityHost{
    public Dialog dialog;
    View rootView;
    ListView foundBooksList;
    /**
     * Passed to the loader as the WHERE clause; null loads every row.
     */
    public String selection = null;
    com.pelrolia.chitatelapp.adapter.BookCursorAdapter booksAdapter;
    private BaseFragment menuController;
	/**
	 * Set by MeasureLayoutListener before the loader starts, and read only when the adapter is
	 * first built.
	 */
	protected int width;
	protected int height;
	protected int filterPosition;

    public BookShelfFragment() {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        updateBooks(loader, cursor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

	SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((ChitatelApplication)getActivity().getApplication()).sendScreen(getClass().getName());
        rootView = inflater.inflate(R.layout.fragment_book_shelf, container, false);
		// Defers the loader start until the layout is measured, so the adapter is never built with
		// a zero size.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new MeasureLayoutListener(this));

        foundBooksList = (ListView)rootView.findViewById(R.id.findedBooksLV);

		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		// All four colours are transparent, so the refresh indicator is drawn with no visible
		// colour.
		swipeRefresh.setColorSchemeResources(android.R.color.transparent,
			android.R.color.transparent,
			android.R.color.transparent,
			android.R.color.transparent);
		swipeRefresh.setOnRefreshListener(new RefreshListener(this));

		booksGrid = (GridView)rootView.findViewById(R.id.booksGridView);
		booksGrid.setOnScrollListener(new GridScrollListener(this));
		// Width greater than height gets 4 columns and scale 0.21; otherwise, including equal
		// sides, it gets 3 columns and 0.29.
		if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels) {
			booksGrid.setNumColumns(4);
			com.pelrolia.chitatelapp.TrialUtils.scale = 0.21f;
		} else {
			booksGrid.setNumColumns(3);
			com.pelrolia.chitatelapp.TrialUtils.scale = 0.29f;
		}

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = BookDataTable.columns;
        
        // A null sort order leaves row order to the provider.
        String sortOrder = null;

        CursorLoader cursorLoader =
            new CursorLoader(getActivity(), BookDataContentProvider.CONTENT_URI,
                projection, selection, null, sortOrder);
        return cursorLoader;

    }

	GridView booksGrid;

    public void updateBooks(Loader<Cursor> loader, Cursor cursor) {
        // The first cursor creates the adapter and binds it to the grid; later loads only swap the
        // cursor, so the grid keeps the same adapter.
        if (booksAdapter == null) {
        booksAdapter = new com.pelrolia.chitatelapp.adapter.BookCursorAdapter(getActivity(), cursor, width, height);
        booksGrid.setAdapter(booksAdapter);
        } else {
            booksAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (booksAdapter != null) {
            // Drops the adapter's cursor when the loader resets, so the adapter no longer holds
            // it.
            booksAdapter.swapCursor(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set here rather than in onCreate because the controller reaches the host activity
        // through this fragment.
        setListener(new ShelfActionBarController(this, this));
        
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The controller is still null if the menu is built before onActivityCreated runs.
        if (getMenuController() != null)
            getMenuController().onCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getMenuController().onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setListener(BaseFragment menuController) {
        this.menuController = menuController;
        if (this.menuController != null)
            this.menuController.activate();
    }

    @Override
    public Activity getHostActivity() {
        return this.getActivity();
    }

    public BaseFragment getMenuController() {
        return menuController;
    }

    public int getSelectedCount() {
        return com.pelrolia.chitatelapp.adapter.BookCursorAdapter.selectedIds.size();
    }

    public void selectAll() {
        Cursor cursor = booksAdapter.getCursor();
        // The adapter's cursor is walked directly, so its position is saved and then restored to
        // leave the adapter's current row unchanged.
        int position = cursor.getPosition();
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            // Column 0 of each row is stored as the book's id; the same set is checked by row id
            // when a book is tapped.
            com.pelrolia.chitatelapp.adapter.BookCursorAdapter.selectedIds.add(cursor.getLong(0));
            cursor.moveToNext();
        }
        cursor.moveToPosition(position);
        booksAdapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        // Resets selection by replacing the shared static set with a new empty one; the redraw
        // then removes the selection marks.
        com.pelrolia.chitatelapp.adapter.BookCursorAdapter.selectedIds = new HashSet<>();
        booksAdapter.notifyDataSetChanged();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 1122 is handled: the RESULT_PATH extra is parsed as a
		// Uri and handed to MainActivity to open.
		if (resultCode == Activity.RESULT_OK && requestCode == 1122) {
			String fName = data.getStringExtra("RESULT_PATH");
			((MainActivity)getActivity()).openBookUri(Uri.parse(fName));
		}
	}
}
