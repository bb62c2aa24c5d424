/*
 * Drives the shelf's action bar in its normal state. The navigation spinner lists the shelf
 * filters, and its callbacks go to a NavigationListener. Search and edit hand the host a new
 * listener object (ShelfSearchAdapter or EditModeController), which replaces this controller's
 * role. Add opens a popup of add-book options. The constructor makes this object the grid's tap
 * listener, so a tapped book goes to the activity as a BookElementCallback. It also installs a
 * long-press listener on the grid. showEditBookDialog keeps the dialog it opens in the fragment.
 */
package com.pelrolia.chitatelapp.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.actionbar.BaseFragment;
import com.pelrolia.chitatelapp.controls.ActivityHost;
import com.pelrolia.chitatelapp.database.table.BookDataTable;

/**
 * Normal state of the shelf's action bar: All / Recent / New list, search, add and edit; a tap on
 * a book opens it, a long press edits its title and author.
 */
public class ShelfActionBarController extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Shelf fragment whose grid, adapter, filterPosition and dialog fields this controller reads
	 * and writes.
	 */
	final BookShelfFragment fragment;

	public ShelfActionBarController(BookShelfFragment fragment, ActivityHost host) {
		super(host);
		this.fragment = fragment;
		// Listeners are wired in the constructor, so booksGrid must already exist when this object
		// is built.
		fragment.booksGrid.setOnItemClickListener(this);
		fragment.booksGrid.setOnItemLongClickListener(new ItemLongClickListener(this));
	}

	@Override
	public void setupActionBar() {
		Activity activity = host.getHostActivity();
		// Makes the activity rebuild its options menu for this state.
		activity.invalidateOptionsMenu();
		ActionBar actionBar = activity.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The callbacks are set before the selected item is restored, so the filter spinner exists
		// when filterPosition is applied.
		actionBar.setListNavigationCallbacks(new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_dropdown_item, activity.getResources().getStringArray(R.array.shelf_filters)),
				new NavigationListener(this));
		actionBar.setSelectedNavigationItem(fragment.filterPosition);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.shelf_fragment_action_bar_menu, menu);
	}

	@Override
	public void onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.shelfSearchAction:
				host.setListener(new ShelfSearchAdapter(fragment, host));
				break;
			case R.id.shelfAddAction:
				// The popup is anchored to the add action's own view in the activity. Ids not
				// matched by the switch do nothing.
				PopupMenu popup = new PopupMenu(fragment.getActivity(), fragment.getActivity().findViewById(R.id.shelfAddAction));
				popup.inflate(R.menu.add_book_popup_menu);
				popup.setOnMenuItemClickListener(new AddBookMenuListener(this));
				popup.show();
				break;
			case R.id.shelfEditAction:
				host.setListener(new EditModeController(fragment, host));
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((BookElementCallback) fragment.getActivity()).accept(fragment.booksAdapter.getItem(position));
	}

	void showEditBookDialog(BookDataTable.BookDataElement book) {
		// A new Dialog is made on each call and stored in fragment.dialog, so the fragment holds
		// the one currently shown.
		fragment.dialog = new Dialog(fragment.getActivity());
		fragment.dialog.setTitle(R.string.edit_book_title);
		fragment.dialog.setContentView(R.layout.dialog_edit_book);
		((TextView) fragment.dialog.findViewById(R.id.titleET)).setText(book.title);
		((TextView) fragment.dialog.findViewById(R.id.authorET)).setText(book.author);
		// The save listener gets the same book element whose title and author filled the fields.
		fragment.dialog.findViewById(R.id.saveBookDataButton).setOnClickListener(new SaveBookDataListener(this, book));
		fragment.dialog.show();
	}
}
