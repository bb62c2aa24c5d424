/*
 * Tests loading of sample books through BookLoader on Robolectric's Android runtime. Each test
 * writes a file of one format (fb2, epub, txt, rtf, zip, or a broken file) into the per-test
 * temporary folder and loads it with load(). It then checks the Book subtype, title and authors,
 * the chapter ids and levels, the chapter texts and the cumulative progress array. fb2() and
 * write() are public static, and the other helpers are private.
 */
package com.zalratec.book;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BookLoaderTest {
	/**
	 * Base64 image data placed in the fb2 binary element that the coverpage points to; the fb2
	 * test expects a 4 by 6 cover from it.
	 */
	public static final String RED_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAGCAIAAABrW6giAAAAEElEQVQI12P8z4AATAwUcgBO1QELw0ZXjQAAAABJRU5ErkJggg==";

	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards, so equal file names
	 * in different tests do not clash.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Robolectric's application context, handed to every BookLoader.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** An fb2 with two authors, a cover, a part holding two chapters (the second one long) and an untitled section. */
	public static String fb2(String title) {
		// Each repeat is 10 chars, so 1600 repeats give 16000 chars, enough for the loader to
		// split chapter 2 into two parts at the 10000-char mark.
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 1600; i++) {
			longText.append("Кот спал. ");
		}
		// Builds a part section with its own text and two nested chapters, then an untitled
		// top-level section; the coverpage refers to the binary by id "#cover.png".
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\" xmlns:l=\"http://www.w3.org/1999/xlink\">"
				+ "<description><title-info><author><first-name>Иван</first-name><last-name>Петров</last-name></author>"
				+ "<author><first-name>Анна</first-name><last-name>Смирнова</last-name></author><book-title>" + title + "</book-title>"
				+ "<coverpage><image l:href=\"#cover.png\"/></coverpage></title-info></description>"
				+ "<body><section><title><p>Часть первая</p></title><p>Вступление.</p>"
				+ "<section><title><p>Глава 1</p></title><p>Жил да был кот.</p></section>"
				+ "<section><title><p>Глава 2</p></title><p>" + longText + "</p></section></section>"
				+ "<section><p>Без названия.</p></section></body>"
				+ "<binary id=\"cover.png\" content-type=\"image/png\">" + RED_PNG + "</binary></FictionBook>";
	}

	/**
	 * Returns the same file so that a call can be nested in load(write(...)).
	 */
	public static File write(File file, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/**
	 * names and contents are paired by index and written in array order; the zip test relies on
	 * that order to put the "../" entry first.
	 */
	private static void zip(File file, String[] names, String[] contents) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < names.length; i++) {
			zip.putNextEntry(new ZipEntry(names[i]));
			zip.write(contents[i].getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();
	}

	/**
	 * With cache true the tests expect a full parse with chapters; with false they expect only
	 * title, authors and cover, and null chapters.
	 */
	private Book load(File file, boolean cache) {
		return new BookLoader(ctx, Uri.fromFile(file), cache).getParser();
	}

	@Test
	public void fb2ParsesMetadataTreeLevelsAndProgress() throws Exception {
		File file = write(tmp.newFile("tale.fb2"), fb2("Лесная сказка").getBytes("UTF-8"));
		Book book = load(file, true);
		assertTrue(book instanceof Fb2Book);
		assertEquals("Лесная сказка", book.getTitle());
		assertEquals("Иван Петров, Анна Смирнова", book.getAuthors());
		assertEquals(4, book.getCover().getWidth());
		assertEquals(6, book.getCover().getHeight());

		Chapter[] chapters = book.getChapters();
		// Ids follow the index path from "root"; the split chapter keeps its id "root_0_1" with
		// empty text, and its parts add "_se_cha__0" and "_se_cha__1" one level deeper.
		String[] ids = {"root_0", "root_0_0", "root_0_1", "root_0_1_se_cha__0", "root_0_1_se_cha__1", "root_1"};
		int[] levels = {0, 1, 1, 2, 2, 0};
		assertEquals(ids.length, chapters.length);
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], chapters[i].id);
			assertEquals(levels[i], chapters[i].level);
		}
		// contains rather than equals, so the test does not fix how the nested title paragraph is
		// rendered.
		assertTrue(chapters[1].title.contains("Глава 1"));
		// untitled sections and split parts take the book title
		assertEquals("Лесная сказка", chapters[3].title);
		assertEquals("Лесная сказка", chapters[5].title);
		assertTrue(book.getChapterText("root_0").contains("Вступление."));
		assertTrue(book.getChapterText("root_0_0").contains("Жил да был кот."));
		assertTrue(book.getChapterText("root_1").contains("Без названия."));

		// the long chapter is split after the first ". " past 10000 chars
		String part0 = book.getChapterText("root_0_1_se_cha__0");
		String part1 = book.getChapterText("root_0_1_se_cha__1");
		assertEquals("", book.getChapterText("root_0_1"));
		// The sentences end every 10 chars, so the first ". " after 10000 ends part 0 at about
		// 10010 chars.
		assertTrue(part0.length() > 10000 && part0.length() < 10020);
		assertTrue(part0.endsWith(". "));
		// The rest of the 16000 chars, about 6000, fills part 1.
		assertTrue(part1.length() > 5000 && part1.length() <= 10000);

		// Progress holds one value per chapter and is expected to rise to 1.0, like a cumulative
		// share of the text.
		float[] progress = book.getProgress();
		assertEquals(chapters.length, progress.length);
		for (int i = 1; i < progress.length; i++) {
			assertTrue(progress[i] >= progress[i - 1]);
		}
		assertEquals(1.0f, progress[progress.length - 1], 1e-6f);

		// metadata only: no chapters
		Book header = load(file, false);
		assertEquals("Лесная сказка", header.getTitle());
		assertEquals("Иван Петров, Анна Смирнова", header.getAuthors());
		assertNotNull(header.getCover());
		assertNull(header.getChapters());
	}

	@Test
	public void epubReadsTocSections() throws Exception {
		File file = tmp.newFile("sea.epub");
		String xhtml = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head><body><p>%s</p></body></html>";
		// A minimal EPUB 2: container.xml points to the OPF, the spine orders c1 and c2, and the
		// NCX navMap gives the two titled entries.
		zip(file, new String[]{"mimetype", "META-INF/container.xml", "OEBPS/content.opf", "OEBPS/toc.ncx", "OEBPS/c1.xhtml", "OEBPS/c2.xhtml"},
				new String[]{"application/epub+zip",
						"<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
								+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>",
						"<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
								+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\"><dc:title>Морская повесть</dc:title>"
								+ "<dc:creator opf:role=\"aut\">Пётр Иванов</dc:creator><dc:identifier id=\"id\">x1</dc:identifier><dc:language>ru</dc:language></metadata>"
								+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
								+ "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
								+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>",
						"<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/>"
								+ "<docTitle><text>Морская повесть</text></docTitle><navMap>"
								+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Начало</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
								+ "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Конец</text></navLabel><content src=\"c2.xhtml\"/></navPoint></navMap></ncx>",
						String.format(xhtml, "Море шумело."), String.format(xhtml, "Шторм утих.")});
		Book book = load(file, true);
		assertTrue(book instanceof EpubBook);
		assertEquals("Морская повесть", book.getTitle());
		assertTrue(book.getAuthors().contains("Иванов"));
		Chapter[] chapters = book.getChapters();
		assertEquals(2, chapters.length);
		// EPUB chapters get flat ids counted from "1" and level 0, unlike the fb2 path ids.
		assertEquals("1", chapters[0].id);
		assertEquals(0, chapters[1].level);
		assertTrue(book.getChapterText("1").contains("Море шумело."));
		assertTrue(book.getChapterText("2").contains("Шторм утих."));
		assertEquals(1.0f, book.getProgress()[1], 1e-6f);
	}

	@Test
	public void txtDetectsCp1251AndSplitsIn50000CharSections() throws Exception {
		// These bytes are encoded as windows-1251; the test expects the loader to detect that
		// encoding and to give a txt book the fixed title "Отличная книга" and section titles
		// "Раздел N".
		File file = write(tmp.newFile("letter.txt"), "Привет, я письмо из деревни.".getBytes("windows-1251"));
		Book book = load(file, true);
		assertTrue(book instanceof FileBook);
		assertEquals("Отличная книга", book.getTitle());
		assertEquals("Раздел 1", book.getChapters()[0].title);
		assertTrue(book.getChapterText("1").contains("Привет, я письмо из деревни."));

		// UTF-8 comes first in the candidate list; 120000 chars give 3 sections, "--" shortened by formatting
		StringBuilder text = new StringBuilder();
		// Each repeat is 16 chars, so 7500 repeats give 120000. Formatting turns " --" into a
		// no-break space and an em dash, one char shorter, which leaves 112500. Either length
		// splits into three 50000-char sections, and the first one holds about 0.42 to 0.44 of the
		// text.
		for (int i = 0; i < 7500; i++) {
			text.append("Я шёл -- и пел, ");
		}
		book = load(write(tmp.newFile("long.txt"), text.toString().getBytes("UTF-8")), true);
		assertEquals(3, book.getChapters().length);
		assertEquals("3", book.getChapters()[2].id);
		assertTrue(book.getChapterText("1").startsWith("Я шёл\u00a0— и пел, "));
		float[] progress = book.getProgress();
		assertTrue(progress[0] > 0.3f && progress[0] < progress[1]);
		assertEquals(1.0f, progress[2], 1e-6f);
	}

	@Test
	public void txtFormattingKeepsHyphenatedWordsNumbersAndEllipses() throws Exception {
		// The expected text shows "из за" joined into "из-за", "3.14", "2,5" and "..." left as
		// they are, and a trailing space added.
		File file = write(tmp.newFile("night.txt"), "Кто-то шёл из за угла в 3.14 ночи, пройдя 2,5 версты... Конец.".getBytes("UTF-8"));
		assertEquals("Кто-то шёл из-за угла в 3.14 ночи, пройдя 2,5 версты... Конец. ", load(file, true).getChapterText("1"));
	}

	@Test
	public void loadingLeavesNoHandleOnTheBookFile() throws Exception {
		File txt = write(tmp.newFile("open.txt"), "Текст.".getBytes("UTF-8"));
		File fb2 = write(tmp.newFile("open.fb2"), fb2("Сказка").getBytes("UTF-8"));
		load(txt, true);
		load(fb2, true);
		// On Linux each entry here stands for a descriptor the JVM holds open, and
		// getCanonicalPath resolves it to the file it points at.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			String target = fd.getCanonicalPath();
			assertFalse(target, target.equals(txt.getCanonicalPath()) || target.equals(fb2.getCanonicalPath()));
		}
	}

	@Test
	public void rtfConvertsToText() throws Exception {
		// The \' hex escapes are read through the code page named by \ansicpg1251; the font table
		// name must not reach the text.
		String rtf = "{\\rtf1\\ansi\\ansicpg1251\\deff0{\\fonttbl{\\f0 Times;}}\\f0 \\'cf\\'f0\\'e8\\'e2\\'e5\\'f2, \\'ec\\'e8\\'f0.\\par Hello world.\\par}";
		Book book = load(write(tmp.newFile("note.rtf"), rtf.getBytes("US-ASCII")), true);
		assertTrue(book instanceof RtfBook);
		String text = book.getChapterText("1");
		assertTrue(text, text.contains("Привет, мир."));
		assertTrue(text, text.contains("Hello world."));
		assertFalse(text.contains("Times"));
		// An rtf book is a single chapter, so its only progress value is 1.0.
		assertEquals(1.0f, book.getProgress()[0], 1e-6f);
	}

	@Test
	public void zipLoadsFirstEntryInsideItsFolder() throws Exception {
		File dir = tmp.newFolder("books");
		File file = new File(dir, "tale.zip");
		// The first entry points outside the folder; the test expects it to be skipped, with
		// nothing written beside the archive, and the second entry to be extracted into
		// "tale.zip.1/".
		zip(file, new String[]{"../escape.fb2", "tale.fb2"}, new String[]{fb2("Злой архив"), fb2("Архивная сказка")});
		Book book = load(file, true);
		assertEquals("Архивная сказка", book.getTitle());
		assertEquals(6, book.getChapters().length);
		assertFalse(new File(dir, "escape.fb2").exists());
		assertTrue(new File(dir, "tale.zip.1/tale.fb2").exists());
	}

	@Test
	public void unknownOrBrokenFilesFail() throws Exception {
		final File doc = write(tmp.newFile("story.doc"), "text".getBytes("UTF-8"));
		final File bad = write(tmp.newFile("bad.fb2"), "<html>not a book</html>".getBytes("UTF-8"));
		for (final File f : new File[]{doc, bad}) {
			try {
				load(f, true);
				// fail() throws AssertionError, which is not an Exception, so the catch below does
				// not swallow it when a load succeeds.
				fail(f.getName());
			} catch (Exception expected) {
			}
		}
	}
}
