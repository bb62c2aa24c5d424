/*
 * A small web browser with an address field and saved favourite links. The favourites list is
 * backed by a cursor loader on the favourites content provider. The address bar is an expandable
 * action-bar item that opens as soon as the menu is created, hiding the page and the list until a
 * link is loaded. Whether an address is a favourite is checked against a cached array of links,
 * which sets the favourite icon; the cache is cleared whenever a link is saved. Back handling
 * walks page history first, then shows the favourites list, and only then finishes the activity.
 */
package com.pelrolia.chitatelapp.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelrolia.chitatelapp.ChitatelApplication;
import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.contentprovider.FavoritesLinkContentProvider;
import com.pelrolia.chitatelapp.database.table.FavoriteLink;
import com.pelrolia.chitatelapp.database.table.FavoriteLinkTable;

/**
 * Raw LoaderCallbacks, so loader results arrive as Object and are cast to Cursor.
 */
public class WebBrowserFragment extends Fragment implements LoaderManager.LoaderCallbacks{
    WebView webView;
    EditText linkEditText;
    ListView favoritesListView;

    private MenuItem addressMenuItem;
    private MenuItem favoriteMenuItem;
    private View rootView;
    private SimpleCursorAdapter favoritesAdapter;

    /**
     * Cache filled on first use by getFavoriteLinks; null means it must be read again.
     */
    private FavoriteLink[] favoriteLinks;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onFavoritesLoaded(loader, (Cursor) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Убираем заголовок в хедере
        getActivity().getActionBar().setDisplayShowTitleEnabled(false);
        //Включаем кнопку хедера назад
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        //Отключаем кнопку хедера
        getActivity().getActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The _id column has to be in the projection because SimpleCursorAdapter requires it.
        String[] projection = {
                "_id",
                "title",
                "link"
        };

        // Null selection and sort order load every favourite in the provider's default order.
        return new CursorLoader(getActivity(),
                FavoritesLinkContentProvider.CONTENT_URI, projection, null, null, null);
    }

