/*
 * Applies the shelf's action-bar filter drop-down. A newly chosen position is stored on the shelf
 * fragment and mapped to a selection string, and the fragment's loader 0 is restarted so the grid
 * queries again. Selecting the current entry again does nothing.
 */
package com.pelrolia.chitatelapp.fragment;

import android.app.ActionBar;

class NavigationListener implements ActionBar.OnNavigationListener {

        final ShelfActionBarController shelf;

        NavigationListener(ShelfActionBarController shelf) {
            this.shelf = shelf;
        }

        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            //save position only if user changed it
            if (itemPosition != shelf.fragment.filterPosition) {
                shelf.fragment.filterPosition = itemPosition;
                //set selection to different values depending on the list position
                switch (itemPosition) {
                    case 0:
                        shelf.fragment.selection = null;
                        break;
                    case 1:
                        // Keeps books opened within the last day: with the clock at 1,000,000,000
                        // ms the clause becomes last_opened_date > 913600000.
                        shelf.fragment.selection = "last_opened_date > " +
                                String.valueOf(
                                        System.currentTimeMillis() -
                                                getOneDayMillis());
                        break;
                    case 2:
                        //return only the books that are new
                        shelf.fragment.selection = "is_new";
                        break;
                }
                // Positions beyond 2 keep the previous selection but still restart the loader.
                shelf.fragment.getLoaderManager().restartLoader(0, null, shelf.fragment);
            }
            return true;
        }
        private int getOneDayMillis() {
            // 86,400,000 ms, which fits in an int.
            return 24 * 60 * 60 * 1000;
        }
    }
