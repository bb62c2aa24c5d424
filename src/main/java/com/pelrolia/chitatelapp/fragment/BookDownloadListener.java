package com.pelrolia.chitatelapp.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.pelrolia.chitatelapp.database.table.ProcBookTable;

/**
 * Hands a file link of the page to the DownloadManager and records the download, so that the
 * shelf imports the book once it is finished.
 */
class BookDownloadListener implements DownloadListener {
	final WebBrowserFragment owner;

	BookDownloadListener(WebBrowserFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// No mime type: the file keeps the extension of its name, by which the book is opened.
		request.setDestinationInExternalFilesDir(owner.getActivity(), Environment.DIRECTORY_DOWNLOADS,
				URLUtil.guessFileName(url, contentDisposition, null));
		long downloadId = ((DownloadManager) owner.getActivity().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		ProcBookTable.insertProcBook(owner.getActivity().getApplicationContext(), downloadId, url);
	}
}
