package com.telvoria.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.telvoria.R;
import com.telvoria.archivelib.IArchive;
import com.telvoria.file.OpenFileActivity;
import com.telvoria.thread.IExtractFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

/**
 * Issue 8: compress, extract here (with a password), browse an archive and extract chosen entries,
 * the way a user does it in FileManagerActivity and ArchiveBrowserActivity, on archives the tests
 * write (TestArchives); results are checked on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = tmp.newFolder("files");
	}

	@Test
	public void compressChosenFilesAndFolderToZip() throws Exception {
		write(new File(dir, "a.txt"), "alpha");
		write(new File(dir, "b.txt"), "beta");
		write(new File(dir, "docs/c.txt"), "gamma");
		FileManagerActivity fm = openFileManager("a.txt", "b.txt", "docs");

		fm.findViewById(R.id.editButton).performClick();
		clickRow(fm, "a.txt");
		clickRow(fm, "docs");
		View archiveBtn = fm.findViewById(R.id.archiveBtn);
		assertEquals(View.VISIBLE, archiveBtn.getVisibility());
		Toast before = ShadowToast.getLatestToast();
		archiveBtn.performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != before);

		File zip = new File(dir, "a.zip");
		assertEquals("a.zip", ShadowToast.getTextOfLatestToast());
		List<String> names = new ArrayList<String>();
		try (ZipFile zf = new ZipFile(zip)) {
			for (Enumeration<? extends java.util.zip.ZipEntry> e = zf.entries(); e.hasMoreElements();) {
				java.util.zip.ZipEntry entry = e.nextElement();
				if (!entry.isDirectory())
					names.add(entry.getName());
			}
			assertEquals("gamma", new String(zf.getInputStream(zf.getEntry("docs/c.txt")).readAllBytes(),
					StandardCharsets.UTF_8));
		}
		Collections.sort(names);
		assertEquals("[a.txt, docs/c.txt]", names.toString());
		waitUntil(() -> positionOf(list(fm), "a.zip") >= 0);
	}

	@Test
	public void extractZipHere() throws Exception {
		TestArchives.zip(new File(dir, "pack.zip"), TestArchives.entries("one.txt", "1", "sub/two.txt", "2"));
		FileManagerActivity fm = openFileManager("pack.zip");

		extractHere(fm, "pack.zip");

		assertEquals("Success", ShadowToast.getTextOfLatestToast());
		assertEquals("1", read(new File(dir, "pack/one.txt")));
		assertEquals("2", read(new File(dir, "pack/sub/two.txt")));
	}

	@Test
	public void extractRarHere() throws Exception {
		TestArchives.rar(new File(dir, "stored.rar"), TestArchives.entries("r.txt", "rar text"));
		FileManagerActivity fm = openFileManager("stored.rar");

		extractHere(fm, "stored.rar");

		assertEquals("Success", ShadowToast.getTextOfLatestToast());
		assertEquals("rar text", read(new File(dir, "r.txt")));
	}

	@Test
	public void extractPasswordZipWrongThenRightPassword() throws Exception {
		TestArchives.encryptedZip(new File(dir, "secret.zip"), TestArchives.entries("s.txt", "hidden"), "right");
		FileManagerActivity fm = openFileManager("secret.zip");

		Toast before = ShadowToast.getLatestToast();
		chooseUnzipOption(fm, "secret.zip", 0);
		typePassword("wrong");
		waitUntil(() -> ShadowToast.getLatestToast() != before);
		assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(dir, "s.txt").exists());

		Toast second = ShadowToast.getLatestToast();
		chooseUnzipOption(fm, "secret.zip", 0);
		typePassword("right");
		waitUntil(() -> ShadowToast.getLatestToast() != second);
		assertEquals("Success", ShadowToast.getTextOfLatestToast());
		assertEquals("hidden", read(new File(dir, "s.txt")));
	}

	@Test
	public void cancelPasswordExtractsNothing() throws Exception {
		TestArchives.encryptedZip(new File(dir, "secret.zip"), TestArchives.entries("s.txt", "hidden"), "right");
		FileManagerActivity fm = openFileManager("secret.zip");

		Toast before = ShadowToast.getLatestToast();
		chooseUnzipOption(fm, "secret.zip", 0);
		AlertDialog dialog = waitForPasswordDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != before);

		assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
		assertEquals("[secret.zip]", listNames(dir));
	}

	@Test
	public void viewZipAndExtractChosenEntries() throws Exception {
		TestArchives.zip(new File(dir, "pack.zip"),
				TestArchives.entries("top.txt", "T", "sub/x.txt", "X", "sub/y.txt", "Y"));
		FileManagerActivity fm = openFileManager("pack.zip");
		chooseUnzipOption(fm, "pack.zip", 1);
		Intent started = shadowOf(fm).getNextStartedActivityForResult().intent;
		ArchiveBrowserActivity browser = openBrowser(started, "top.txt", "sub");

		clickRow(browser, "sub");
		waitUntil(() -> positionOf(list(browser), "x.txt") >= 0);
		browser.findViewById(R.id.editButton).performClick();
		clickRow(browser, "x.txt");
		clickRow(browser, "y.txt");
		Toast before = ShadowToast.getLatestToast();
		assertTrue(shadowOf(browser).clickMenuItem(R.id.extract_selected));
		waitUntil(() -> ShadowToast.getLatestToast() != before);

		assertEquals("Success", ShadowToast.getTextOfLatestToast());
		assertEquals("X", read(new File(dir, "pack/x.txt")));
		assertEquals("Y", read(new File(dir, "pack/y.txt")));
		assertFalse(new File(dir, "top.txt").exists());

		browser.onBackPressed();
		assertEquals(2, list(browser).getAdapter().getCount());
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		assertTrue(shadowOf(browser).getResultIntent().getBooleanExtra("PARAMETER_IS_REFRESH", false));
		shadowOf(fm).receiveResult(started, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
		waitUntil(() -> positionOf(list(fm), "pack") >= 0);
	}

	@Test
	public void viewTarGzAndExtractChosenEntry() throws Exception {
		File tgz = TestArchives.tarGz(new File(dir, "bundle.tar.gz"),
				TestArchives.entries("readme.txt", "read me", "data/d.txt", "ddd"));
		ArchiveBrowserActivity browser = openBrowser(browserIntent(tgz), "readme.txt", "data");

		browser.findViewById(R.id.editButton).performClick();
		clickRow(browser, "readme.txt");
		assertTrue(shadowOf(browser).getOptionsMenu().findItem(R.id.extract_selected).isVisible());
		Toast before = ShadowToast.getLatestToast();
		assertTrue(shadowOf(browser).clickMenuItem(R.id.extract_selected));
		waitUntil(() -> ShadowToast.getLatestToast() != before);

		assertEquals("Success", ShadowToast.getTextOfLatestToast());
		assertEquals("read me", read(new File(dir, "readme.txt")));
	}

	@Test
	public void tappedFileInPasswordZipOpensFromTempExtract() throws Exception {
		File zip = TestArchives.encryptedZip(new File(dir, "secret.zip"), TestArchives.entries("note.txt", "hello"),
				"right");
		ArchiveBrowserActivity browser = openBrowser(browserIntent(zip), "note.txt");

		clickRow(browser, "note.txt");
		typePassword("right");
		waitUntil(() -> shadowOf(browser).peekNextStartedActivity() != null);

		Intent open = shadowOf(browser).getNextStartedActivity();
		assertEquals(OpenFileActivity.class.getName(), open.getComponent().getClassName());
		File temp = new File(open.getStringExtra("PARAMETER_FILEPATH_STRING"));
		assertEquals("hello", read(temp));
		assertFalse(temp.getParentFile().equals(dir));
		assertEquals("[secret.zip]", listNames(dir));
	}

	@Test
	public void badArchiveShowsErrorAndClosesBrowser() throws Exception {
		File bad = new File(dir, "bad.zip");
		write(bad, "this is not a zip file");
		Toast before = ShadowToast.getLatestToast();
		ArchiveBrowserActivity browser = Robolectric.buildActivity(ArchiveBrowserActivity.class, browserIntent(bad))
				.setup().get();
		waitUntil(() -> ShadowToast.getLatestToast() != before);

		assertEquals("The archive is damaged or not supported.", ShadowToast.getTextOfLatestToast());
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		assertFalse(shadowOf(browser).getResultIntent().getBooleanExtra("PARAMETER_IS_REFRESH", false));
	}

	/**
	 * The formats the screens offer only with all extensions enabled go through
	 * ArchiveFactory.createArchive and the same extract task: tar, tar.bz2, 7z, single .gz and .bz2.
	 */
	@Test
	public void otherFormatsExtractThroughTheSameTask() throws Exception {
		FileManagerActivity fm = openFileManager();
		File tree = tmp.newFolder("tree");
		write(new File(tree, "t.txt"), "tree text");
		TestArchives.tar(new File(dir, "plain.tar"), TestArchives.entries("p.txt", "tar text"));
		run(tree, "tar", "cjf", new File(dir, "bz.tar.bz2").getPath(), "t.txt");
		run(tree, "7z", "a", "-bd", new File(dir, "seven.7z").getPath(), "t.txt");
		write(new File(tree, "single.txt"), "single text");
		run(tree, "bzip2", "-k", "single.txt");
		run(tree, "gzip", "-k", "single.txt");
		String[][] cases = { { "plain.tar", "p.txt", "tar text" }, { "bz.tar.bz2", "t.txt", "tree text" },
				{ "seven.7z", "t.txt", "tree text" }, { "single.txt.bz2", "single.txt", "single text" },
				{ "single.txt.gz", "single.txt", "single text" } };
		for (String[] c : cases) {
			File archive = new File(dir, c[0]);
			if (!archive.exists())
				Files.move(new File(tree, c[0]).toPath(), archive.toPath());
			String[] result = new String[1];
			new com.telvoria.thread.ExtractFileActionTask(fm, archive.getPath(), null, new IExtractFile() {
				public void onExtractFileFinished(IArchive a, String msg, String desPath) {
					result[0] = desPath;
				}

				public void onExtractFileItemsFinished(IArchive a, String msg, String desPath, boolean isTemp) {
				}

				public void setExtractPwd(String pwd) {
				}

				public String getExtractPwd() {
					return "";
				}
			}).execute();
			waitUntil(() -> result[0] != null);
			assertEquals(c[0], c[2], read(new File(dir, c[1])));
			new File(dir, c[1]).delete();
		}
	}

	private static void run(File folder, String... command) throws Exception {
		assertEquals(0, new ProcessBuilder(command).directory(folder).inheritIO().start().waitFor());
	}

	// --- helpers: the steps a user takes ---

	private FileManagerActivity openFileManager(String... expected) {
		Intent intent = new Intent().putExtra("PARAMETER_FILEPATH_STRING", dir.getPath());
		FileManagerActivity fm = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
		waitForRows(fm, expected);
		return fm;
	}

	private ArchiveBrowserActivity openBrowser(Intent intent, String... expected) {
		ArchiveBrowserActivity browser = Robolectric.buildActivity(ArchiveBrowserActivity.class, intent).setup()
				.get();
		waitForRows(browser, expected);
		return browser;
	}

	/** The intent FileManagerBase.viewArchiveFile starts the browser with. */
	private static Intent browserIntent(File archive) {
		return new Intent(Intent.ACTION_GET_CONTENT).putExtra("PARAMETER_FILEPATH_STRING", archive.getPath());
	}

	private void extractHere(FileManagerActivity fm, String name) {
		Toast before = ShadowToast.getLatestToast();
		chooseUnzipOption(fm, name, 0);
		waitUntil(() -> ShadowToast.getLatestToast() != before);
	}

	/** Taps the archive, then picks "Extract here" (0) or "View" (1) in the dialog. */
	private void chooseUnzipOption(FileManagerActivity fm, String name, int which) {
		clickRow(fm, name);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(which == 0 ? "Extract here" : "View", shadowOf(dialog).getItems()[which].toString());
		shadowOf(dialog).clickOnItem(which);
		idle();
	}

	private void typePassword(String password) {
		AlertDialog dialog = waitForPasswordDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private AlertDialog waitForPasswordDialog() {
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing()
					&& shadowOf(d).getView() instanceof EditText;
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void clickRow(Activity activity, String name) {
		ListView list = list(activity);
		int pos = positionOf(list, name);
		assertTrue(name + " is not listed", pos >= 0);
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
		idle();
	}

	private void waitForRows(Activity activity, String... names) {
		waitUntil(() -> {
			for (String name : names)
				if (positionOf(list(activity), name) < 0)
					return false;
			return true;
		});
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listView1);
	}

	private static int positionOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			String itemName = item instanceof FileListItem ? ((FileListItem) item).getFile().getName()
					: ((com.telvoria.archivelib.ZipEntry) item).getName();
			if (name.equals(itemName))
				return i;
		}
		return -1;
	}

	private static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String listNames(File folder) {
		List<String> names = new ArrayList<String>();
		for (String name : folder.list())
			names.add(name);
		Collections.sort(names);
		return names.toString();
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
