/*
 * Shows search results as list rows, each with a book's title, author and cover. Each row is
 * filled from the BookDataElement at its position. The cover is requested from CoverImageLoader at
 * a width of shelf.width times TrialUtils.scale and a height of that width divided by 0.75.
 */
package com.pelrolia.chitatelapp.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.TrialUtils;
import com.pelrolia.chitatelapp.database.table.BookDataTable;
import com.pelrolia.chitatelapp.helpers.CoverImageLoader;

class SearchedBooksAdapter extends ArrayAdapter
{

	/**
	 * Gives access to the shelf for its width and its activity.
	 */
	final ShelfSearchAdapter owner;

	/**
     * Constructor
     *
     * @param context  The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     * @param objects  The objects to represent in the ListView.
     */
    public SearchedBooksAdapter(ShelfSearchAdapter shelfSearchAdapter, Context context, int resource,
                                 BookDataTable.BookDataElement[] objects)
    {
        // The array supplies the items returned by getItem, and getView casts each one back to
        // BookDataElement.
        super(context, resource, objects);
		owner = shelfSearchAdapter;
    }

    @Override
    public View getView (int position, View cView, ViewGroup parent)
    {
        // Each call inflates a new row from searched_book_layout.
        View currentView = LayoutInflater.from(getContext()).inflate(R.layout.searched_book_layout, parent, false);

        TextView bookTitle      = (TextView) currentView.findViewById(R.id.bookTitle);
        TextView bookAuthor     = (TextView) currentView.findViewById(R.id.bookAuthor);

        bookTitle.setText(((BookDataTable.BookDataElement) getItem(position)).title);
        bookAuthor.setText(((BookDataTable.BookDataElement) getItem(position)).author);

        // For example, width 200 and scale 1.5 give a cover 300 pixels wide and 400 high, a 3 by 4
        // shape.
        int requiredWidth = (int) (owner.shelf.width * TrialUtils.scale);

        ImageView imageView = (ImageView) currentView.findViewById(R.id.bookCover);
        // The loader receives the book's rowId and cover along with the target size.
        Bitmap bookBitmap = CoverImageLoader.getCoverBitmap(owner.shelf.getActivity(),
                ((BookDataTable.BookDataElement) getItem(position)).rowId,
                ((BookDataTable.BookDataElement) getItem(position)).cover,
                requiredWidth,
                (int) (requiredWidth / 0.75F));
        imageView.setImageBitmap(bookBitmap);

        return  currentView;
    }
}
