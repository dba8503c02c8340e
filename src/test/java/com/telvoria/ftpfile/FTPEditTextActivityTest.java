/*
 * Runs the remote text editor against the test FTP server. Each editor is opened on a stored
 * server record, and the test types into its fields and saves through the menu. It then waits for
 * the upload to finish the activity and checks the result code, the toast and the files under the
 * server's home folder. Creating, editing, renaming, a name clash, a refused upload and a refused
 * login are all covered.
 */
package com.telvoria.ftpfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.apache.ftpserver.FtpServerFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.EditText;

import com.telvoria.R;
import com.telvoria.application.CommonApplication;
import com.telvoria.filemanager.EditFileType;

/**
 * The remote text editor against the test FTP server: create a text file, edit it, rename it
 * while editing; an empty name, a name already taken, a refused upload and a refused login are
 * handled. The server refuses uploads to names holding "full", as a full disk does.
 */
@RunWith(RobolectricTestRunner.class)
public class FTPEditTextActivityTest extends FtpServerTestBase {

	@Override
	protected void configure(FtpServerFactory factory) {
		// The refusal hooks into the server factory before the server starts.
		refuse(factory, "STOR", "full", 552, "Disk full.");
	}

	@Test
	public void createEditAndRenameRemoteText() throws Exception {
		Map<String, String> server = storeServer("local", PASSWORD);

		// For a new file the local path is the app's temp folder and "/" is the remote folder the
		// file will go to.
		FTPEditTextActivity create = openEditor(server, EditFileType.CreateFile,
				CommonApplication.getApplicationTempChildDirectory().getPath(), "/");
		// The extension field starts as txt, so a typed name of notes becomes notes.txt on the
		// server.
		assertEquals("txt", text(create, R.id.extension));
		shadowOf(create).clickMenuItem(R.id.save_file);
		// Saving with an empty name only shows name_required; nothing uploads and the editor stays
		// open.
		assertEquals(create.getString(R.string.name_required), latestToast());
		type(create, R.id.filename, "notes");
		type(create, R.id.contentTextView, "first line\nsecond line");
		shadowOf(create).clickMenuItem(R.id.save_file);
		// The upload runs in the background, so the test polls until the editor finishes instead
		// of checking at once.
		waitFor("the new file to upload", create::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		File notes = new File(home, "notes.txt");
		assertEquals("first line\nsecond line", read(notes));

		// The same name again: the editor stays open and the remote file is left alone.
		FTPEditTextActivity again = openEditor(server, EditFileType.CreateFile,
				CommonApplication.getApplicationTempChildDirectory().getPath(), "/");
		type(again, R.id.filename, "notes");
		type(again, R.id.contentTextView, "other");
		shadowOf(again).clickMenuItem(R.id.save_file);
		// The expected toast is NameExists formatted with an empty argument, and the wait compares
		// against exactly that text.
		String exists = again.getString(R.string.NameExists, "");
		waitFor("the name clash message", () -> exists.equals(latestToast()));
		// The editor stays open on the clash, and the earlier content is untouched.
		assertFalse(again.isFinishing());
		assertEquals("first line\nsecond line", read(notes));

		// Edit: the file manager opens the editor on a local copy of the remote file.
		FTPEditTextActivity edit = openCopy(server, notes, "/notes.txt");
		// The text loads from the local copy in the background, so the field is polled.
		waitFor("the text to load", () -> text(edit, R.id.contentTextView).equals("first line\nsecond line"));
		assertEquals("notes", text(edit, R.id.filename));
		type(edit, R.id.contentTextView, "changed text");
		shadowOf(edit).clickMenuItem(R.id.save_file);
		waitFor("the edited file to upload", edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("changed text", read(notes));
		// Saving under the same name replaces the file in place; home still holds only notes.txt.
		assertArrayEquals(new String[] { "notes.txt" }, home.list());

		// A new name while editing uploads under that name and removes the old file.
		FTPEditTextActivity rename = openCopy(server, notes, "/notes.txt");
		waitFor("the text to load", () -> text(rename, R.id.contentTextView).equals("changed text"));
		type(rename, R.id.filename, "renamed");
		shadowOf(rename).clickMenuItem(R.id.save_file);
		waitFor("the renamed file to upload", rename::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
		// Only renamed.txt remains, so the old remote name was removed after the upload.
		assertArrayEquals(new String[] { "renamed.txt" }, home.list());
		assertEquals("changed text", read(new File(home, "renamed.txt")));
	}

	@Test
	public void refusedUploadKeepsTheRemoteText() throws Exception {
		Map<String, String> server = storeServer("local", PASSWORD);
		File full = new File(home, "full.txt");
		Files.write(full.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		// The name full.txt matches the refusal, so the STOR of the edit is rejected.
		FTPEditTextActivity edit = openCopy(server, full, "/full.txt");
		waitFor("the text to load", () -> text(edit, R.id.contentTextView).equals("kept"));
		type(edit, R.id.contentTextView, "changed");
		shadowOf(edit).clickMenuItem(R.id.save_file);
		waitFor("the upload to fail", edit::isFinishing);
		// A refused upload ends the editor with RESULT_CANCELED, and the remote file keeps its old
		// text.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
		assertEquals("kept", read(full));
	}

	@Test
	public void refusedLoginSavesNothing() throws Exception {
		// This record's password does not match the server's.
		Map<String, String> server = storeServer("wrong password", "not the password");
		FTPEditTextActivity create = openEditor(server, EditFileType.CreateFile,
				CommonApplication.getApplicationTempChildDirectory().getPath(), "/");
		type(create, R.id.filename, "notes");
		type(create, R.id.contentTextView, "text");
		shadowOf(create).clickMenuItem(R.id.save_file);
		waitFor("the upload to fail", create::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(create).getResultCode());
		// The toast text is also the assertion message, so a mismatch shows what was displayed.
		assertTrue(latestToast(), latestToast().contains(create.getString(R.string.FTPError_67)));
		// Nothing was written on the server after the refused login.
		assertEquals(0, home.list().length);
	}

	/** The local copy the file manager downloads to a temporary folder before editing. */
	private static FTPEditTextActivity openCopy(Map<String, String> server, File remote, String remotePath)
			throws Exception {
		// Files.copy without options throws if the target exists, so a second copy of the same
		// name needs the earlier one gone from the temp folder.
		File copy = new File(CommonApplication.getApplicationTempChildDirectory(), remote.getName());
		Files.copy(remote.toPath(), copy.toPath());
		// ModifyFile pairs the local copy with the remote path the save uploads to.
		return openEditor(server, EditFileType.ModifyFile, copy.getPath(), remotePath);
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
