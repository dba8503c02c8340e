/*
 * Drives archive work through the real screens under Robolectric: each test writes an archive into
 * the temporary root, taps rows and picks dialog items as a user would, then waits for a new toast
 * or a listed name before checking the files on disk. Most waits compare the latest toast with the
 * one captured before the action, because the work ends some time after the click. The browser
 * tests also check the result the browser sends back to the file manager when it closes.
 */
package com.telvoria.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telvoria.R;
import com.telvoria.archive.ZipFilesCallBack;
import com.telvoria.archive.ZipFilesTask;
import com.telvoria.file.OpenFileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.zip.ZipFile;

/**
 * Issue 8: compress, extract here (with a password), browse an archive and extract chosen entries,
 * the way a user does it in FileManagerActivity and ArchiveBrowserActivity, on archives the tests
 * write (TestArchives); results are checked on disk.
 */
public class ArchiveJobsTest extends FileManagerTestBase {

	@Test
	public void compressChosenFilesAndFolderToZip() throws Exception {
		file("a.txt", "alpha");
		file("b.txt", "beta");
		file("docs/c.txt", "gamma");
		FileManagerActivity fm = open(FileManagerActivity.class, "a.txt", "b.txt", "docs");

		// Only a.txt and docs are chosen, so b.txt must not end up in the archive, which is named
		// a.zip after a.txt.
		select(fm, "a.txt", "docs");
		View archiveBtn = fm.findViewById(R.id.archiveBtn);
		assertEquals(View.VISIBLE, archiveBtn.getVisibility());
		Toast before = ShadowToast.getLatestToast();
		archiveBtn.performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != before);

		File zip = new File(root, "a.zip");
		assertEquals("a.zip", toast());
		List<String> names = new ArrayList<String>();
		try (ZipFile zf = new ZipFile(zip)) {
			// Directory entries are skipped so the list holds only files, with the folder's file
			// kept under its relative path docs/c.txt.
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
		waitUntil(() -> shown(fm).contains("a.zip"));
	}

	@Test
	public void zipTaskReportsAFailedZipAsFailed() throws Exception {
		File a = file("a.txt", "alpha");
		List<Boolean> results = new ArrayList<Boolean>();
		ZipFilesCallBack done = (zip, ok, msg) -> results.add(ok);
		// The callback collects each task's ok flag: the first task targets a folder that does not
		// exist and must report false, the second writes into root and must report true, so the
		// list is [false, true].
		new ZipFilesTask(null, new File(root, "missing"), "a.zip", done, false).execute(a);
		new ZipFilesTask(null, root, "a.zip", done, false).execute(a);
		waitUntil(() -> results.size() == 2);
		assertEquals("[false, true]", results.toString());
	}

	@Test
	public void extractZipHere() throws Exception {
		TestArchives.zip(new File(root, "pack.zip"), TestArchives.entries("one.txt", "1", "sub/two.txt", "2"));
		FileManagerActivity fm = open(FileManagerActivity.class, "pack.zip");

		extractHere(fm, "pack.zip");

		assertEquals("Success", toast());
		// A zip is extracted into a new folder named after the archive, pack, keeping each entry's
		// sub path.
		assertEquals("1", read(new File(root, "pack/one.txt")));
		assertEquals("2", read(new File(root, "pack/sub/two.txt")));
	}

	@Test
	public void extractRarHere() throws Exception {
		TestArchives.rar(new File(root, "stored.rar"), TestArchives.entries("r.txt", "rar text"));
		FileManagerActivity fm = open(FileManagerActivity.class, "stored.rar");

		extractHere(fm, "stored.rar");

		assertEquals("Success", toast());
		// Unlike the zip case, the rar's entry lands directly in root, with no folder named after
		// the archive.
		assertEquals("rar text", read(new File(root, "r.txt")));
	}

