/*
 * Runs the base class's FTP server with a ftplet that refuses LIST inside /incoming, then saves a
 * new text file there through the FTP editor. It then walks the three log screens: all servers,
 * one server's runs, and one run's entries. The detail screen's menu filters the two entries by
 * result. Clearing a run returns RESULT_OK to the runs screen, which is then empty. Clearing all
 * logs empties the log directory.
 */
package com.telvoria.webfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.telvoria.R;
import com.telvoria.application.CommonApplication;
import com.telvoria.filemanager.EditFileType;
import com.telvoria.ftpfile.FTPEditTextActivity;
import com.telvoria.ftpfile.FtpServerTestBase;

/**
 * Transfer logs: a new text file saved into an upload-only folder (the server refuses to list it,
 * accepts the upload) leaves one log with a failure and a success; the log screens list it,
 * filter it, switch edit mode and clear it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogListActivityTest extends FtpServerTestBase {

	@Override
	protected void configure(FtpServerFactory factory) {
		// This ftplet is registered on the factory under the name "uploadOnly", replacing any
		// earlier ftplet map.
		Ftplet uploadOnly = new DefaultFtplet() {
			@Override
			public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
				// For example, LIST in /incoming gets a 550 reply, and SKIP stops the server from
				// handling the command any further. Every other command, including the upload
				// itself, returns DEFAULT and proceeds as usual.
				if (request.getCommand().equalsIgnoreCase("LIST") && session.getFileSystemView().getWorkingDirectory().getAbsolutePath().startsWith("/incoming")) {
					session.write(new DefaultFtpReply(550, "Listing is not allowed here."));
					return FtpletResult.SKIP;
				}
				return FtpletResult.DEFAULT;
			}
		};
		Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
		ftplets.put("uploadOnly", uploadOnly);
		factory.setFtplets(ftplets);
	}

	@Test
	public void listFilterAndClearLogs() throws Exception {
		// The folder is created in the server's home before the editor saves into it.
		new File(home, "incoming").mkdir();
		// "drop box" is the display name the logs are grouped under, as the first row below shows.
		Map<String, String> server = storeServer("drop box", PASSWORD);
		// The editor opens in create mode, with the app's temporary directory as its local folder
		// and "/incoming" as the remote folder.
		FTPEditTextActivity editor = openEditor(server, EditFileType.CreateFile,
				CommonApplication.getApplicationTempChildDirectory().getPath(), "/incoming");
		type(editor, R.id.filename, "report");
		type(editor, R.id.contentTextView, "numbers");
		shadowOf(editor).clickMenuItem(R.id.save_file);
		// Waits until the editor is finishing, which the test takes as the end of the upload.
		waitFor("the upload", editor::isFinishing);
		assertTrue(new File(home, "incoming/report.txt").exists());

		// All logs: one folder per server.
		LogListActivity logs = Robolectric.buildActivity(LogListActivity.class).setup().get();
		ListView logsList = (ListView) logs.findViewById(R.id.listView1);
		// One row, since only one server has written logs.
		assertEquals(1, logsList.getAdapter().getCount());
		assertEquals("drop box", row(logsList, 0));
		// Edit mode is switched on and back off, and the adapter follows both times.
		logs.setAdapterEditing();
		assertTrue(logs.getAdapterEditMode());
		logs.setEditing(false);
		assertFalse(logs.getAdapterEditMode());

		// The server's logs: one file per run.
		logsList.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult openServer = shadowOf(logs).getNextStartedActivityForResult();
		LogItemActivity serverLogs = Robolectric.buildActivity(LogItemActivity.class, openServer.intent).setup().get();
		assertEquals("drop box", ((TextView) serverLogs.findViewById(R.id.historyTitleTv)).getText().toString());
		ListView runs = (ListView) serverLogs.findViewById(R.id.listView1);
		assertEquals(1, runs.getAdapter().getCount());
		// Each run is a log file, so its row name ends in ".txt".
		assertTrue(row(runs, 0).endsWith(".txt"));

		// One run's entries, filtered by the menu.
		runs.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult openRun = shadowOf(serverLogs).getNextStartedActivityForResult();
		LogDetailActivity detail = Robolectric.buildActivity(LogDetailActivity.class, openRun.intent).setup().get();
		ListView entries = (ListView) detail.findViewById(R.id.listView1);
		// Two entries: the refused listing logged as a failure and the upload logged as a success.
		assertEquals(2, entries.getAdapter().getCount());
		String newText = detail.getString(R.string.newtextfile);
		shadowOf(detail).clickMenuItem(R.id.item_success);
		assertEquals(1, entries.getAdapter().getCount());
		// A row reads "<result> <new text file label> ..." and ends with the remote path. The row
		// text is the assertion message, so a failure shows it.
		assertTrue(row(entries, 0), row(entries, 0).startsWith("Success " + newText + " "));
		assertTrue(row(entries, 0).endsWith("/incoming/report.txt"));
		shadowOf(detail).clickMenuItem(R.id.item_failure);
		assertEquals(1, entries.getAdapter().getCount());
		assertTrue(row(entries, 0), row(entries, 0).startsWith("Failure " + newText + " "));
		shadowOf(detail).clickMenuItem(R.id.item_all);
		assertEquals(2, entries.getAdapter().getCount());
		detail.setEditing(true);
		assertTrue(detail.getAdapterEditMode());

		// Clear on one run deletes that log and goes back to the server's logs.
		confirmClear(detail);
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Robolectric does not hand results back on its own. receiveResult passes the detail
		// screen's result to the runs screen, which must then show no runs.
		shadowOf(serverLogs).receiveResult(openRun.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(0, runs.getAdapter().getCount());

		// Clear on all logs empties the log folder.
		assertEquals(1, logsList.getAdapter().getCount());
		confirmClear(logs);
		assertEquals(0, logsList.getAdapter().getCount());
		// Clearing must leave no entries at all in the log directory, not even empty server
		// folders.
		assertEquals(0, CommonApplication.getApplicationLogDirectory().list().length);
		// The server's log folder is gone: no runs.
		serverLogs = Robolectric.buildActivity(LogItemActivity.class, openServer.intent).setup().get();
		assertEquals(0, ((ListView) serverLogs.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	/**
	 * Also called with LogDetailActivity, which the call above shows is a LogListActivity. The
	 * first idle lets the confirm dialog show. The second lets the clear that follows the positive
	 * button finish before the caller asserts.
	 */
	private static void confirmClear(LogListActivity screen) {
		screen.findViewById(R.id.clearButton).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.ConfirmClear), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reads the file-name text view of a freshly built row at the given position.
	 */
	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView_file))
				.getText().toString();
	}
}
