package com.pelrolia.chitatelapp.services;

/**
 * Carries one download request to its own thread. run forwards the three values to downloadVoice
 * on that thread.
 */
class DownloadRunnable implements Runnable {
    //parameters
    private final String fileName;
    /**
     * langId and voiceId mark which voice the file at fileName holds.
     */
    private final int langId;
    private final int voiceId;

    //context
    final DownloadService downloadService;

    /**
     * Download service runnable for the download thread.
     * @param download is the download service linked context
     * @param fileName is the voice file to download
     * @param langId is the voice's language id
     * @param voiceId is the voice id
     */
    DownloadRunnable(DownloadService download, String fileName, int langId, int voiceId) {
        //assign for download
        downloadService = download;

        //input
        this.fileName = fileName;
        this.langId = langId;
        this.voiceId = voiceId;
    }

    @Override
    public void run() {
        //download the data
        downloadService.downloadVoice(fileName, langId, voiceId);
    }
}
