/*
 * Works the local file manager as a user would, on a temporary root: browsing with rows, back, the
 * path spinner and home; sort order and hidden files; name search; copy, cut, paste and delete
 * with their conflict rules; new and renamed folders; properties; sharing; and the screen each
 * file type opens. Each test writes files first, opens the screen on them, acts through clicks,
 * option items and context items, and waits for the listed names or a toast before checking the
 * disk.
 */
package com.telvoria.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.telvoria.R;
import com.telvoria.file.FileUtils;
import com.telvoria.file.OpenFileActivity;
import com.telvoria.musicplayer.PlayMusicActivity;
import com.telvoria.preferences.FileBasePreference;
import com.telvoria.utils.EmailItems;
import com.telvoria.video.PlayVideoActivity;

/**
 * The local file manager as a user works it: each test starts FileManagerActivity on a temporary
 * home folder and checks the files on disk and the list the screen shows.
 */
public class FileManagerActivityTest extends FileManagerTestBase {

	@Test
	public void browsesFoldersWithRowsBackPathSpinnerAndHome() throws Exception {
		file("docs/a.txt", "a");
		file("docs/inner/b.txt", "b");
		file("z.txt", "z");
		FileManagerActivity a = open(FileManagerActivity.class, "docs", "z.txt");

		tap(a, "docs");
		waitShown(a, "a.txt", "inner");
		tap(a, "inner");
		waitShown(a, "b.txt");
		Spinner spinner = (Spinner) a.findViewById(R.id.spinnerTitle);
		// The spinner lists the path from the current folder upward, so inner is selected and docs
		// sits at position 1.
		assertEquals("inner", spinner.getSelectedItem());
		assertEquals("docs", spinner.getItemAtPosition(1));

		// Back climbs one folder, from inner to docs.
		a.onBackPressed();
		waitShown(a, "a.txt", "inner");
		tap(a, "inner");
		waitShown(a, "b.txt");
		// Position 2 is the folder above docs, which is root.
		spinner.setSelection(2);
		waitShown(a, "docs", "z.txt");

		tap(a, "docs");
		waitShown(a, "a.txt", "inner");
		list(a).performItemClick(null, 1, 1); // inner, left before its listing ends
		// Home must still show root's two entries even though the listing of inner was cut short.
		click(a, R.id.homeBtn);
		waitShown(a, "docs", "z.txt");
	}

