/*
 * Checks CoverImageLoader and the shared logging and typeface helpers against a fresh database per
 * test. The cover test inserts an fb2 built with BookLoaderTest's helpers and asks for covers at
 * fixed sizes, decoded or placeholder. The other test writes through a named logger and reads
 * ShadowLog, then checks the fonts that inflation and TextFontHelper apply.
 */
package com.pelrolia.chitatelapp.database;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import app.typeface.InflaterContextWrapper;
import app.typeface.TextFontHelper;
import app.typeface.TypefaceCache;
import app.typeface.TypefaceSpan;

import com.pelrolia.chitatelapp.database.helper.ChitatelDatabaseHelper;
import com.pelrolia.chitatelapp.database.table.BookDataTable;
import com.pelrolia.chitatelapp.helpers.CoverImageLoader;
import com.zalratec.book.BookLoaderTest;

import java.util.List;

import logging.Logger;
import logging.android.LoggerManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BookStorageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** The helper is a process-wide singleton; each test has a new application and data folder. */
	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(ChitatelDatabaseHelper.class, "instance", null);
	}

	@Test
	public void coversDecodeFromTheRowOrUsePlaceholders() throws Exception {
		long fb2 = BookDataTable.insertBookFromUri(ctx, Uri.fromFile(BookLoaderTest.write(tmp.newFile("a.fb2"),
				BookLoaderTest.fb2("Лесная сказка").getBytes("UTF-8"))));
		// With no key the cover is decoded for the book and scaled to exactly 30×40; its centre
		// pixel (15, 20) is red.
		Bitmap cover = CoverImageLoader.getCoverBitmap(ctx, fb2, null, 30, 40);
		assertEquals(30, cover.getWidth());
		assertEquals(40, cover.getHeight());
		assertEquals(Color.RED, cover.getPixel(15, 20));

		// Keys "0" and "5" pick placeholders, whose centre pixels differ.
		Bitmap zero = CoverImageLoader.getCoverBitmap(ctx, fb2, "0", 90, 120);
		Bitmap five = CoverImageLoader.getCoverBitmap(ctx, fb2, "5", 90, 120);
		assertEquals(120, five.getHeight());
		assertNotEquals(zero.getPixel(45, 60), five.getPixel(45, 60));
	}

	@Test
	public void libraryLogsAndAppliesTheAppFont() {
		Logger log = LoggerManager.getInstance().getLoggerFactory().getLogger("ChitatelTest");
		// The factory returns the same Logger for the same name.
		assertSame(log, LoggerManager.getInstance().getLoggerFactory().getLogger("ChitatelTest"));
		RuntimeException failure = new RuntimeException("x");
		log.info("открыта");
		log.error("сбой", failure);
		// ShadowLog keeps entries per tag in order: the info first, then the error carrying the
		// same exception object.
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("ChitatelTest");
		assertEquals(Log.INFO, items.get(0).type);
		assertEquals("открыта", items.get(0).msg);
		assertEquals(Log.ERROR, items.get(1).type);
		assertSame(failure, items.get(1).throwable);

		// inflated text views get the font ChitatelApplication configures
		TextView item = (TextView) LayoutInflater.from(new InflaterContextWrapper(ctx)).inflate(android.R.layout.simple_list_item_1, null);
		// Inflating through InflaterContextWrapper sets the typeface the cache returns for
		// fonts/roboto_regular.otf.
		assertNotNull(item.getTypeface());
		assertSame(TypefaceCache.loadTypeface(ctx.getAssets(), "fonts/roboto_regular.otf"), item.getTypeface());

		TextView title = new TextView(ctx);
		// With true, text set afterwards carries a TypefaceSpan; the five letters of Глава hold
		// exactly one.
		assertTrue(TextFontHelper.applyToView(title, Typeface.MONOSPACE, true));
		title.setText("Глава");
		TypefaceSpan[] spans = ((Spanned) title.getText()).getSpans(0, 5, TypefaceSpan.class);
		assertEquals(1, spans.length);
		TextPaint paint = new TextPaint();
		// The span puts its typeface on the paint when measuring.
		spans[0].updateMeasureState(paint);
		assertSame(Typeface.MONOSPACE, paint.getTypeface());
	}
}