	@Test
	public void extractPasswordZipWrongThenRightPassword() throws Exception {
		TestArchives.encryptedZip(new File(root, "secret.zip"), TestArchives.entries("s.txt", "hidden"), "right");
		FileManagerActivity fm = open(FileManagerActivity.class, "secret.zip");

		Toast before = ShadowToast.getLatestToast();
		// Option 0 is Extract here; for an encrypted zip a password is asked before anything is
		// written.
		chooseUnzipOption(fm, "secret.zip", 0);
		typePassword("wrong");
		waitUntil(() -> ShadowToast.getLatestToast() != before);
		assertEquals("Wrong password.", toast());
		assertFalse(new File(root, "s.txt").exists());

		// A fresh baseline is taken so the wait below ends on the second attempt's toast, not the
		// first one's.
		Toast second = ShadowToast.getLatestToast();
		chooseUnzipOption(fm, "secret.zip", 0);
		typePassword("right");
		waitUntil(() -> ShadowToast.getLatestToast() != second);
		assertEquals("Success", toast());
		assertEquals("hidden", read(new File(root, "s.txt")));
	}

	@Test
	public void cancelPasswordExtractsNothing() throws Exception {
		TestArchives.encryptedZip(new File(root, "secret.zip"), TestArchives.entries("s.txt", "hidden"), "right");
		FileManagerActivity fm = open(FileManagerActivity.class, "secret.zip");

		Toast before = ShadowToast.getLatestToast();
		chooseUnzipOption(fm, "secret.zip", 0);
		// The negative button of the password dialog cancels; root must then hold only the
		// archive, with no partial output.
		clickButton(waitForPasswordDialog(), AlertDialog.BUTTON_NEGATIVE);
		waitUntil(() -> ShadowToast.getLatestToast() != before);

		assertEquals("Cancel", toast());
		assertEquals(Arrays.asList("secret.zip"), Arrays.asList(root.list()));
	}

