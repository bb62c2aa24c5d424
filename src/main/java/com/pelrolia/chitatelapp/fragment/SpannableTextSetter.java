/*
 * Runnable that loads a prepared Spannable into the fragment's calculateText view and logs how
 * long setText took under the tag SET_TEXT. It then posts SpannableTextFlagRunnable to that view,
 * so isPageRendered is set only on a later turn of the view's message queue, after this setText
 * call.
 */
package com.pelrolia.chitatelapp.fragment;

import android.text.Spannable;
import android.util.Log;

import com.zalratec.book.Chapter;

class SpannableTextSetter implements Runnable {
    final ReaderFragment fragment;
    private int index;
    private Chapter chapter;
    private Spannable text;

    public SpannableTextSetter(ReaderFragment readerFragment, int index, Chapter chapter, Spannable text) {
        this.fragment = readerFragment;
        this.index = index;
        this.chapter = chapter;
        this.text = text;
    }

    @Override
    public void run() {
        long time = System.currentTimeMillis();
        this.fragment.calculateText.setText(this.text);
        Log.d("SET_TEXT", "Time: " + String.valueOf(System.currentTimeMillis() - time));
        this.fragment.calculateText.post(new SpannableTextFlagRunnable(this));
    }
}
