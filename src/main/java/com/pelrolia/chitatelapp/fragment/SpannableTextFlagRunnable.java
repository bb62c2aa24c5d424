/*
 * Posted by SpannableTextSetter after calculateText gets its text; it marks the fragment's page as
 * rendered by setting isPageRendered to true.
 */
package com.pelrolia.chitatelapp.fragment;

class SpannableTextFlagRunnable implements Runnable {
    final SpannableTextSetter setTextRunnable;

    SpannableTextFlagRunnable(SpannableTextSetter setTextRunnable) {
        this.setTextRunnable = setTextRunnable;
    }

    @Override
    public void run() {
        this.setTextRunnable.fragment.isPageRendered = true;
    }
}
