/*
 * Runs the shelf's multi-select mode. The constructor sets grid taps to toggle selection,
 * setupActionBar installs a custom action bar with a selected-count label and a finish button, and
 * the options menu offers deletion of the selected books. Selection is held in BookCursorAdapter's
 * static set; finishEditing empties it and hands control back to ShelfActionBarController through
 * the host.
 */
package com.pelrolia.chitatelapp.fragment;

import android.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.actionbar.BaseFragment;
import com.pelrolia.chitatelapp.controls.ActivityHost;
import com.pelrolia.chitatelapp.database.table.BookDataTable;

import java.util.HashSet;

public class EditModeController extends BaseFragment {
    private ActionBar actionBar;
    private View customView;
    private ImageButton finishEditButton;
    private TextView selectedCountView;
    final BookShelfFragment fragment;

    public EditModeController(BookShelfFragment fragment, ActivityHost host) {
        super(host);
        this.fragment = fragment;
        // Runs during construction, so the fragment's booksGrid must already have been created in
        // onCreateView.
        setupItemClick();
    }

    private void setupItemClick() {
        fragment.booksGrid.setOnItemClickListener(new BookItemClickListener(this));
    }

    // picks the plural form of the counter text and pads it to a fixed width
    void updateSelectedCount(int selectedCount) {
        String template;
        // Checked in order: 0, 10, 20 and 100 use the zero form; 1 uses the one form; 21, 31 and
        // 101 use finishOne; 2–4, 22 and 34 use lessFive; 5–9, 11–19 and 111 use many.
        if (selectedCount % 10 == 0) {
            template = String.format(fragment.getActivity().getString(R.string.zeroCountTemplate),
                selectedCount);
        } else if (selectedCount == 1) {
            template = String.format(fragment.getActivity().getString(R.string.oneCountTemplate),
                selectedCount);
        } else if ((selectedCount % 10 == 1) && ((selectedCount % 100 < 10) || (selectedCount % 100 > 20))) {
            template = String.format(fragment.getActivity().getString(R.string.finishOneCountTemplate),
                selectedCount);
        } else if ((selectedCount % 10 < 5) && ((selectedCount % 100 < 10) || (selectedCount % 100 > 20))) {
            template = String.format(fragment.getActivity().getString(R.string.lessFiveCountTemplate),
                selectedCount);
        } else {
            template = String.format(fragment.getActivity().getString(R.string.manyCountTemplate),
                selectedCount);
        }
        // Spaces pad the text to 15 characters: length 9 gains 6.
        for (int i = template.length(); i < 15; i++) {
            template += " ";
        }
        selectedCountView.setText(template);
    }

    @Override
    public void setupActionBar() {
        // Invalidating makes the activity rebuild its options menu, which then comes from this
        // controller's onCreateOptionsMenu.
        host.getHostActivity().invalidateOptionsMenu();
        actionBar = host.getHostActivity().getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        customView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.action_bar_custom_edit_state,
            null);
        actionBar.setCustomView(customView);
        finishEditButton = (ImageButton)customView.findViewById(R.id.finishEditButton);
        finishEditButton.setOnClickListener(new FinishEditClickListener(this));
        selectedCountView = (TextView)customView.findViewById(R.id.selectedBookCountTV);
        // The label is set to zero when the bar is installed, before any taps.
        updateSelectedCount(0);
        selectedCountView.setOnClickListener(new SelectionMenuClickListener(this));
    }

    public void finishEditing() {
        // Selection is cleared before the controller is swapped, so the normal shelf controller
        // starts with no selected books.
        fragment.clearSelection();
        host.setListener(new ShelfActionBarController(fragment, host));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.shelf_fragment_action_bar_edit_state_menu, menu);
    }

    @Override
    public void onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.removeBooksAction: {
                // Each selected id is deleted through the table helper one at a time; the set is
                // then replaced, the counter reset, and loader 0 restarted so the grid requeries.
                for (Long bookId : com.pelrolia.chitatelapp.adapter.BookCursorAdapter.selectedIds) {
                    BookDataTable.deleteBook(fragment.getActivity().getApplicationContext(), bookId);
                }
                com.pelrolia.chitatelapp.adapter.BookCursorAdapter.selectedIds = new HashSet<>();
                updateSelectedCount(fragment.getSelectedCount());
                fragment.getLoaderManager().restartLoader(0, null, fragment);
            }
        }
    }
}
