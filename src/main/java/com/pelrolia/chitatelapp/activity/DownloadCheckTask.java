package com.pelrolia.chitatelapp.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelrolia.chitatelapp.database.table.BookDataTable;
import com.pelrolia.chitatelapp.database.table.ProcBook;
import com.pelrolia.chitatelapp.database.table.ProcBookTable;

import java.util.TimerTask;

class DownloadCheckTask extends TimerTask {

	final MainActivity activity;

	DownloadCheckTask(MainActivity activity) {
		this.activity = activity;

	}

	@Override
	public void run() {
		activity.downloadManager = (DownloadManager) activity
				.getSystemService(Context.DOWNLOAD_SERVICE);
		ProcBook[] books = ProcBookTable.getProcBooks(activity
				.getApplicationContext());
		for (int i = 0; i < books.length; i++) {
			try{
			if (books[i] != null) {
				// The finished file's own uri: the book loader reads file paths only.
				Cursor download = activity.downloadManager.query(new DownloadManager.Query()
						.setFilterById(books[i].bookId));
				Uri fileUri = null;
				if (download.moveToFirst() && download.getInt(download.getColumnIndex(
						DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)
					fileUri = Uri.parse(download.getString(download.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
				download.close();
				if (fileUri != null) {
					BookDataTable.insertBookFromUri(
							activity.getApplicationContext(), fileUri);
					ProcBookTable.deleteProcBooks(
							activity.getApplicationContext(),
							books[i].bookId);
				}
			}
			}catch(Exception e){
				
				e.printStackTrace();
				
			}
		}
	}
}
