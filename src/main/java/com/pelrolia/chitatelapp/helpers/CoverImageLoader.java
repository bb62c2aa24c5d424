/*
 * Turns a book's stored cover string into a bitmap scaled to the requested width and height. A
 * one-character string is a placeholder index into the bundled drawables. Any longer string is
 * decoded from Base64 as image bytes. A null cover is first loaded from the book's row by rowId.
 */
package com.pelrolia.chitatelapp.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.database.table.BookDataTable;

/**
 * A book's cover column holds a Base64 PNG or a placeholder index "0".."5"; null reads it from the
 * book's row.
 */
public class CoverImageLoader {
    private static final int[] placeholders = {R.drawable.book_cover_0, R.drawable.book_cover_1,
            R.drawable.book_cover_2, R.drawable.book_cover_3, R.drawable.book_cover_4, R.drawable.book_cover_5};

    public static Bitmap getCoverBitmap(Context context, long rowId, String cover, int width, int height) {
        if (cover == null) {
            cover = BookDataTable.getBook(context, rowId).cover;
        }
        Bitmap bitmap;
        // The digit must lie in 0..5; for example "3" selects book_cover_3.
        if (cover.length() == 1) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), placeholders[Integer.parseInt(cover)]);
        } else {
            byte[] data = Base64.decode(cover, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        // Passing true makes the scaling filtered rather than nearest-pixel.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
