package com.pelrolia.chitatelapp.contentprovider;

import android.net.Uri;

/**
 * Read-only view of favorite_links for the browser's CursorLoader; inserts notify CONTENT_URI.
 */
public class FavoritesLinkContentProvider extends BookDataContentProvider {
    public static Uri CONTENT_URI = Uri.parse("content://com.pelrolia.chitatelapp.favoritelinks/favorite_links");
}
