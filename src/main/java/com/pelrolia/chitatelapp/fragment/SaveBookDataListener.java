/*
 * Click handler for the save button of the edit-book dialog. It reads the title and author fields
 * from the dialog currently held by the shelf fragment and writes them to the book's row.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.database.table.BookDataTable;

class SaveBookDataListener implements View.OnClickListener {
        private final BookDataTable.BookDataElement book;
        final ShelfActionBarController shelf;

        SaveBookDataListener(ShelfActionBarController shelf, BookDataTable.BookDataElement book) {
            this.shelf = shelf;
            this.book = book;
        }

        @Override
        public void onClick(View v) {
            String newTitle = ((TextView)shelf.fragment.dialog.getWindow().getDecorView()
                    .findViewById(R.id.titleET)).getText().toString();
            String newAuthor = ((TextView)shelf.fragment.dialog.getWindow().getDecorView()
                    .findViewById(R.id.authorET)).getText().toString();
            // Rejected only when both fields are blank; a single empty field is saved as an empty
            // string.
            if (newTitle.isEmpty() && newAuthor.isEmpty()) {
                Toast.makeText(shelf.fragment.getActivity(),
                        shelf.fragment.getResources().getString(R.string.save_new_book_data_warning),
                        Toast.LENGTH_SHORT).show();
            } else {
                BookDataTable.updateBookInfo(shelf.fragment.getActivity(), book.rowId, newTitle, newAuthor);
                // The dialog closes only after a save, so after the warning the user can still
                // correct the fields.
                shelf.fragment.dialog.dismiss();
            }
        }
    }