	@Test
	public void closesWhileAListingRuns() throws Exception {
		dir("docs");
		// Built through a controller rather than the open helper, so the test can destroy the
		// activity itself.
		ActivityController<FileManagerActivity> c = Robolectric.buildActivity(FileManagerActivity.class).setup();
		waitShown(c.get(), "docs");
		list(c.get()).performItemClick(null, 0, 0); // docs; the screen closes before its listing ends
		// The running listing task is read from a private field by name, so renaming that field
		// breaks this test.
		AsyncTask<?, ?, ?> load = ReflectionHelpers.getField(c.get(), "searchFileAsyncTask");
		c.destroy();
		// After destroy the task must still reach FINISHED rather than stay running.
		waitUntil(() -> load.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void listsByTheChosenOrderAndShowsHiddenFilesWhenSet() throws Exception {
		// The sizes are 3, 1, 2 and 4 bytes, so each sort order can be told apart from the names
		// alone.
		file("a.txt", "aaa");
		file("b.txt", "b");
		file("c.txt", "cc");
		file(".hidden", "hhhh");
		FileManagerActivity a = open(FileManagerActivity.class, "a.txt", "b.txt", "c.txt");

		click(a, R.id.iconsBtn);
		// Item 2 of the sort dialog is size: ascending gives b (1), c (2), a (3), and the choice
		// is stored as order 2.
		shadowOf(dialog()).clickOnItem(2); // size
		waitShown(a, "b.txt", "c.txt", "a.txt");
		assertEquals(2, FileBasePreference.getOrderBy());
		// Toggling the direction reverses the list to a, c, b, checked at once without a wait.
		click(a, R.id.asc_desc_sort);
		assertEquals(Arrays.asList("a.txt", "c.txt", "b.txt"), shown(a));

		PreferenceManager.getDefaultSharedPreferences(a).edit()
				.putBoolean("show_hidden_files_folders", true).commit();
		// Home reloads the list so the hidden-files setting applies; .hidden, at 4 bytes, leads in
		// descending size order.
		click(a, R.id.homeBtn);
		waitShown(a, ".hidden", "a.txt", "c.txt", "b.txt");
	}

	@Test
	public void searchesByNameThroughSubfolders() throws Exception {
		file("docs/report1.txt", "1");
		file("docs/inner/report2.txt", "2");
		file("other.txt", "o");
		FileManagerActivity a = open(FileManagerActivity.class, "docs", "other.txt");

		optionsItem(a, R.id.search_files);
		assertEquals(View.VISIBLE, a.findViewById(R.id.searchLayout).getVisibility());
		EditText search = (EditText) a.findViewById(R.id.search);
		search.setText("report");
		// The search action runs the search; the two matches come from docs and from docs/inner,
		// while other.txt does not match.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitShown(a, "report1.txt", "report2.txt");

		click(a, R.id.cancelSearch);
		waitShown(a, "docs", "other.txt");
		// Cancelling restores the folder's listing and hides the search bar.
		assertEquals(View.GONE, a.findViewById(R.id.searchLayout).getVisibility());
	}

	@Test
	public void copyCutAndPasteKeepTheFileExistsRules() throws Exception {
		file("a.txt", "A");
		file("b.txt", "B");
		file("c.txt", "new");
		file("dst/c.txt", "old");
		FileManagerActivity a = open(FileManagerActivity.class, "a.txt", "b.txt", "c.txt", "dst");

		select(a, "a.txt");
		click(a, R.id.copyBtn);
		// After the copy toast, the paste button becomes visible.
		assertEquals(a.getString(R.string.copy), toast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.pasteBtn).getVisibility());
		tap(a, "dst");
		waitShown(a, "c.txt");
		click(a, R.id.pasteBtn);
		waitShown(a, "a.txt", "c.txt");
		assertEquals("A", read(new File(root, "dst/a.txt")));
		// Copy leaves the source in place.
		assertTrue(new File(root, "a.txt").exists());

		// a copy onto an existing name gets a new name
		click(a, R.id.homeBtn);
		waitShown(a, "a.txt", "b.txt", "c.txt", "dst");
		select(a, "a.txt");
		click(a, R.id.copyBtn);
		tap(a, "dst");
		waitShown(a, "a.txt", "c.txt");
		click(a, R.id.pasteBtn);
		// Pasting a.txt where that name already exists keeps both: the copy is named a 1.txt, with
		// a space and a counter before the extension.
		waitShown(a, "a 1.txt", "a.txt", "c.txt");
		assertEquals("A", read(new File(root, "dst/a 1.txt")));

		// a move onto an existing file name replaces that file
		click(a, R.id.homeBtn);
		waitShown(a, "a.txt", "b.txt", "c.txt", "dst");
		select(a, "b.txt", "c.txt");
		click(a, R.id.cutBtn);
		assertEquals(a.getString(R.string.cut), toast());
		tap(a, "dst");
		waitShown(a, "a 1.txt", "a.txt", "c.txt");
		click(a, R.id.pasteBtn);
		waitShown(a, "a 1.txt", "a.txt", "b.txt", "c.txt");
		assertEquals("B", read(new File(root, "dst/b.txt")));
		// c.txt with the new content replaces the old one in dst, and both sources are gone after
		// the move.
		assertEquals("new", read(new File(root, "dst/c.txt")));
		assertFalse(new File(root, "b.txt").exists());
		assertFalse(new File(root, "c.txt").exists());
	}

	@Test
	public void deletesSelectedFilesAndFoldersAfterConfirming() throws Exception {
		file("a.txt", "a");
		file("docs/inner/b.txt", "b");
		file("keep.txt", "k");
		// the screen clears the app's Temp folder, and only that
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File appDir = FileUtils.getApplicationDirectory(false);
		File kept = new File(appDir, "kept.txt"), temp = new File(appDir, "Temp/t.txt");
		temp.getParentFile().mkdirs();
		assertTrue(kept.createNewFile() && temp.createNewFile());
		FileManagerActivity a = open(FileManagerActivity.class, "a.txt", "docs", "keep.txt");
		assertTrue(kept.exists());
		// These checks run after open, so the clearing happens when the screen starts.
		assertFalse(temp.exists());

		select(a, "a.txt", "docs");
		click(a, R.id.deleteBtn);
		// Delete asks first; only the positive button deletes, here a file and a folder with
		// nested contents.
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitShown(a, "keep.txt");
		assertFalse(new File(root, "a.txt").exists());
		assertFalse(new File(root, "docs").exists());
		assertEquals(a.getString(R.string.opertion_success), toast());
	}

	@Test
	public void reportsACopyOrMoveThatFailsAsFailed() throws Exception {
		File gone = file("a.txt", "A");
		file("docs/b.txt", "B");
		file("dst/docs/c.txt", "C");
		FileManagerActivity a = open(FileManagerActivity.class, "a.txt", "docs", "dst");

		// the copied file is removed before the paste
		select(a, "a.txt");
		click(a, R.id.copyBtn);
		// Deleted after the copy, so the paste has no source and must fail without creating
		// dst/a.txt.
		assertTrue(gone.delete());
		tap(a, "dst");
		waitShown(a, "docs");
		click(a, R.id.pasteBtn);
		// The closing of the progress dialog marks the end of the paste.
		waitUntil(() -> !dialog().isShowing());
		assertEquals(a.getString(R.string.Opertion_failed), toast());
		assertFalse(new File(root, "dst/a.txt").exists());

		// a folder is not moved onto a folder of its name that holds files
		click(a, R.id.homeBtn);
		waitShown(a, "docs", "dst");
		select(a, "docs");
		click(a, R.id.cutBtn);
		tap(a, "dst");
		waitShown(a, "docs");
		click(a, R.id.pasteBtn);
		waitUntil(() -> !dialog().isShowing());
		assertEquals(a.getString(R.string.Opertion_failed), toast());
		assertTrue(new File(root, "docs/b.txt").exists());
	}

	@Test
	public void makesAndRenamesAFolder() throws Exception {
		file("a.txt", "a");
		FileManagerActivity a = open(FileManagerActivity.class, "a.txt");

		click(a, R.id.newfolderBtn);
		dialogInput().setText("made");
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitShown(a, "a.txt", "made");
		assertTrue(new File(root, "made").isDirectory());

		select(a, "made");
		click(a, R.id.renameBtn);
		// The rename dialog starts with the current name filled in.
		assertEquals("made", dialogInput().getText().toString());
		dialogInput().setText("renamed");
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitShown(a, "a.txt", "renamed");
		assertTrue(new File(root, "renamed").isDirectory());
		assertFalse(new File(root, "made").exists());
	}

	@Test
	public void refusesAnExistingOrEmptyFolderNameAndACopyIntoItsOwnChild() throws Exception {
		dir("docs/sub");
		FileManagerActivity a = open(FileManagerActivity.class, "docs");

		click(a, R.id.newfolderBtn);
		dialogInput().setText("docs");
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		// docs already exists, so the new folder is refused with a warning toast.
		assertEquals(a.getString(R.string.file_exist_warning), toast());
		click(a, R.id.newfolderBtn);
		// With no name typed nothing is made, as the listing of root below shows.
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("docs"), Arrays.asList(root.list()));

		select(a, "docs");
		click(a, R.id.copyBtn);
		tap(a, "docs");
		waitShown(a, "sub");
		tap(a, "sub");
		// Given no names, this waits for sub's empty list.
		waitShown(a);
		click(a, R.id.pasteBtn);
		// The copied docs cannot go into docs/sub, its own child, so sub stays empty.
		assertEquals(a.getString(R.string.cannot_cpy_to_child), toast());
		assertEquals(0, new File(root, "docs/sub").list().length);
	}

