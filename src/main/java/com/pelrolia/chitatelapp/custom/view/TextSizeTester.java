/*
 * Contract for rating one text size against an available rectangle.
 */
package com.pelrolia.chitatelapp.custom.view;

import android.graphics.RectF;

abstract interface TextSizeTester
{
  public abstract int testSize(int size, RectF rectF);
}
