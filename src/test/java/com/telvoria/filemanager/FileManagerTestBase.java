package com.telvoria.filemanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.telvoria.R;
import com.telvoria.preferences.WifiSharePreference;


/**
 * Shared helpers: a temporary home folder for the file manager, and the user's gestures on its
 * screen (row taps, long-press menus, options menu, dialogs), waiting for the background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FileManagerTestBase {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected File root;

	@Before
	public void setUpHome() {
		root = temp.getRoot();
		WifiSharePreference.saveFileExplorerDefaultDirectory(root);
	}

	/** Writes a file (and its folders) under the home folder. */
	protected File file(String path, String text) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	protected File dir(String path) {
		File f = new File(root, path);
		f.mkdirs();
		return f;
	}

	protected static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens a file manager screen and waits until it lists the given names. */
	protected <T extends FileManagerBase> T open(Class<T> cls, String... names) {
		final T a = start(cls, new Intent());
		waitShown(a, names);
		// the first listing has ended (a new one cancels the one that runs)
		waitUntil(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(a, "searchFileAsyncTask")).getStatus()
				== AsyncTask.Status.FINISHED);
		return a;
	}

	/** Runs the main looper and short sleeps until the condition holds (at most about 10 s). */
	protected static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView1);
	}

	/** The names the list shows, in order. */
	protected static List<String> shown(Activity a) {
		List<String> names = new ArrayList<String>();
		ListView list = list(a);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			names.add(item instanceof FileListItem ? ((FileListItem) item).getFile().getName()
					: ((com.telvoria.archivelib.ZipEntry) item).getName());
		}
		return names;
	}

	protected static void waitShown(final Activity a, String... names) {
		final List<String> expected = Arrays.asList(names);
		waitUntil(() -> shown(a).equals(expected));
	}

	private static View row(Activity a, String name) {
		ListView list = list(a);
		shadowOf(list).populateItems();
		int pos = shown(a).indexOf(name);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** Taps a row. */
	protected static void tap(Activity a, String name) {
		int pos = shown(a).indexOf(name);
		list(a).performItemClick(row(a, name), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns on edit mode with the edit button and ticks the rows. */
	protected static void select(Activity a, String... names) {
		a.findViewById(R.id.editButton).performClick();
		for (String name : names) {
			tap(a, name);
		}
	}

	/** Long-presses a row and picks an item of its context menu. */
	protected static void contextItem(Activity a, String name, int itemId) {
		list(a).showContextMenuForChild(row(a, name));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no such context menu item");
	}

	protected static void optionsItem(Activity a, int itemId) {
		shadowOf(a).clickMenuItem(itemId);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity a, int viewId) {
		a.findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int viewId, String text) {
		((TextView) a.findViewById(viewId)).setText(text);
	}

	/** The text field of the latest dialog. */
	protected static EditText dialogInput() {
		return (EditText) shadowOf(dialog()).getView();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void clickButton(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