	@Test
	public void showsThePropertiesOfAFolder() throws Exception {
		file("docs/a.txt", "abc");
		file("docs/sub/b.txt", "defg");
		FileManagerActivity a = open(FileManagerActivity.class, "docs");

		contextItem(a, "docs", R.id.file_property);
		waitUntil(() -> dialog().findViewById(R.id.textView_contents) != null);
		// docs holds one folder, sub, and two files, a.txt and b.txt, counted below it; the size
		// adds both, 3 + 4 = 7 bytes.
		assertEquals("1 folders, 2 files", text(R.id.textView_contents));
		assertTrue(text(R.id.textView_size).endsWith("(7 bytes)"));
		// The name row shows the full path, not only docs.
		assertEquals(new File(root, "docs").getPath(), text(R.id.textView_name));
	}

	@Test
	public void sharesTheSelectedFilesByEmail() throws Exception {
		File f1 = file("a.txt", "a");
		File f2 = file("b.txt", "b");
		FileManagerActivity a = open(FileManagerActivity.class, "a.txt", "b.txt");

		select(a, "a.txt", "b.txt");
		optionsItem(a, R.id.sharefile);
		// Sharing wraps an ACTION_SEND_MULTIPLE intent in a chooser; the subject is the first
		// chosen file's name and the streams are file URIs for a.txt then b.txt.
		Intent chooser = nextStarted(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("a.txt", send.getStringExtra(Intent.EXTRA_SUBJECT));
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Arrays.asList(Uri.fromFile(f1), Uri.fromFile(f2)), streams);

		// EmailItems builds a mailto URI with subject and body percent-encoded: & becomes %26, %
		// becomes %25, a space %20 and # %23, so the values cannot break the query.
		new EmailItems(new String[] { "a@mail.example" }, a, "A&B", "50% #1").sendText();
		Intent mail = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:a@mail.example?subject=A%26B&body=50%25%20%231", mail.getDataString());
	}

