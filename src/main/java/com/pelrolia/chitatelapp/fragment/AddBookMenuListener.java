/*
 * Handles taps in the shelf's add-book popup menu. One item opens a file picker activity limited
 * to book file types, and the other opens the in-app web browser activity; both are launched
 * through the shelf controller's fragment.
 */
package com.pelrolia.chitatelapp.fragment;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.lamerman.FileDialog;
import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.activity.WebBrowserActivity;

class AddBookMenuListener implements PopupMenu.OnMenuItemClickListener {
        final ShelfActionBarController shelf;

        AddBookMenuListener(ShelfActionBarController shelf) {
            this.shelf = shelf;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Starts true so both known items report the tap as handled; only unknown item ids
            // fall to false, which lets the menu pass the click on.
            boolean result = true;
            switch (item.getItemId()) {
                case R.id.addFromLocal:
                    Intent intent = new Intent(shelf.fragment.getActivity(), FileDialog.class);
                    intent.putExtra("START_PATH", "/sdcard");

                    intent.putExtra("CAN_SELECT_DIR", false);

                    intent.putExtra("SELECTION_MODE", 1);

                    intent.putExtra("FORMAT_FILTER", new String[] { "fb2", "epub", "txt", "rtf", "fb2.zip" });
                    // The picker is started for a result with request code 1122, so the chosen
                    // file comes back to the fragment's onActivityResult under that code.
                    shelf.fragment.startActivityForResult(intent, 1122);
                    break;
                case R.id.addFromWeb:
                    Intent browserIntent = new Intent(shelf.fragment.getActivity(), WebBrowserActivity.class);
                    shelf.fragment.startActivity(browserIntent);
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    }
