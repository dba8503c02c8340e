/*
 * Drives each picker as a user would: it taps rows, presses the edit button that acts as done, or
 * presses back. It then reads the result code and result intent through the activity's Robolectric
 * shadow. The upload picker is also checked with and without a server name in its intent.
 */
package com.telvoria.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import com.telvoria.R;

/**
 * The pickers other screens open: each returns what it says it returns.
 */
public class PickersTest extends FileManagerTestBase {

	@Test
	public void pickFilesReturnsTheTickedFiles() throws Exception {
		File a1 = file("a.txt", "a");
		File b1 = file("b.txt", "b");
		file("c.txt", "c");
		PickFilesActivity p = open(PickFilesActivity.class, "a.txt", "b.txt", "c.txt");
		// No select call is needed: taps on this picker tick rows directly, and c.txt stays
		// unticked.
		tap(p, "a.txt");
		tap(p, "b.txt");
		click(p, R.id.editButton); // done
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		Intent result = shadowOf(p).getResultIntent();
		assertEquals(Arrays.asList(a1.getPath(), b1.getPath()), result.getStringArrayListExtra("PARAMETER_LIST"));
		// The second extra holds the folder the picker was showing, here the home folder itself.
		assertEquals(root.getPath(), result.getStringExtra("PARAMETER_FILEPATH_STRING"));
		assertTrue(p.isFinishing());
	}

	@Test
	public void pickDirectoryReturnsTheShownFolderOrCancels() throws Exception {
		dir("docs/inner");
		PickDirectoryActivity p = open(PickDirectoryActivity.class, "docs");
		// Opening docs first makes the returned URI name the folder shown at done, not the home
		// folder.
		tap(p, "docs");
		waitShown(p, "inner");
		click(p, R.id.editButton); // done
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals(Uri.fromFile(new File(root, "docs")), shadowOf(p).getResultIntent().getData());

		p = open(PickDirectoryActivity.class, "docs");
		// Back while at the home folder ends the picker with a cancel instead of moving up.
		p.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
		assertTrue(p.isFinishing());
	}

	@Test
	public void pickFileManagerReturnsTheFilesToUploadOnlyForAServer() throws Exception {
		File a1 = file("a.txt", "a");
		PickFileManager p = open(PickFileManager.class, "a.txt");
		// The intent carries no PARAMETER_SERVER_DISPLAYNAME, so confirming the dialog only shows
		// the PleaseConnectServer toast and the picker stays open.
		select(p, "a.txt");
		click(p, R.id.chooseFilesBtn);
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(p.getString(R.string.PleaseConnectServer), toast());
		assertFalse(p.isFinishing());

		Intent intent = new Intent().putExtra("PARAMETER_SERVER_DISPLAYNAME", "server");
		p = start(PickFileManager.class, intent);
		waitShown(p, "a.txt");
		select(p, "a.txt");
		click(p, R.id.chooseFilesBtn);
		// With a name, the title joins Upload, to and the name with single spaces.
		assertEquals(p.getString(R.string.Upload) + " " + p.getString(R.string.to) + " server",
				shadowOf(dialog()).getTitle().toString());
		clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals(Arrays.asList(a1.getPath()), shadowOf(p).getResultIntent().getStringArrayListExtra("PARAMETER_LIST"));
	}

	@Test
	public void fileUploadActivityBrowsesLikeTheFileManager() throws Exception {
		file("docs/a.txt", "a");
		FileUploadActivity u = open(FileUploadActivity.class, "docs");
		tap(u, "docs");
		waitShown(u, "a.txt");
		// Back inside docs returns to the home folder rather than finishing the screen.
		u.onBackPressed();
		waitShown(u, "docs");
	}
}
