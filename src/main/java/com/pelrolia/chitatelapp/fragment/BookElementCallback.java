/*
 * Callback that receives a single book data element from its caller.
 */
package com.pelrolia.chitatelapp.fragment;

import com.pelrolia.chitatelapp.database.table.BookDataTable;

public interface BookElementCallback {
	void accept(BookDataTable.BookDataElement bookData);
}