	@Test
	public void viewZipAndExtractChosenEntries() throws Exception {
		TestArchives.zip(new File(root, "pack.zip"),
				TestArchives.entries("top.txt", "T", "sub/x.txt", "X", "sub/y.txt", "Y"));
		FileManagerActivity fm = open(FileManagerActivity.class, "pack.zip");
		// Option 1 opens the archive browser for a result; the started intent is kept so the
		// result can be handed back to the file manager at the end.
		chooseUnzipOption(fm, "pack.zip", 1);
		Intent started = shadowOf(fm).getNextStartedActivityForResult().intent;
		ArchiveBrowserActivity browser = openBrowser(started, "top.txt", "sub");

		tap(browser, "sub");
		waitUntil(() -> shown(browser).contains("x.txt"));
		// Only the two entries of sub are chosen; they are extracted flat into pack/, not
		// pack/sub/, and top.txt is left out.
		select(browser, "x.txt", "y.txt");
		Toast before = ShadowToast.getLatestToast();
		assertTrue(shadowOf(browser).clickMenuItem(R.id.extract_selected));
		waitUntil(() -> ShadowToast.getLatestToast() != before);

		assertEquals("Success", toast());
		assertEquals("X", read(new File(root, "pack/x.txt")));
		assertEquals("Y", read(new File(root, "pack/y.txt")));
		assertFalse(new File(root, "top.txt").exists());

		// The first back press climbs from sub to the top level, which shows two rows, top.txt and
		// sub; the second back press closes the browser.
		browser.onBackPressed();
		assertEquals(2, list(browser).getAdapter().getCount());
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		// The refresh flag is true because something was extracted; the damaged-archive case below
		// expects it false.
		assertTrue(shadowOf(browser).getResultIntent().getBooleanExtra("PARAMETER_IS_REFRESH", false));
		// The result is handed to the file manager by hand, and its list must then show the new
		// pack folder.
		shadowOf(fm).receiveResult(started, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
		waitUntil(() -> shown(fm).contains("pack"));
	}

	@Test
	public void tappedFileInPasswordZipOpensFromTempExtract() throws Exception {
		File zip = TestArchives.encryptedZip(new File(root, "secret.zip"), TestArchives.entries("note.txt", "hello"),
				"right");
		ArchiveBrowserActivity browser = openBrowser(browserIntent(zip), "note.txt");

		tap(browser, "note.txt");
		typePassword("right");
		waitUntil(() -> shadowOf(browser).peekNextStartedActivity() != null);

		Intent open = nextStarted(browser);
		assertEquals(OpenFileActivity.class.getName(), open.getComponent().getClassName());
		File temp = new File(open.getStringExtra("PARAMETER_FILEPATH_STRING"));
		assertEquals("hello", read(temp));
		// The file given to the viewer lies outside root and root still holds only the archive, so
		// the entry was extracted to a separate temporary place.
		assertFalse(temp.getParentFile().equals(root));
		assertEquals(Arrays.asList("secret.zip"), Arrays.asList(root.list()));
	}

	@Test
	public void badArchiveShowsErrorAndClosesBrowser() throws Exception {
		File bad = file("bad.zip", "this is not a zip file");
		Toast before = ShadowToast.getLatestToast();
		// The file is not a zip at all, so listing fails and the browser must close with RESULT_OK
		// but no refresh, since nothing changed.
		ArchiveBrowserActivity browser = start(ArchiveBrowserActivity.class, browserIntent(bad));
		waitUntil(() -> ShadowToast.getLatestToast() != before);

		assertEquals("The archive is damaged or not supported.", toast());
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		assertFalse(shadowOf(browser).getResultIntent().getBooleanExtra("PARAMETER_IS_REFRESH", false));
	}

	@Test
	public void cancelWhileListingIsQueuedClosesBrowser() throws Exception {
		File zip = TestArchives.zip(new File(root, "pack.zip"), TestArchives.entries("one.txt", "1"));
		// A semaphore with no permits blocks the task below until released, so the browser's
		// listing stays queued behind it and its dialog is still showing when the neutral button
		// is pressed.
		Semaphore busy = new Semaphore(0);
		AsyncTask.execute(busy::acquireUninterruptibly); // holds the serial executor
		try {
			ArchiveBrowserActivity browser = start(ArchiveBrowserActivity.class, browserIntent(zip));
			clickButton(dialog(), AlertDialog.BUTTON_NEUTRAL);
			assertEquals("Cancel", toast());
			assertTrue(browser.isFinishing());
		} finally {
			// Released in finally so the blocked task ends and later tasks can run even when an
			// assertion above fails.
			busy.release();
		}
	}

	// --- the archive steps a user takes ---

	private static ArchiveBrowserActivity openBrowser(Intent intent, String... expected) {
		ArchiveBrowserActivity browser = start(ArchiveBrowserActivity.class, intent);
		waitShown(browser, expected);
		return browser;
	}

	/** The intent FileManagerBase.viewArchiveFile starts the browser with. */
	private static Intent browserIntent(File archive) {
		return new Intent(Intent.ACTION_GET_CONTENT).putExtra("PARAMETER_FILEPATH_STRING", archive.getPath());
	}

	private static void extractHere(FileManagerActivity fm, String name) {
		// Captured before the click so the wait ends only on the toast the extraction posts.
		Toast before = ShadowToast.getLatestToast();
		chooseUnzipOption(fm, name, 0);
		waitUntil(() -> ShadowToast.getLatestToast() != before);
	}

	/** Taps the archive, then picks "Extract here" (0) or "View" (1) in the dialog. */
	private static void chooseUnzipOption(FileManagerActivity fm, String name, int which) {
		tap(fm, name);
		// Checking the label first makes a reordering of the dialog's items fail here rather than
		// run the wrong action.
		assertEquals(which == 0 ? "Extract here" : "View", shadowOf(dialog()).getItems()[which].toString());
		shadowOf(dialog()).clickOnItem(which);
		// Idling the main looper runs the work the item click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void typePassword(String password) {
		AlertDialog dialog = waitForPasswordDialog();
		((EditText) shadowOf(dialog).getView()).setText(password);
		clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	private static AlertDialog waitForPasswordDialog() {
		// A ProgressDialog is itself an AlertDialog and may be showing while the archive is read,
		// so the wait also requires the dialog's view to be a text field.
		waitUntil(() -> dialog() != null && !(dialog() instanceof ProgressDialog) && dialog().isShowing()
				&& shadowOf(dialog()).getView() instanceof EditText);
		return dialog();
	}
}
