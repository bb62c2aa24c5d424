/*
 * Drives the shelf's action bar while a search is running. Construction shows the results list in
 * place of the grid and copies every book from the grid's cursor into a list, taking progress from
 * each book's first bookmark. setupActionBar invalidates the menu, so onCreateOptionsMenu inflates
 * the search menu and opens the search item at once. Selecting that item strips the action bar
 * down and adds a collapse listener. endSearch hands the action bar back to a new
 * ShelfActionBarController and restores the grid.
 */
package com.pelrolia.chitatelapp.fragment;

import android.app.ActionBar;
import android.database.Cursor;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.actionbar.BaseFragment;
import com.pelrolia.chitatelapp.controls.ActivityHost;
import com.pelrolia.chitatelapp.database.table.Bookmark;
import com.pelrolia.chitatelapp.database.table.BookDataTable;
import com.pelrolia.chitatelapp.database.table.BookmarkTable;

import java.util.ArrayList;

/**
 * Состояние панели действий во время поиска книг на полке.
 */
class ShelfSearchAdapter extends BaseFragment {

    SearchView searchView;
    SearchedBooksAdapter searchAdapter;
    /**
     * Raw list of BookDataElement snapshots taken at construction; later changes to the cursor do
     * not reach it.
     */
    ArrayList books;
    private ActionBar actionBar;
    final BookShelfFragment shelf;
    private MenuItem searchMenuItem;

    public ShelfSearchAdapter(BookShelfFragment shelf, ActivityHost host) {
        super(host);
        this.shelf = shelf;
        shelf.foundBooksList.setVisibility(View.VISIBLE);
        shelf.booksGrid.setVisibility(View.GONE);
        Cursor cursor = shelf.booksAdapter.getCursor();
        // The grid adapter shares this cursor, so its position is saved here and restored after
        // the copy.
        int oldPosition = cursor.getPosition();
        cursor.moveToFirst();
        books = new ArrayList();
        // An empty cursor makes the loop run zero times and leaves the list empty.
        for (int i = 0; i < cursor.getCount(); i++) {
            BookDataTable.BookDataElement element = BookDataTable.readElement(cursor);

            /*
             * Также получаем последнее положение в книге из Bookmarl
             * */
            Bookmark bookmark = BookmarkTable.getFirstBookmark(shelf.getActivity(), -element.rowId);
            if(bookmark != null){
                element.progress = bookmark.chapterProgress;             //Если закладки есть, то считываем прогресс
            }

            books.add(element);
            cursor.moveToNext();
        }
        shelf.foundBooksList.setOnItemClickListener(new ShelfItemClickListener(this));
        cursor.moveToPosition(oldPosition);
    }

    @Override
    public void setupActionBar() {
        actionBar = host.getHostActivity().getActionBar();
        host.getHostActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.shelf_fragment_action_bar_search_state, menu);

        searchMenuItem = menu.findItem(R.id.searchBookAction);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(
                Html.fromHtml("<font color = #ffffff>"
                        + shelf.getResources().getString(R.string.book_search_view_hint) + "</font>"));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        // Executes the search item right away, so the search field opens as soon as the menu is
        // built.
        menu.performIdentifierAction(R.id.searchBookAction, 0);
    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.searchBookAction: {
                // actionBar is set in setupActionBar, which must run before this.
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setCustomView(null);
                actionBar.setIcon(android.R.color.transparent);
                // The collapse listener is attached only once the item has been selected.
                searchMenuItem.setOnActionExpandListener(new SearchCollapseListener(this));
                break;
            }
        }
    }

    public void endSearch() {
        // Installing a new ShelfActionBarController as the host's listener ends this search state.
        host.setListener(new ShelfActionBarController(shelf, host));
        shelf.booksGrid.setVisibility(View.VISIBLE);
        shelf.foundBooksList.setVisibility(View.GONE);
    }
}
