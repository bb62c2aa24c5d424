/*
 * Shows the bookmarks of the book currently open in the reader, or a placeholder when it has none.
 * Views are looked up once in onCreateView. Every onResume rereads the bookmarks from the database
 * and then either fills the list with a fresh adapter or swaps in the empty layout.
 */
package com.pelrolia.chitatelapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pelrolia.chitatelapp.ChitatelApplication;
import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.controls.ReaderControls;
import com.pelrolia.chitatelapp.database.table.Bookmark;
import com.pelrolia.chitatelapp.database.table.BookmarkTable;
import com.pelrolia.chitatelapp.services.BookProcessorService;

public class BookmarksFragment extends Fragment {
    private View rootView;
    ReaderControls host;
    Bookmark[] bookmarks;
    private FrameLayout noBookmarkLayout;
    private ListView bookmarkListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hosting activity must implement ReaderControls, otherwise this cast throws once the
        // activity is created.
        host = (ReaderControls) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

         ((ChitatelApplication)getActivity().getApplication()).sendScreen(getClass().getName());
         rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);
         noBookmarkLayout = (FrameLayout)rootView.findViewById(R.id.noBookmarkLayout);
         bookmarkListView = (ListView)rootView.findViewById(R.id.bookmarkListView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here, rather than once at creation, picks up bookmarks added or removed while
        // the fragment was off screen.
        loadBookmarks();
    }

    final void loadBookmarks() {
        // Reads the static current book from the service, so a book must already be loaded before
        // this fragment resumes.
        bookmarks =  BookmarkTable.getBookmarks(getActivity(), BookProcessorService.currentBook.rowId);
        // An empty array shows the placeholder and hides the list; a result with at least one
        // bookmark does the reverse.
        if (bookmarks.length != 0) {
            //hide noBookmarkLayout
            noBookmarkLayout.setVisibility(View.GONE);
            //show bookmarkListView and populate it
            bookmarkListView.setAdapter(
                    new BookmarksAdapter(
                            this,
                            getActivity(),
                            R.layout.bookmark_item_layout,
                            bookmarks));
            bookmarkListView.setOnItemClickListener(new ChapterItemClickListener(this));
            bookmarkListView.setVisibility(View.VISIBLE);
        } else {
            //show noBookmarkLayout
            noBookmarkLayout.setVisibility(View.VISIBLE);
            bookmarkListView.setVisibility(View.GONE);
        }
    }

}
