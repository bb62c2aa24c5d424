/*
 * Opens the edit dialog for the shelf book that was long-pressed, taking the book from the shelf
 * adapter at the pressed position.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelrolia.chitatelapp.database.table.BookDataTable;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        final ShelfActionBarController shelf;

        ItemLongClickListener(ShelfActionBarController shelf) {
            this.shelf = shelf;
        }

        @Override
        public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
            BookDataTable.BookDataElement book = shelf.fragment.booksAdapter.getItem(position);
            shelf.showEditBookDialog(book);
            // Returning true consumes the long press, so no ordinary click fires afterwards.
            return true;
        }

    }
