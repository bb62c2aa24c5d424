/*
 * Refreshes the reader screen from the static BookProcessorService state and the fragment's voice
 * player host. run does the full pass only when both book content and a host exist. It cuts the
 * current page out of the chapter text, then updates the title, percent and page count, the parse
 * and blocking views, the footer, progress bar, speed slider, play icon and remaining-time
 * estimate. The steps read fragment fields such as textReady, pageIndex and lineEnds, and any
 * exception ends the pass with a stack trace, leaving the later steps undone.
 */
package com.pelrolia.chitatelapp.fragment;

import android.view.View;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.services.BookProcessorService;

import java.text.DecimalFormat;

class ReaderUiUpdater implements Runnable {
    final ReaderFragment readerFragment;

    ReaderUiUpdater(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
    }

    @Override
    public void run() {
        try {
            if (BookProcessorService.bookContent != null && readerFragment.voicePlayerHost != null) {
                loadCurrentText();
                updateBookTitleAndPages();
                updateFirstParseView();
                hideNextButton();
                updateFooterVisibility();
                updateProgressBarVisibility();
                updateSeekBarProgress();
                // Must run after updateProgressBarVisibility, because it computes progress only
                // while the bar is VISIBLE.
                updateChapterProgress();
                updatePlayPauseIcon();
                updateRemainingTime();
            } else {
                // Without book content or host, only the waiting view and play button are refreshed.
                updateFooterVisibility();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Estimates the reading time left and shows it as hours and minutes in both plannedTimeText
     * and timeCountText.
     */
    private void updateRemainingTime() {
        // The text and chapter are captured only while the estimate is hidden.
        // Once the estimate is shown, it keeps using that snapshot instead of following
        // currentText.
        if (this.readerFragment.plannedTimeText.getVisibility() == View.GONE && this.readerFragment.voicePlayerHost.isReady() && this.readerFragment.textReady && BookProcessorService.currentText.length() > 0) {
            this.readerFragment.spannableText = BookProcessorService.currentText;
            this.readerFragment.lastSeekIndex = BookProcessorService.chapterIndex;
        }
        if (this.readerFragment.spannableText != null) {
            this.readerFragment.plannedTimeText.setVisibility(View.VISIBLE);
            this.readerFragment.timeCountText.setVisibility(View.VISIBLE);
            // Worked case: 25700 chars gives 100 * 18 = 1800; with text progress 0.5, chapter
            // length 1.0 and speed 1.0 this is 900, treated as seconds, so 0 hours and 15 minutes.
            float time = ((float) this.readerFragment.spannableText.length()) / 257.0f;
            float startTime = BookProcessorService.getChapterLength(this.readerFragment.lastSeekIndex);
            time *= 18.0f;
            int plannedTime = (int) ((time * ((1.0f - this.readerFragment.voicePlayerHost.getTextProgress()) / startTime)) / BookProcessorService.voiceSpeed);
            int hours = plannedTime / 3600;
            int minutes = (plannedTime % 3600) / 60;
            // Under one minute left, both labels are hidden, and plannedTimeText being GONE again
            // lets the next pass take a fresh snapshot.
            if (hours <= 0 && minutes <= 0) {
                this.readerFragment.plannedTimeText.setVisibility(View.GONE);
                this.readerFragment.timeCountText.setVisibility(View.GONE);
                return;
            }
            // Both labels get the same text, e.g. 1 hour and 5 minutes gives "1ч 5м".
            this.readerFragment.plannedTimeText.setText(new StringBuilder(String.valueOf(hours)).append("ч ").append(String.valueOf(minutes)).append("м").toString());
            this.readerFragment.timeCountText.setText(new StringBuilder(String.valueOf(hours)).append("ч ").append(String.valueOf(minutes)).append("м").toString());
            return;
        }
        // With no snapshot taken yet, both labels stay hidden.
        this.readerFragment.plannedTimeText.setVisibility(View.GONE);
        this.readerFragment.timeCountText.setVisibility(View.GONE);
    }

    /**
     * While the player is not ready or has no host yet, the waiting view replaces the play button.
     * When it is ready and uiHidden is set, the button's visibility is left unchanged.
     */
    private void updateFooterVisibility() {
        // The null check matters because run also calls this on the fallback path, where
        // voicePlayerHost may be null.
        if (this.readerFragment.voicePlayerHost != null && this.readerFragment.voicePlayerHost.isReady()) {
            this.readerFragment.waitingView.setVisibility(View.GONE);
            if (!this.readerFragment.uiHidden) {
                this.readerFragment.playPauseButton.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        this.readerFragment.waitingView.setVisibility(View.VISIBLE);
        this.readerFragment.playPauseButton.setVisibility(View.GONE);
    }

    /**
     * Once both the player and the text are ready, the transparent blocking view is hidden; this
     * method only hides it and never shows it again.
     */
    private void hideNextButton() {
        if (this.readerFragment.voicePlayerHost.isReady() && this.readerFragment.textReady) {
            this.readerFragment.blockTransparentView.setVisibility(View.GONE);
        }
    }

    /**
     * Ready text hides the block layout and firstParseBook and clears isVisibleFlag. After that,
     * firstParseBook stays hidden until isVisibleFlag is set true again.
     */
    private void updateFirstParseView() {
        if (this.readerFragment.textReady) {
            this.readerFragment.blockLayout.setVisibility(View.GONE);
            this.readerFragment.rootView.findViewById(R.id.firstParseBook).setVisibility(View.GONE);
            this.readerFragment.isVisibleFlag = false;
            return;
        }
        this.readerFragment.blockLayout.setVisibility(View.VISIBLE);
        if (this.readerFragment.isVisibleFlag) {
            this.readerFragment.rootView.findViewById(R.id.firstParseBook).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bar shows only when both the player and the text are ready, and updateChapterProgress
     * uses this visibility as its guard.
     */
    private void updateProgressBarVisibility() {
        if (this.readerFragment.voicePlayerHost.isReady() && this.readerFragment.textReady) {
            this.readerFragment.readingProgressBar.setVisibility(View.VISIBLE);
        } else {
            this.readerFragment.readingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The slider follows the shared voiceSpeed only once the player is ready, converted through
     * ReaderFragment.speedToProgress.
     */
    private void updateSeekBarProgress() {
        if (this.readerFragment.voicePlayerHost.isReady()) {
            this.readerFragment.voiceSlider.setProgress(ReaderFragment.speedToProgress(BookProcessorService.voiceSpeed));
        }
    }

    /**
     * getProgress() is treated as cumulative book fractions at chapter ends, so chapter i spans
     * from entry i-1 (0 for the first chapter) to entry i. E.g. entries [0.2, 0.5], chapter 1 and
     * chapter progress 0.4 give 0.2 + 0.3 * 0.4 = 0.32, which is 320 on a bar with max 1000.
     */
    private void updateChapterProgress() {
        if (this.readerFragment.readingProgressBar.getVisibility() == View.VISIBLE) {
            float prevWeight = 0.0f;
            float currWeight = BookProcessorService.bookContent.getProgress()[BookProcessorService.chapterIndex];
            if (BookProcessorService.chapterIndex != 0) {
                prevWeight = BookProcessorService.bookContent.getProgress()[BookProcessorService.chapterIndex - 1];
            }
            float progress = prevWeight + ((currWeight - prevWeight) * this.readerFragment.voicePlayerHost.getChapterProgress());
            this.readerFragment.readingProgressBar.setProgress((int) (((float) this.readerFragment.readingProgressBar.getMax()) * progress));
        }
    }

    /**
     * The icon shows what a tap would do: pause while playing, play otherwise.
     */
    protected void updatePlayPauseIcon() {
        if (this.readerFragment.voicePlayerHost.isPlaying()) {
            this.readerFragment.playPauseButton.setImageDrawable(this.readerFragment.getResources().getDrawable(R.drawable.pause));
        } else {
            this.readerFragment.playPauseButton.setImageDrawable(this.readerFragment.getResources().getDrawable(R.drawable.play));
        }
    }

    /**
     * Percent uses the same chapter spans as updateChapterProgress but places the reader by page:
     * (pageIndex + 1) / (totalPages + 1). E.g. prev 0.2, curr 0.5, page 1 with totalPages 3 gives
     * 0.2 + 0.3 * 0.5 = 0.35, shown as "35%". With totalPages 0 the value stays at the previous
     * chapter's end.
     */
    private void updateBookTitleAndPages() {
        this.readerFragment.bookTitleText.setText(BookProcessorService.currentBook.title);
        float progress = 0.0f;
        if (BookProcessorService.chapterIndex > 0) {
            progress = BookProcessorService.bookContent.getProgress()[BookProcessorService.chapterIndex - 1];
        }
        if (ReaderFragment.totalPages > 0) {
            progress += (BookProcessorService.bookContent.getProgress()[BookProcessorService.chapterIndex] - progress) * (((float) (ReaderFragment.pageIndex + 1)) / ((float) (ReaderFragment.totalPages + 1)));
        }
        // At most two decimals are printed, so a whole value such as 35.0 shows as "35".
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        this.readerFragment.percentCountText.setText(new StringBuilder(String.valueOf(df.format((double) (progress * 100.0f)))).append("%").toString());
        // The page line appears only when ttsReady is set and both numbers are non-zero. Otherwise
        // both labels are cleared. E.g. a chapter offset of 40 and pageIndex 2 give page 43, shown
        // as "43 из " followed by speechState.
        if (BookProcessorService.ttsReady) {
            int pageCount = BookProcessorService.speechState;
            int currentPage = BookProcessorService.wordOffsets[BookProcessorService.chapterIndex] + (ReaderFragment.pageIndex + 1);
            if (currentPage != 0 && pageCount != 0) {
                this.readerFragment.pageInfoText.setText(new StringBuilder(String.valueOf(currentPage)).append(" из ").append(String.valueOf(pageCount)).toString());
                this.readerFragment.pageCountText.setText(new StringBuilder(String.valueOf(currentPage)).append(" из ").append(String.valueOf(pageCount)).toString());
                return;
            }
        }
        this.readerFragment.pageInfoText.setText("");
        this.readerFragment.pageCountText.setText("");
    }

    /**
     * Cuts the current page out of the chapter text using lineEnds, the text offset at the end of
     * each laid-out line. Pages run from 0 to totalPages inclusive, and the last one reaches to
     * the text end.
     */
    private void loadCurrentText() {
        int length = BookProcessorService.currentText.length();
        try {
            // Example: with linesPerPage 20 and pageIndex 2, the page spans lineEnds[39] to
            // lineEnds[59]; page 0 starts at offset 0.
            int end = ReaderFragment.pageIndex < ReaderFragment.totalPages ? this.readerFragment.lineEnds[(ReaderFragment.linesPerPage * (ReaderFragment.pageIndex + 1)) - 1] : length;
            int start = ReaderFragment.pageIndex > 0 ? this.readerFragment.lineEnds[(ReaderFragment.linesPerPage * ReaderFragment.pageIndex) - 1] : 0;
            // updateHighlight runs only after pageText holds the new page. An index out of range
            // is printed and leaves pageText and the highlight unchanged.
            this.readerFragment.pageText = BookProcessorService.currentText.subSequence(start, end);
            this.readerFragment.updateHighlight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
