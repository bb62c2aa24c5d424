/*
 * Plain holder for one favorite_links row, filled by readFavoriteLink.
 */
package com.pelrolia.chitatelapp.database.table;

public class FavoriteLink {
    public long rowId;
    public String title;
    public String link;
}
