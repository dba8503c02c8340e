/*
 * Exercises the FTP file manager screen against the in-JVM server from the shared base, whose home
 * folder holds the remote files. Each test connects, drives the list, toolbar, context menu and
 * dialogs, and waits for the background transfer. It then checks both the files on disk under home
 * or the local download folder and the rows shown. Covered cases include listing and navigation,
 * sorting and refresh, downloads and uploads with each answer to the file-exists question, folder
 * creation, rename, delete, server-side copy and cut, opening files in viewers, refused logins and
 * refused deletes. One test calls the listing parser directly through reflection.
 */
package com.telvoria.ftpfile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.internal.view.menu.MenuBuilder;
import com.telvoria.enums.FileExistsActionType;
import com.telvoria.file.OpenFileActivity;
import com.telvoria.filemanager.PickDirectoryActivity;
import com.telvoria.filemanager.PickFileManager;
import com.telvoria.ftpcommon.FTPList;
import com.telvoria.musicplayer.PlayMusicActivity;
import com.telvoria.net.ArrayListUtils;
import com.telvoria.preferences.WifiSharePreference;
import com.telvoria.video.PlayVideoActivity;
import com.telvoria.webbase.R;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The FTP file jobs, done from the launcher against the in-JVM server. */
@RunWith(RobolectricTestRunner.class)
public class FTPFileManagerActivityTest extends FtpTestBase {
	private File downloads;

	@Before
	public void files() throws Exception {
		// Three remote entries under home: a.txt of 5 bytes, b.bin of 2 bytes, and folder docs
		// holding inner.txt.
		write(new File(home, "a.txt"), "alpha");
		write(new File(home, "b.bin"), "bb");
		write(new File(home, "docs/inner.txt"), "inside");
		downloads = temp.newFolder("downloads");
		// Downloads land in the default file explorer folder, so pointing it at a fresh temp
		// folder keeps each test's downloads apart.
		WifiSharePreference.saveFileExplorerDefaultDirectory(downloads);
	}

	@Test
	public void listsRootOpensFolderAndGoesBack() {
		connect();
		assertEquals(Arrays.asList("a.txt", "b.bin", "docs"), shown());
		// The title is the folder name followed by its entry count in brackets; the root shows the
		// server name, local.
		assertEquals("local(3)", title());
		tap("docs");
		waitFor(() -> shown().equals(Arrays.asList("inner.txt")));
		assertEquals("docs(1)", title());
		activity.onBackPressed();
		// Back from docs relists the root, so the wait is on the row count.
		waitFor(() -> shown().size() == 3);
		assertEquals("local(3)", title());
	}

	@Test
	public void sortsAndPullsToRefresh() {
		connect();
		// A MenuBuilder filled through onCreateOptionsMenu gives real menu items that
		// performIdentifierAction can run.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		menu.performIdentifierAction(R.id.action_sort_size, 0);
		// Sorting by size puts the folder first, then b.bin (2 bytes) before a.txt (5 bytes).
		assertEquals(Arrays.asList("docs", "b.bin", "a.txt"), shown());
		click(R.id.asc_desc_sort);
		// The ascending/descending toggle reverses the whole list, folder included: a.txt, b.bin,
		// docs.
		assertEquals(Arrays.asList("a.txt", "b.bin", "docs"), shown());

		// c.txt is added on the server after the listing, so it shows up only after a reload.
		write(new File(home, "c.txt"), "c");
		long t = SystemClock.uptimeMillis();
		// Down at y 10, move to y 1000 and up together form a downward pull on the list, which
		// starts the refresh.
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
		// Running the main looper for 100 ms lets the refresh gesture's posted work run before
		// polling.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> shown().contains("c.txt"));
	}

