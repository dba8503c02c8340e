/*
 * Drives the FTPPreferences screen through its preference fragment with simulated row taps,
 * list-dialog choices and folder-picker results, then reads each value back through static readers
 * on AppPrivatePreferences, FileBasePreference, WifiSharePreference, FTPPrivatePreferences and
 * RootAccess. The helpers tap, choose and pickFolder each idle the main looper after their click,
 * so the work a click posts has run before the next assertion. The last part stops the Wi-Fi
 * share, picks its folder, and fetches a file over HTTP to show that the restarted share serves
 * that folder.
 */
package com.telvoria.ftpfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telvoria.R;
import com.telvoria.application.FileCommonApplication;
import com.telvoria.filemanager.FileReceiverAction;
import com.telvoria.filemanager.PickDirectoryActivity;
import com.telvoria.preferences.AppPrivatePreferences;
import com.telvoria.preferences.FileBasePreference;
import com.telvoria.preferences.WifiSharePreference;
import com.telvoria.system.RootAccess;
import com.telvoria.utils.EncodingUtils;

/**
 * The settings screen as a user changes it; each setting is then read back through the call the
 * app's code makes (and the Wi-Fi share serves the folder picked for it).
 */
@RunWith(RobolectricTestRunner.class)
public class FTPPreferencesTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void eachSettingReachesItsReader() throws Exception {
		// Runs before the activity is built, so the screen starts with external storage already
		// mounted.
		FtpServerTestBase.mountStorage();
		FTPPreferences screen = Robolectric.buildActivity(FTPPreferences.class).setup().get();
		// Drains work posted during setup so the fragment is in place before it is looked up.
		ShadowLooper.idleMainLooper();
		PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
		assertNotNull(settings.findPreference("FTPSettings"));

		// Encoding and order: lists in a dialog.
		choose(settings, "Encoding_Key", new EncodingUtils().encodingsKeysList().indexOf("GBK"));
		assertEquals("GBK", AppPrivatePreferences.getEncodingName());
		assertEquals(new EncodingUtils().getEncodingAndDisplayName("GBK"), settings.findPreference("Encoding_Key").getSummary());
		// The stored value equals the chosen position (2), and the summary is the entry at that
		// same index of R.array.list_by.
		choose(settings, "File_field_orderBy", 2);
		assertEquals(2, FileBasePreference.getOrderBy());
		assertEquals(screen.getResources().getStringArray(R.array.list_by)[2],
				settings.findPreference("File_field_orderBy").getSummary());

		// Switches.
		tap(settings, "show_hidden_files_folders");
		assertTrue(WifiSharePreference.isShowHiddenFiles());
		// Toggling hidden files also broadcasts FILE_RECEIVE_ACTION_NAME; the check scans every
		// broadcast the application has sent so far.
		assertTrue(shadowOf(screen.getApplication()).getBroadcastIntents().stream()
				.anyMatch(sent -> FileReceiverAction.FILE_RECEIVE_ACTION_NAME.equals(sent.getAction())));
		tap(settings, "show_protected_folder");
		assertTrue(WifiSharePreference.isShowProtectedFolder());
		tap(settings, "wifi_auto_running");
		assertTrue(WifiSharePreference.getWifiAutoRunning());
		tap(settings, "wifi_run_background");
		assertTrue(WifiSharePreference.getWifiRunBackground());
		tap(settings, "FTPDisabledTimeOut");
		assertTrue(FTPPrivatePreferences.getDisabledTimeout());
		// A second tap turns it off again, so the row toggles the value rather than only setting
		// it.
		tap(settings, "FTPDisabledTimeOut");
		assertFalse(FTPPrivatePreferences.getDisabledTimeout());

		// Root access: offered on a rooted device (the test machines run as root) and ticked when su gives root.
		CheckBoxPreference root = (CheckBoxPreference) settings.findPreference("gain_root_access");
		// The row must be enabled before the tap, or the click would not change it.
		assertTrue(root.isEnabled());
		tap(settings, "gain_root_access");
		assertTrue(root.isChecked());
		assertTrue(RootAccess.isAbsoluteExecute());

		// Default folder: picked in PickDirectoryActivity.
		File explorer = temp.newFolder("explorer");
		// Request code 1001 for the explorer folder and 1000 for the share folder; pickFolder
		// fails if the screen uses another code.
		pickFolder(screen, settings, "fileexplorer_default_dir", 1001, explorer);
		assertEquals(explorer, WifiSharePreference.getFileExplorerDefaultDirectory());
		assertEquals(explorer.getPath(), settings.findPreference("fileexplorer_default_dir").getSummary());

		// Wi-Fi share folder: a stopped share starts again on the folder picked.
		FileCommonApplication app = (FileCommonApplication) screen.getApplication();
		// Starting and then stopping leaves the share stopped, so only the folder pick can make it
		// alive again.
		app.startServer();
		app.stopServer(true);
		File shared = temp.newFolder("shared");
		// The file exists before the pick, so the restarted share has something to serve.
		Files.write(new File(shared, "hello.txt").toPath(), "shared text".getBytes("UTF-8"));
		pickFolder(screen, settings, "httpserver_default_dir", 1000, shared);
		assertEquals(shared, WifiSharePreference.getWIFIDefaultDirectory());
		assertEquals(shared.getPath(), settings.findPreference("httpserver_default_dir").getSummary());
		try {
			assertTrue(app.getWifi_share().isAlive());
			// The body must equal the text written into the picked folder, which ties the share's
			// root to that folder.
			assertEquals("shared text", get("http://127.0.0.1:" + app.getHTTPPort() + "/hello.txt?type=download"));
		} finally {
			// Stops the share even when an assertion fails, so it does not keep running after the
			// test.
			app.stopServer(true);
		}
	}

	/** Taps the row of a preference as a user does. */
	private static void tap(PreferenceFragment settings, String key) {
		Preference preference = settings.findPreference(key);
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Compares by identity: the adapter's items are the Preference objects themselves, so
			// a key that is missing (null) matches no row.
			if (adapter.getItem(i) == preference) {
				// No view is passed; the list's item-click listener still gets the position and
				// id.
				list.performItemClick(null, i, adapter.getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Reached when no row holds the preference, for example when the key is absent from this
		// fragment.
		fail(key + " is not on the screen");
	}

	private static void choose(PreferenceFragment settings, String key, int index) {
		tap(settings, key);
		// The list dialog the tap just opened is the latest alert dialog.
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The position is passed as the id as well.
		choices.performItemClick(null, index, index);
		ShadowLooper.idleMainLooper();
	}

	private static void pickFolder(Activity screen, PreferenceFragment settings, String key, int requestCode, File folder) {
		tap(settings, key);
		// Takes the result request the tap started, so a later call sees only newer requests.
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(PickDirectoryActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(requestCode, pick.requestCode);
		// Hands back the original intent with RESULT_OK and a file Uri, which is how the screen
		// learns the folder.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder)));
		ShadowLooper.idleMainLooper();
	}

	private static String get(String address) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies until end of stream, so the whole response body is read.
			in.transferTo(out);
			return out.toString("UTF-8");
		} finally {
			// Disconnects after the stream is closed, whether or not reading failed.
			connection.disconnect();
		}
	}
}