	@Test
	public void opensEachKindOfFileInItsScreen() throws Exception {
		File text = file("a.txt", "a");
		file("b.html", "<p>b</p>");
		File video = file("c.mp4", "v");
		File music = file("d.mp3", "m");
		file("data.qqq", "q");
		FileManagerActivity a = open(FileManagerActivity.class, "a.txt", "b.html", "c.mp4", "d.mp3", "data.qqq");

		tap(a, "a.txt");
		Intent open = nextStarted(a);
		assertEquals(OpenFileActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(text.getPath(), open.getStringExtra("PARAMETER_FILEPATH_STRING"));
		// The viewer's list holds a.txt then b.html only, not the video, the music or the unknown
		// file.
		assertEquals(Arrays.asList(text.getPath(), new File(root, "b.html").getPath()),
				open.getStringArrayListExtra("PARAMETER_LIST"));

		tap(a, "c.mp4");
		Intent play = nextStarted(a);
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(video.getPath(), play.getStringExtra("PARAMETER_FILEPATH_STRING"));

		tap(a, "d.mp3");
		play = nextStarted(a);
		assertEquals(PlayMusicActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(music.getPath(), play.getStringExtra("PARAMETER_FILEPATH_STRING"));

		contextItem(a, "a.txt", R.id.open_as);
		// Open as wraps an ACTION_VIEW intent on the file URI in a chooser, with type text/plain
		// for the .txt file.
		Intent view = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(text), view.getData());
		assertEquals("text/plain", view.getType());

		// An unknown type lets the user choose among all viewers.
		contextItem(a, "data.qqq", R.id.open_as);
		assertEquals("*/*", ((Intent) nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}

	private static String text(int viewId) {
		// Reads a text view inside the dialog now showing, here the property rows.
		return ((TextView) dialog().findViewById(viewId)).getText().toString();
	}
}
