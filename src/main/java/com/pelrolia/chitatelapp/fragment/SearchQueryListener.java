/*
 * Filters the owner's book list as the search text changes. A book matches when its author and
 * title, joined by a space and lowercased, contain the lowercased query. Matches go into
 * matchedBooks, and the found books list then gets a fresh SearchedBooksAdapter over them.
 * Submitting reloads the current matches and clears focus from the search view. Both callbacks
 * return false.
 */
package com.pelrolia.chitatelapp.fragment;

import android.annotation.SuppressLint;
import android.database.MatrixCursor;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.database.table.BookDataTable;

import java.util.ArrayList;
import java.util.Iterator;

class SearchQueryListener implements SearchView.OnQueryTextListener {

	final ShelfSearchAdapter owner;
	/**
	 * Holds the result of the latest text change; onQueryTextSubmit reuses it without filtering
	 * again.
	 */
	private ArrayList matchedBooks;
	
	SearchQueryListener(ShelfSearchAdapter shelfSearchAdapter) {
		super();
		owner = shelfSearchAdapter;
		matchedBooks = new ArrayList();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		loadSearchResults(query);
		owner.searchView.clearFocus();
		return false;
	}
	
	@SuppressLint("DefaultLocale") 
	@Override
	public boolean onQueryTextChange(String newText) {
		// Reset on every change, so blank or whitespace only text leaves no matches and shows an
		// empty list.
		matchedBooks = new ArrayList<BookDataTable.BookDataElement>();
		if (newText.trim().length() > 0) 
		{
			String[] columns = new String[] { "_id", "text" };
		    MatrixCursor cursor = new MatrixCursor(columns);
		    String subStr = newText.toLowerCase();
		    for (int i = 0; i < owner.books.size(); i++) {
		        String authorAndTitle = ((BookDataTable.BookDataElement) owner.books.get(i)).author + " "
		        		+ ((BookDataTable.BookDataElement) owner.books.get(i)).title;
		        // This is a substring test over the joined string, so a query that spans the end
		        // of the author and the start of the title also matches.
		        if (authorAndTitle.toLowerCase().contains(subStr)) {
		        	matchedBooks.add((BookDataTable.BookDataElement) owner.books.get(i));
		            cursor.addRow(new Object[] { ((BookDataTable.BookDataElement) owner.books.get(i)).rowId, authorAndTitle });
		        }
		    }
			new SimpleCursorAdapter(owner.shelf.getActivity(), R.layout.search_book_suggest, cursor, 
					columns, new int[] { R.id.suggestId, R.id.suggesText }); 
		}

        loadSearchResults(newText);
		return false;
	}

    /**
     * Copies matchedBooks into an array in list order and installs a new adapter, replacing the
     * previous one on each call.
     */
    private void loadSearchResults(String query) {
        BookDataTable.BookDataElement[] searchedBooks = new BookDataTable.BookDataElement[matchedBooks.size()];
        int index = 0;
        for (Iterator iterator = matchedBooks.iterator(); iterator.hasNext();) {
			searchedBooks[index++] = (BookDataTable.BookDataElement) iterator.next();
		}
        owner.searchAdapter = new SearchedBooksAdapter(owner, owner.shelf.getActivity(),
                R.layout.searched_book_layout, searchedBooks);
        owner.shelf.foundBooksList.setAdapter(owner.searchAdapter);
    }
}