    public void onFavoritesLoaded(Loader loader, Cursor data) {
        // swapCursor, unlike changeCursor, does not close the old cursor; the loader owns and
        // closes the cursors it delivers.
        favoritesAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Dropping the cursor when the loader resets keeps the adapter from reading a closed
        // cursor.
        favoritesAdapter.swapCursor(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ChitatelApplication)getActivity().getApplication()).sendScreen(getClass().getName());
        rootView = inflater.inflate(R.layout.fragment_web_browser, container, false);
        setupWebView();
        initFavorites();
        return rootView;
    }

    private void initFavorites() {
        favoritesListView = (ListView)rootView.findViewById(R.id.favoritesListView);

        String[] from = {"title", "link"};

        getLoaderManager().initLoader(0, null, this);

        // Starts with no cursor, so rows appear once the loader swaps one in; flags 0 registers no
        // content observer and leaves updates to the loader.
        favoritesAdapter =
                new SimpleCursorAdapter(getActivity(),
                        R.layout.favorite_row, null, from, new int[] {R.id.title, R.id.link}, 0);
        favoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is the cursor moved to the tapped row, so the link column can
                // be read straight from it.
                Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
                String link = cursor.getString(cursor.getColumnIndex("link"));
                // The address field is updated before loading so that it matches the page shown;
                // linkEditText is set in onCreateOptionsMenu, which must have run before a tap.
                linkEditText.setText(link);
                loadUrl(link);
            }
        });
        favoritesListView.setAdapter(favoritesAdapter);
    }

    /**
     * Загружает ссылку в браузере, предварительно показав его, если он скрыт.
     */
    private void loadUrl(String url) {
        // The page view is hidden while the address bar is expanded, so it must be shown before
        // loading, in place of the favourites list.
        if (webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
            favoritesListView.setVisibility(View.GONE);
        }
        webView.loadUrl(url);
    }

    private void setupWebView() {
        webView = (WebView)rootView.findViewById(R.id.browserWebView);
        webView.getSettings();
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading in the same view and returning true keeps link navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                //когда в браузере нажимают на ссылку, мы должны тоже изменять адрес
                if (addressMenuItem != null
                        && linkEditText.getVisibility() == View.VISIBLE) {
                    // Reached only when the address bar exists and is visible; the favourite icon
                    // then follows the new address too.
                    linkEditText.setText(url);
                    updateFavoriteIcon(isFavorite(url));
                }
                return true;
            }
        });
        //Включить поддержку масштабирования страницы через элементы
        webView.getSettings().setBuiltInZoomControls(true);
        // Downloads started from a page go to BookDownloadListener, which gets this fragment.
        webView.setDownloadListener(new BookDownloadListener(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.web_browser_fragment_action_bar, menu);

        // Expanding the address bar hides both the page and the favourites list, leaving only the
        // field; collapsing it goes through goBackOrExit, like the back key.
        menu.findItem(R.id.addressBar).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                //hide webView
                webView.setVisibility(View.GONE);
                //hide favorites list
                favoritesListView.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                goBackOrExit();
                return true;
            }
        });
        addressMenuItem = menu.findItem(R.id.addressBar);
        // linkEditText exists only from here on, so any code that touches it needs the menu to
        // have been created.
        linkEditText = (EditText)addressMenuItem.getActionView().findViewById(R.id.linkEditText);
        linkEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit checks the typed text against the cached favourites and updates the
                // icon.
                updateFavoriteIcon(isFavorite(linkEditText.getText().toString()));
            }
        });
        // После ввода ссылки и нажатии кнопки перехода, запускается загрузка
        // ссылки и меняется иконка закладки (если это закладка)
        linkEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                loadUrl(v.getText().toString());
                updateFavoriteIcon(isFavorite(v.getText().toString()));
                return true;
            }
        });
        // Expanding at once makes the screen open with the address field, and the expand listener
        // has already hidden the page and the list.
        addressMenuItem.expandActionView();
        // favoriteMenuItem is found after the expand, so icon updates before this point are
        // skipped by the null check in updateFavoriteIcon.
        favoriteMenuItem = menu.findItem(R.id.favorite);
    }

    protected void goBackOrExit() {
        // Three levels: page history first; then, if the favourites list is hidden, it replaces
        // the page; only when the list already shows does the activity finish.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (favoritesListView.getVisibility() != View.VISIBLE) {
                //меняем вью местами, если пользователь зашел в адрессную строку,
                //не нажимал кнопку перехода, но нажал кнопку назад
                favoritesListView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandledUserSelection = false;
        switch (item.getItemId()) {
            // Home finishes the activity directly and skips page history.
            case android.R.id.home: {
                getActivity().finish();
                isHandledUserSelection = true;
                break;
            }
            case R.id.favorite: {
                // Only a page that is not yet a favourite opens the dialog; an already saved page
                // leaves the result false.
                if (!isFavorite(webView.getUrl())) {
                    AlertDialog dialog = createAddFavoriteDialog();
                    // The dialog is shown before its link field is filled, because the dialog's
                    // views exist only once it has been shown.
                    dialog.show();
                    ((EditText)dialog.findViewById(R.id.linkET)).setText(webView.getUrl());
                    isHandledUserSelection = true;
                }
            }

        }
        return isHandledUserSelection;
    }

    private AlertDialog createAddFavoriteDialog() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_add_favorite_link, null))
                .setPositiveButton("Добавить", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Saves the typed title and link exactly as entered, with no check for
                        // empty text.
                        saveFavorite(((EditText)((AlertDialog)dialog)
                                .findViewById(R.id.titleET)).getText().toString(), ((EditText)(
                                (AlertDialog)dialog)
                                .findViewById(R.id.linkET)).getText().toString());
                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    private void saveFavorite(String title, String link) {
        FavoriteLinkTable.insertFavoriteLink(getActivity().getApplicationContext(), title, link);
        // The cached links are read again on the next check.
        favoriteLinks = null;
        updateFavoriteIcon(true);
    }

    private void updateFavoriteIcon(boolean isFavorite) {
        // The menu item is null before onCreateOptionsMenu, and in that case the call does
        // nothing.
        if (favoriteMenuItem != null) {
            if (isFavorite) {
                favoriteMenuItem.setIcon(R.drawable.test_favorite);
            } else {
                favoriteMenuItem.setIcon(R.drawable.test_no_favorite);
            }

        }
    }

    /**
     * Linear scan with exact string equality; stored entries with a null link are skipped, and a
     * null argument matches nothing.
     */
    final boolean isFavorite(String link) {
        boolean isFavorite = false;
        FavoriteLink[] favoriteLinks = getFavoriteLinks();
        for (int i = 0; i < favoriteLinks.length; i++) {
            if (favoriteLinks[i].link != null && favoriteLinks[i].link.equals(link)) {
                isFavorite = true;
                break;
            }
        }
        return isFavorite;
    }

    private FavoriteLink[] getFavoriteLinks() {
        // The database is read only on the first call or after saveFavorite has cleared the cache.
        if (favoriteLinks == null) {
            favoriteLinks = FavoriteLinkTable.getFavoriteLinks(getActivity().getApplicationContext());
        }
        return favoriteLinks;
    }


    /**
     * A back key with page history goes back one page; every other case, including non-back keys,
     * goes through goBackOrExit, and the key is always reported handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                goBackOrExit();
            }
        } else {
            goBackOrExit();
        }
        return true;
    }

}
