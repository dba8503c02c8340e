/*
 * Drives FTPServerActivity with AddFTPServer and EditFTPServer as a user does: the list starts an
 * editor for a result, the test builds that editor from the started intent, fills in its fields,
 * clicks the unlabelled Save button found by its text, and passes the editor's result back with
 * receiveResult. Stored entries are checked through WebUtils, including that the saved list string
 * never holds the plain password while getPassword still returns it. The second test seeds the
 * store directly, then checks the sort order, ticking and deleting several rows, and returning a
 * chosen name to the caller.
 */
package com.telvoria.ftpfile;

import static com.telvoria.ftpfile.FtpServerTestBase.findByText;
import static com.telvoria.ftpfile.FtpServerTestBase.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvoria.R;
import com.telvoria.utils.EncodingUtils;
import com.telvoria.webcommon.WebUtils;

/**
 * The FTP server list: add a server with every field, refusals of bad names, edit it, delete
 * several at once, and choose one for the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class FTPServerActivityTest {

	@Test
	public void addAndEditServer() {
		// setup() runs the activity up to resumed, so its views exist.
		FTPServerActivity list = Robolectric.buildActivity(FTPServerActivity.class).setup().get();
		list.findViewById(R.id.AddServerBtn).performClick();
		ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(AddFTPServer.class.getName(), add.intent.getComponent().getClassName());

		// The editor is built from the exact intent the list started, so it gets the same extras.
		AddFTPServer editor = Robolectric.buildActivity(AddFTPServer.class, add.intent).setup().get();
		// Save has no id; findByText returns the first view, depth first, whose text equals
		// "Save".
		View save = findByText(editor.getWindow().getDecorView(), "Save");
		// An empty form is refused with the NameNotNull toast and the editor stays open.
		save.performClick();
		assertEquals(editor.getString(R.string.NameNotNull), latestToast());
		assertFalse(editor.isFinishing());

		text(editor, R.id.serverAddressTxt, "127.0.0.1");
		// The colon makes the name invalid even though an address is filled in, so the
		// NameIncludeSpecialChar toast is expected.
		text(editor, R.id.serverNameTxt, "my:home");
		save.performClick();
		assertEquals(editor.getString(R.string.NameIncludeSpecialChar), latestToast());

		text(editor, R.id.serverNameTxt, "Home");
		text(editor, R.id.portTxt, "2121");
		text(editor, R.id.usernameTxt, "anna");
		text(editor, R.id.passwordTxt, "secret 1");
		text(editor, R.id.timeZoneDiffTxt, "-5");
		// The position of "GBK" in encodingsKeysList doubles as the spinner position; the same
		// value is checked again when the entry is edited.
		int gbk = new EncodingUtils().encodingsKeysList().indexOf("GBK");
		((Spinner) editor.findViewById(R.id.spinnerType)).setSelection(1);
		((Spinner) editor.findViewById(R.id.spinnerEncoding)).setSelection(gbk);
		((Spinner) editor.findViewById(R.id.spinnerTransferMode)).setSelection(1);
		save.performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertEquals("Home", shadowOf(editor).getResultIntent().getStringExtra("key"));
		// The raw saved list must not contain "secret 1", yet getPassword returns it below, so
		// WebUtils turns the stored form back into the plain password.
		assertFalse(WebUtils.getWebListString().contains("secret 1"));

		Map<String, String> home = WebUtils.getWebInfoByName("Home");
		assertEquals("127.0.0.1", WebUtils.getHost(home));
		assertEquals("2121", WebUtils.getPort(home));
		assertEquals("anna", WebUtils.getUserName(home));
		assertEquals("secret 1", WebUtils.getPassword(home));
		assertEquals("GBK", WebUtils.getEncodingName(home));
		// Spinner positions are stored as strings: type 1, transfer mode 1, and webType "0", which
		// the form does not set.
		assertEquals("1", home.get(WebUtils.type));
		assertEquals("1", home.get(WebUtils.transferMode));
		assertEquals("-5", home.get(WebUtils.timeZoneDiff));
		assertEquals("0", home.get(WebUtils.webType));

		// The list refreshes only once it receives the editor's result, hence a count of 1 right
		// after.
		shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		ListView listView = (ListView) list.findViewById(R.id.listView1);
		assertEquals(1, listView.getAdapter().getCount());
		// A null convertView makes the adapter build a new row for position 0, here the Home
		// server.
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("Home", ((TextView) row.findViewById(R.id.textView_file)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.textView_detail)).getText().toString());

		// A second server under a name already taken is refused.
		list.findViewById(R.id.AddServerBtn).performClick();
		AddFTPServer second = Robolectric.buildActivity(AddFTPServer.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		text(second, R.id.serverNameTxt, "Home");
		text(second, R.id.serverAddressTxt, "ftp.example");
		findByText(second.getWindow().getDecorView(), "Save").performClick();
		// The refusal text is NameExists formatted with the taken name.
		assertEquals(second.getString(R.string.NameExists, "Home"), latestToast());
		assertFalse(second.isFinishing());
		// Saved again under a new name, the other server keeps its password encrypted.
		text(second, R.id.serverNameTxt, "Spare");
		findByText(second.getWindow().getDecorView(), "Save").performClick();
		assertTrue(second.isFinishing());
		// Rewriting the whole list for a new entry must not expose the earlier entry's password.
		assertFalse(WebUtils.getWebListString().contains("secret 1"));
		assertEquals("secret 1", WebUtils.getPassword(WebUtils.getWebInfoByName("Home")));

		// Edit: the row's edit button opens the stored entry with every field filled in.
		row.findViewById(R.id.downloadBtn).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(EditFTPServer.class.getName(), edit.intent.getComponent().getClassName());
		EditFTPServer changer = Robolectric.buildActivity(EditFTPServer.class, edit.intent).setup().get();
		// The title field shows the name of the entry being edited.
		assertEquals("Home", text(changer, R.id.serverTitleTxt));
		assertEquals("Home", text(changer, R.id.serverNameTxt));
		assertEquals("2121", text(changer, R.id.portTxt));
		assertEquals("secret 1", text(changer, R.id.passwordTxt));
		assertEquals("-5", text(changer, R.id.timeZoneDiffTxt));
		assertEquals(1, ((Spinner) changer.findViewById(R.id.spinnerType)).getSelectedItemPosition());
		assertEquals(gbk, ((Spinner) changer.findViewById(R.id.spinnerEncoding)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) changer.findViewById(R.id.spinnerTransferMode)).getSelectedItemPosition());

		text(changer, R.id.serverNameTxt, "Office");
		text(changer, R.id.serverAddressTxt, "ftp.office.test");
		findByText(changer.getWindow().getDecorView(), "Save").performClick();
		assertTrue(changer.isFinishing());
		shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(changer).getResultIntent());

		// Saving under a new name replaces the entry, so no entry named Home remains.
		assertNull(WebUtils.getWebInfoByName("Home"));
		Map<String, String> office = WebUtils.getWebInfoByName("Office");
		assertEquals("ftp.office.test", WebUtils.getHost(office));
		assertEquals("secret 1", WebUtils.getPassword(office));
		assertEquals("GBK", WebUtils.getEncodingName(office));
		// The two entries are Office and Spare, with Office at position 0.
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals("Office", WebUtils.getDisplayName((Map<String, String>) listView.getAdapter().getItem(0)));
	}

	@Test
	public void deleteSeveralAndChooseOne() {
		// Stored in the order beta, Alpha, gamma, but shown below as Alpha, beta, gamma, so the
		// list sorts rather than keeping store order.
		for (String name : new String[] { "beta", "Alpha", "gamma" }) {
			Map<String, String> server = new HashMap<String, String>();
			server.put(WebUtils.displayName, name);
			server.put(WebUtils.host, name + ".example");
			// Each pass reads the saved list, appends one entry and saves the whole list back, so
			// all three names end up stored.
			List<Map<String, String>> stored = WebUtils.getWebListObject();
			stored.add(server);
			WebUtils.saveWebList(stored);
		}
		// Launched with ACTION_GET_CONTENT, tapping a row outside edit mode returns that server's
		// name, as checked at the end.
		Intent launch = new Intent(Intent.ACTION_GET_CONTENT);
		FTPServerActivity list = Robolectric.buildActivity(FTPServerActivity.class, launch).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.listView1);
		assertEquals("Alpha", name(listView, 0));
		assertEquals("beta", name(listView, 1));
		assertEquals("gamma", name(listView, 2));

		// Edit mode: tapping rows ticks them; the delete bar shows once something is ticked.
		View bottom = list.findViewById(R.id.linearLayout_bottom);
		// The delete bar stays hidden until at least one row is ticked.
		assertEquals(View.GONE, bottom.getVisibility());
		list.findViewById(R.id.editButton).performClick();
		// Ticks Alpha (position 0) and gamma (position 2).
		tap(listView, 0);
		tap(listView, 2);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		// A row drawn again, or reused for another server, shows that server's tick.
		View row = listView.getAdapter().getView(0, null, listView);
		assertTrue(((CheckBox) row.findViewById(R.id.CheckBox01)).isChecked());
		// Passing the ticked row as convertView for position 1 checks that a reused row shows
		// beta's own unticked state.
		row = listView.getAdapter().getView(1, row, listView);
		assertFalse(((CheckBox) row.findViewById(R.id.CheckBox01)).isChecked());
		list.findViewById(R.id.deleteBtn).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The question is ask_to_delete_int_para formatted with the count of ticked rows, here 2.
		assertEquals(list.getString(R.string.ask_to_delete_int_para, 2), shadowOf(dialog).getMessage().toString());
		// Confirms the deletion and idles the looper so the delete and list refresh run before the
		// checks.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Only beta remains, both in the adapter and in the store.
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("beta", name(listView, 0));
		assertEquals(1, WebUtils.getWebListObject().size());
		assertNull(WebUtils.getWebInfoByName("Alpha"));

		// Out of edit mode, tapping a server returns its name to the caller.
		list.findViewById(R.id.editButton).performClick();
		tap(listView, 0);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The chosen server's name comes back under the PARAMETER_FILEPATH_STRING extra.
		assertEquals("beta", shadowOf(list).getResultIntent().getStringExtra("PARAMETER_FILEPATH_STRING"));
	}

	/**
	 * Sets an EditText's content; the overload below reads any TextView back.
	 */
	private static void text(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static String name(ListView listView, int position) {
		View row = listView.getAdapter().getView(position, null, listView);
		String shown = ((TextView) row.findViewById(R.id.textView_file)).getText().toString();
		// Cross-checks the drawn row's text against the display name of the adapter item at the
		// same position.
		assertEquals(WebUtils.getDisplayName((Map<String, String>) listView.getAdapter().getItem(position)), shown);
		return shown;
	}

	private static void tap(ListView listView, int position) {
		View row = listView.getAdapter().getView(position, null, listView);
		assertNotNull(row);
		// Clicks with a freshly built row and uses the position as the id.
		listView.performItemClick(row, position, position);
	}
}
