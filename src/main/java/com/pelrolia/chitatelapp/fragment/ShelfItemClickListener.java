/*
 * Opens a book chosen from the search results by passing it to the host activity, which must
 * implement BookElementCallback.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelrolia.chitatelapp.database.table.BookDataTable;

class ShelfItemClickListener implements AdapterView.OnItemClickListener {
        final ShelfSearchAdapter adapter;

        ShelfItemClickListener(ShelfSearchAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The search ends first and the grid comes back, but the book is still read from the
            // results list's adapter at the tapped position.
            adapter.endSearch();
            BookDataTable.BookDataElement book = (BookDataTable.BookDataElement) adapter.shelf.foundBooksList.getAdapter().getItem(position);
            ((BookElementCallback) adapter.shelf.getActivity()).accept(book);
        }

    }
