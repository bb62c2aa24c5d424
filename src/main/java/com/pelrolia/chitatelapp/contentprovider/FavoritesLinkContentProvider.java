package com.pelrolia.chitatelapp.contentprovider;

import android.net.Uri;

/**
 * Read-only view of favorite_links for the browser's CursorLoader; inserts notify a.
 */
public class FavoritesLinkContentProvider extends BookDataContentProvider {
    public static Uri a = Uri.parse("content://com.pelrolia.chitatelapp.favoritelinks/favorite_links");
}
