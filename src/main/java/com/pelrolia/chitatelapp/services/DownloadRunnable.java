package com.pelrolia.chitatelapp.services;

/**
 * Carries one download request to an executor. run forwards the three values to downloadVoice on
 * the executor's thread.
 */
class DownloadRunnable implements Runnable {
    //parameters
    private final String url;
    /**
     * startOffset and length mark which part of the data at url to download.
     */
    private final int startOffset;
    private final int length;

    //context
    final DownloadService downloadService;

    /**
     * Download service runnable for the executor.
     * @param download is the download service linked context
     * @param url is the voice url to download
     * @param startOffset is the target download data start offset
     * @param length is the amount of data to download
     */
    DownloadRunnable(DownloadService download, String url, int startOffset, int length) {
        //assign for download
        downloadService = download;

        //input
        this.url = url;
        this.startOffset = startOffset;
        this.length = length;
    }

    @Override
    public void run() {
        //download the data
        downloadService.downloadVoice(url, startOffset, length);
    }
}
