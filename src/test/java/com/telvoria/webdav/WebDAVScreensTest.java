package com.telvoria.webdav;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvoria.R;
import com.telvoria.ftpfile.FtpServerTestBase;
import com.telvoria.webcommon.WebUtils;

/**
 * The WebDAV screens, started by intent: the server list, the add form, the edit form on a
 * stored entry, and the settings without the FTP group.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDAVScreensTest {

	@Test
	public void screensOpen() {
		// An entry is a plain map keyed by WebUtils constants.
		Map<String, String> stored = new HashMap<String, String>();
		stored.put(WebUtils.displayName, "dav");
		stored.put(WebUtils.host, "http://127.0.0.1/dav");
		stored.put(WebUtils.userName, "anna");
		stored.put(WebUtils.password, "secret");
		stored.put(WebUtils.webType, "1");
		// The password is encrypted before saving. Later, the editor shows "secret" and
		// getPassword returns "secret", so reading must undo the encryption.
		WebUtils.encryptPassword(stored);
		// The stored list is read and appended to so that saveWebList writes the whole list back.
		List<Map<String, String>> list = WebUtils.getWebListObject();
		list.add(stored);
		WebUtils.saveWebList(list);

		WebDAVServerActivity servers = Robolectric.buildActivity(WebDAVServerActivity.class).setup().get();
		ListView listView = (ListView) servers.findViewById(R.id.listView1);
		assertEquals(1, listView.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row, whose views are clicked below.
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("dav", ((TextView) row.findViewById(R.id.textView_file)).getText().toString());

		servers.findViewById(R.id.AddServerBtn).performClick();
		// The add button starts an activity for result. Its captured intent builds the add form as
		// if that form had been launched.
		ShadowActivity.IntentForResult add = shadowOf(servers).getNextStartedActivityForResult();
		AddWebDAVServer adder = Robolectric.buildActivity(AddWebDAVServer.class, add.intent).setup().get();
		assertEquals("http://", text(adder, R.id.serverAddressTxt));
		assertEquals(View.GONE, adder.findViewById(R.id.tableRowPort).getVisibility());

		row.findViewById(R.id.downloadBtn).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(servers).getNextStartedActivityForResult();
		// The class name shows that this row button opens the edit form.
		assertEquals(EditWebDAVServer.class.getName(), edit.intent.getComponent().getClassName());
		EditWebDAVServer editor = Robolectric.buildActivity(EditWebDAVServer.class, edit.intent).setup().get();
		// Both the title and the name field show the stored display name.
		assertEquals("dav", text(editor, R.id.serverTitleTxt));
		assertEquals("dav", text(editor, R.id.serverNameTxt));
		assertEquals("http://127.0.0.1/dav", text(editor, R.id.serverAddressTxt));
		assertEquals("anna", text(editor, R.id.usernameTxt));
		assertEquals("secret", text(editor, R.id.passwordTxt));
		((EditText) editor.findViewById(R.id.serverAddressTxt)).setText("http://127.0.0.1/files");
		// The Save button is looked up by its label in the window's views.
		FtpServerTestBase.findByText(editor.getWindow().getDecorView(), "Save").performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// Still one entry, so saving replaced the edited entry rather than adding a second one.
		assertEquals(1, WebUtils.getWebListObject().size());
		Map<String, String> saved = WebUtils.getWebInfoByName("dav");
		assertEquals("http://127.0.0.1/files", WebUtils.getHost(saved));
		// The password and type survive the edit unchanged, and the password still reads back in
		// plain form.
		assertEquals("secret", WebUtils.getPassword(saved));
		assertEquals("1", saved.get(WebUtils.webType));

		WebDavPreferences settings = Robolectric.buildActivity(WebDavPreferences.class).setup().get();
		// Idled so work posted to the main thread during setup has run before the fragment is
		// looked up in android.R.id.content.
		ShadowLooper.idleMainLooper();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		assertNotNull(fragment.findPreference("Encoding_Key"));
		assertNull(fragment.findPreference("FTPSettings"));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