	@Test
	public void downloadsFileFolderAndDownloadAs() throws Exception {
		connect();
		// The per-row download button, then the confirm dialog titled Download.
		rowView("a.txt").findViewById(R.id.downloadBtn).performClick();
		press(dialog(activity.getString(R.string.Download)), AlertDialog.BUTTON_POSITIVE);
		waitDone();
		assertEquals("alpha", read(new File(downloads, "a.txt")));

		// Downloading a selected folder copies its contents into a matching local folder,
		// docs/inner.txt.
		select("docs");
		click(R.id.downloadBtn);
		press(dialog(activity.getString(R.string.Download)), AlertDialog.BUTTON_POSITIVE);
		waitDone();
		assertEquals("inside", read(new File(downloads, "docs/inner.txt")));

		contextMenu("b.bin", R.id.file_downloadAs);
		// Download-as starts the folder picker; its result, holding a file URI of the picked
		// folder, is fed back as if the picker had returned it.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(PickDirectoryActivity.class.getName(), request.getComponent().getClassName());
		File picked = temp.newFolder("picked");
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
				new Intent(request).setData(Uri.fromFile(picked)));
		waitDone();
		assertEquals("bb", read(new File(picked, "b.bin")));
	}

	@Test
	public void downloadAsksWhatToDoWithExistingFiles() {
		connect();
		File local = new File(downloads, "a.txt");
		write(local, "AL");
		// The local file holds AL (2 bytes), so resume keeps it and appends the remote bytes from
		// offset 2, pha, giving ALpha.
		download("a.txt", FileExistsActionType.FileExistsResumeFileTransfer);
		assertEquals("ALpha", read(local));
		write(local, "old");
		download("a.txt", FileExistsActionType.FileExistsOverwriteFile);
		assertEquals("alpha", read(local));
		// Rename stores the download beside the existing file, with a space and 2 before the
		// extension: a 2.txt.
		download("a.txt", FileExistsActionType.FileExistsRenameFile);
		assertEquals("alpha", read(new File(downloads, "a 2.txt")));
		write(local, "old");
		download("a.txt", FileExistsActionType.FileExistsSkipFile);
		assertEquals("old", read(local));

		// one answer with "apply to all" covers both files: no second question
		write(new File(downloads, "b.bin"), "old");
		select("a.txt", "b.bin");
		click(R.id.downloadBtn);
		press(dialog(activity.getString(R.string.Download)), AlertDialog.BUTTON_POSITIVE);
		// The answer is given once with apply to all set; both existing files keep their old text,
		// so the second file got no separate question.
		answer("", FileExistsActionType.FileExistsSkipFile, true);
		waitDone();
		assertEquals("old", read(local));
		assertEquals("old", read(new File(downloads, "b.bin")));
	}

	@Test
	public void listingDatesTimesAheadLastYearAndSkipsUnknownDosLines() throws Exception {
		// Connecting only to reach a parser instance; the real root listing is cleared so the
		// parsed lines alone remain.
		FTPList list = new FTPList(storeServer("local", PASSWORD), "");
		assertTrue(list.start(null));
		list.getContentList().clear();
		// a Unix time form two days ahead (so last year's), a DOS line with no size, a DOS file
		String later = new SimpleDateFormat("MMM dd HH:mm", Locale.US)
				.format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		// The first line is Unix form with no year, the second a DOS line whose size column is
		// <JUNCTION>, and the third a DOS file of 7 bytes.
		List<Byte> listing = ArrayListUtils.appendData(new ArrayList<Byte>(), ("-rw-r--r-- 1 u g 5 " + later
				+ " late.txt\n01-02-24 10:00AM <JUNCTION> link\n01-02-24 10:00AM 7 dos.txt\n").getBytes("UTF-8"));
		// parserContent is private, so reflection makes it callable with the raw listing bytes.
		Method parse = FTPList.class.getDeclaredMethod("parserContent", List.class);
		parse.setAccessible(true);
		parse.invoke(list, listing);
		assertEquals("late.txt", list.getContentList().get(0).getName());
		// A yearless date later than now is placed in the previous year, so it falls before the
		// present.
		assertTrue(list.getContentList().get(0).getModifiedDate().before(new Date()));
		assertEquals("dos.txt", list.getContentList().get(1).getName());
		// Only two entries: the DOS line without a numeric size is skipped.
		assertEquals(2, list.getContentList().size());
	}

	private void download(String name, FileExistsActionType choice) {
		rowView(name).findViewById(R.id.downloadBtn).performClick();
		press(dialog(activity.getString(R.string.Download)), AlertDialog.BUTTON_POSITIVE);
		// The existing-file question is answered for this name alone, without apply to all.
		answer(name, choice, false);
		waitDone();
	}

	@Test
	public void uploadsPickedFilesAndAsksWhatToDoWithExistingOnes() throws Exception {
		connect();
		File source = temp.newFolder("source");
		File file = new File(source, "up.txt");
		write(file, "upload me");
		write(new File(source, "updir/x.txt"), "x");
		// Uploading a folder copies its contents too, so updir/x.txt appears on the server.
		upload(file, new File(source, "updir"));
		waitFor(() -> shown().contains("updir"));
		assertEquals("upload me", read(new File(home, "up.txt")));
		assertEquals("x", read(new File(home, "updir/x.txt")));
		assertTrue(shown().contains("up.txt"));

		upload(file);
		// Rename uploads beside the existing file as up 2.txt.
		answer("up.txt", FileExistsActionType.FileExistsRenameFile, false);
		waitFor(() -> shown().contains("up 2.txt"));
		assertEquals("upload me", read(new File(home, "up 2.txt")));
		write(new File(home, "up.txt"), "UPLOAD");
		upload(file);
		// The remote up.txt holds UPLOAD (6 bytes), so resume sends the local bytes from offset 6,
		// " me", giving UPLOAD me.
		answer("up.txt", FileExistsActionType.FileExistsResumeFileTransfer, false);
		waitDone();
		assertEquals("UPLOAD me", read(new File(home, "up.txt")));
		write(new File(home, "up.txt"), "keep");
		upload(file);
		// Skip leaves the remote keep untouched.
		answer("up.txt", FileExistsActionType.FileExistsSkipFile, false);
		waitDone();
		assertEquals("keep", read(new File(home, "up.txt")));
	}

	/** Taps the upload button and hands back the files as PickFileManager returns them. */
	private void upload(File... files) {
		// The upload button starts PickFileManager, whose result is faked here.
		click(R.id.open_filemanager_btn);
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(PickFileManager.class.getName(), request.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<String>();
		for (File file : files) {
			paths.add(file.getPath());
		}
		Intent result = new Intent(request).putStringArrayListExtra("PARAMETER_LIST", paths)
				.putExtra("PARAMETER_FILEPATH_STRING", files[0].getParent());
		// The result intent is built from the request, so it keeps the same component.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
	}

	@Test
	public void makesFolderAndRenames() {
		connect();
		click(R.id.newfolderBtn);
		// The new folder dialog is looked up by its title; its view is the name field.
		AlertDialog dialog = dialog(activity.getString(R.string.newfolder));
		((EditText) shadowOf(dialog).getView()).setText("made");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shown().contains("made"));
		assertTrue(new File(home, "made").isDirectory());

		select("b.bin");
		click(R.id.renameBtn);
		// The rename dialog is titled with the current name, b.bin.
		dialog = dialog("b.bin");
		((EditText) shadowOf(dialog).getView()).setText("renamed.bin");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shown().contains("renamed.bin"));
		assertEquals("bb", read(new File(home, "renamed.bin")));
		assertFalse(new File(home, "b.bin").exists());
	}

	@Test
	public void deletesFileAndFolder() {
		connect();
		select("a.txt", "docs");
		click(R.id.deleteBtn);
		press(dialog(activity.getString(R.string.delete)), AlertDialog.BUTTON_POSITIVE);
		// Deleting a folder also removes what it holds, so only b.bin remains.
		waitFor(() -> shown().equals(Arrays.asList("b.bin")));
		assertFalse(new File(home, "a.txt").exists());
		assertFalse(new File(home, "docs").exists());
	}

	@Test
	public void copiesAndCutsWithinTheServer() {
		connect();
		select("a.txt");
		click(R.id.copyBtn);
		// After copy, the target folder is opened first; paste then puts the copy in the folder
		// shown.
		tap("docs");
		waitDone();
		click(R.id.pasteBtn);
		waitFor(() -> shown().contains("a.txt"));
		assertEquals("alpha", read(new File(home, "docs/a.txt")));
		// Copy leaves the source in place.
		assertTrue(new File(home, "a.txt").exists());

		// Back to the root so b.bin can be selected for the cut.
		activity.onBackPressed();
		waitDone();
		select("b.bin");
		click(R.id.cutBtn);
		tap("docs");
		waitDone();
		click(R.id.pasteBtn);
		waitFor(() -> shown().contains("b.bin"));
		assertEquals("bb", read(new File(home, "docs/b.bin")));
		// Cut removes the source after pasting.
		assertFalse(new File(home, "b.bin").exists());
	}

	@Test
	public void opensRemoteFilesInViewerAndPlayers() {
		// Written before connect so both files are in the first listing.
		write(new File(home, "song.mp3"), "mp3");
		write(new File(home, "clip.mp4"), "mp4");
		connect();
		// Tapping a file downloads it to a local file and starts a screen chosen by type: text to
		// OpenFileActivity, mp3 to PlayMusicActivity, mp4 to PlayVideoActivity.
		Intent viewer = open("a.txt", OpenFileActivity.class);
		assertEquals("alpha", read(new File(viewer.getStringExtra("PARAMETER_FILEPATH_STRING"))));
		// The remote path extra is compared with slashes removed, so a leading slash does not
		// matter.
		assertEquals("a.txt", viewer.getStringExtra("PARAMETER_SELECTPATH_STRING").replace("/", ""));
		assertEquals("mp3", read(new File(open("song.mp3", PlayMusicActivity.class)
				.getStringExtra("PARAMETER_FILEPATH_STRING"))));
		assertEquals("mp4", read(new File(open("clip.mp4", PlayVideoActivity.class)
				.getStringExtra("PARAMETER_FILEPATH_STRING"))));
	}

	private Intent open(String name, Class<?> screen) {
		tap(name);
		waitDone();
		// getNextStartedActivity removes the intent it returns, so each call sees the next screen
		// started.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void wrongPasswordOrUnreachableServerShowsTheError() throws Exception {
		// A password the server rejects yields a toast holding FTPError_67 and an empty list.
		connect("wrong", port, "not-the-password");
		assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.FTPError_67)));
		assertTrue(shown().isEmpty());

		// A free port has nothing listening, so connecting fails with FTPError_7.
		connect("nobody", freePort(), PASSWORD);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.FTPError_7)));
		assertTrue(shown().isEmpty());
	}

	@Test
	public void deleteRefusedByTheServerShowsTheError() {
		write(new File(home, "locked.txt"), "stay");
		connect();
		select("locked.txt");
		click(R.id.deleteBtn);
		press(dialog(activity.getString(R.string.delete)), AlertDialog.BUTTON_POSITIVE);
		waitDone();
		// String.valueOf turns a missing toast into "null", so the assertion below fails with a
		// message instead of throwing.
		String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
		// The server refuses to delete locked.txt; the toast names the file and holds FTPError_21.
		assertTrue(toast, toast.contains("locked.txt") && toast.contains(activity.getString(R.string.FTPError_21)));
		assertTrue(new File(home, "locked.txt").exists());
		// The row stays because the file was not removed.
		assertTrue(shown().contains("locked.txt"));
	}
}
