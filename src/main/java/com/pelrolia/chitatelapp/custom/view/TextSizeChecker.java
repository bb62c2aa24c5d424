/*
 * Rates a candidate text size for AutoResizeTextView. It sets the size on that view's shared
 * paint, measures the text into the view's textRect, and compares the result with the given space.
 * The paint and textRect keep these changes after the call returns.
 */
package com.pelrolia.chitatelapp.custom.view;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

class TextSizeChecker
  implements TextSizeTester
{

  final AutoResizeTextView textView;

  TextSizeChecker (AutoResizeTextView textView)
  {
    this.textView = textView;
    
  }

  // Returns -1 if the text fits into the given space at this size, 1 otherwise
  @TargetApi(16)
  public int testSize(int testSize, RectF space) {
	  // The view's paint keeps the last size tested, not necessarily the size that fits.
	  textView.paint.setTextSize(testSize);		
	
	    String text = textView.getText().toString();
	
	    // With one line allowed, the text is measured unwrapped: its height is the font spacing
	    // and its width is measureText.
	    boolean singleline = textView.getMaxLines() == 1;
	
	    if (singleline)
	    {
	        textView.textRect.bottom = textView.paint.getFontSpacing();
	
	        textView.textRect.right = textView.paint.measureText(text);
	    }
	    else
	    {
	        // Multi-line text is wrapped at widthLimit using the view's own line-spacing
	        // multiplier and extra, with font padding included.
	        StaticLayout textLayout = new StaticLayout(text, textView.paint, textView.widthLimit, Layout.Alignment.ALIGN_NORMAL, textView.spacingMult, textView.spacingAdd, true);
	
	        // A maxLines of -1 means no line limit; too many lines returns 1 at once and leaves
	        // textRect unchanged.
	        if (textView.getMaxLines()  == -1 || textLayout.getLineCount() <= textView.getMaxLines())
	        {
	            textView.textRect.bottom = textLayout.getHeight();
	
	            int maxWidth = -1;
	
	            // The rectangle is as wide as the widest line; for example, lines of 120.4 and
	            // 98.0 px give 120.
	            for (int i = 0; i < textLayout.getLineCount(); i++)
	            {
	              if (maxWidth < textLayout.getLineWidth(i))
	              {
	                  maxWidth = (int) textLayout.getLineWidth(i);
	              }
	            }
	
	            textView.textRect.right = maxWidth;
	        }
	        else
	        {
	            return 1;
	        }
	    }
	
	    // The text box is anchored at the origin, so contains() compares only sizes when space
	    // also starts at 0,0.
	    textView.textRect.offsetTo(0, 0);
	
	    if (space.contains(textView.textRect))
	        return -1;
	    else
	        return 1;

  }
}
