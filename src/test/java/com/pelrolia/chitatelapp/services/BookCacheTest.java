package com.pelrolia.chitatelapp.services;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;

import com.pelrolia.chitatelapp.database.BookStorageTest;
import com.pelrolia.chitatelapp.database.table.BookDataTable;
import com.pelrolia.chitatelapp.database.table.CacheTable;
import com.zalratec.book.Book;
import com.zalratec.book.BookLoader;
import com.zalratec.book.BookLoaderTest;
import com.zalratec.book.Chapter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookCacheTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedChaptersReopenFromTheCacheUnderTheRowId() throws Exception {
		BookStorageTest.resetDatabases();
		Context ctx = RuntimeEnvironment.getApplication();
		File other = BookLoaderTest.write(tmp.newFile("other.fb2"), BookLoaderTest.fb2("Другая").getBytes("UTF-8"));
		File file = BookLoaderTest.write(tmp.newFile("tale.fb2"), BookLoaderTest.fb2("Лесная сказка").getBytes("UTF-8"));
		long otherId = BookDataTable.insertBookFromUri(ctx, Uri.fromFile(other));
		long rowId = BookDataTable.insertBookFromUri(ctx, Uri.fromFile(file));

		BookProcessorService service = Robolectric.buildService(BookProcessorService.class).get();
		BookProcessorService.currentBook = BookDataTable.getBook(ctx, rowId);
		Book parsed = new BookLoader(ctx, Uri.fromFile(file), true).getParser();
		BookProcessorService.bookContent = parsed;
		new BookSaveThread(service).run();
		assertNull(CacheTable.getCacheRecords(ctx, otherId));

		BookProcessorService.bookContent = null;
		new LoadBookTask(service).doInBackground();
		Book cached = BookProcessorService.bookContent;
		assertTrue(cached instanceof BookModel);
		assertEquals("Лесная сказка", cached.getTitle());
		assertEquals("Иван Петров, Анна Смирнова", cached.getAuthors());
		Chapter[] a = parsed.getChapters();
		Chapter[] b = cached.getChapters();
		assertEquals(6, b.length);
		for (int i = 0; i < a.length; i++) {
			assertEquals(a[i].id, b[i].id);
			assertEquals(a[i].title, b[i].title);
			assertEquals(a[i].level, b[i].level);
			assertEquals(parsed.getChapterText(a[i].id), cached.getChapterText(b[i].id));
		}
		assertArrayEquals(parsed.getProgress(), cached.getProgress(), 1e-6f);
	}
}
