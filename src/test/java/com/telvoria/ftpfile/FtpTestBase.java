package com.telvoria.ftpfile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.telvoria.enums.FileExistsActionType;
import com.telvoria.webbase.R;
import com.telvoria.webcommon.FileWebItem;
import com.telvoria.webcommon.WebUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import me.maxwin.view.XListView;

import org.apache.ftpserver.FtpServerFactory;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The test FTP server of FtpServerTestBase, refusing DELE for any name holding "locked", and
 * helpers that drive FTPFileManagerActivity as a user does.
 */
public abstract class FtpTestBase extends FtpServerTestBase {
	protected FTPFileManagerActivity activity;

	@Override
	protected void configure(FtpServerFactory factory) {
		refuse(factory, "DELE", "locked", 550, "Permission denied.");
	}

	/**
	 * Starts the launcher, taps the server button, taps the server's row in FTPServerActivity and
	 * hands that screen's result back (request 1001), then waits for the listing.
	 */
	protected FTPFileManagerActivity connect(String name, int port, String password) {
		storeServer(name, port, password);
		activity = Robolectric.buildActivity(FTPFileManagerActivity.class).setup().get();
		activity.getActionBar().getCustomView().findViewById(R.id.serverBtn).performClick();
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(FTPServerActivity.class.getName(), request.getComponent().getClassName());
		FTPServerActivity servers = Robolectric.buildActivity(FTPServerActivity.class, request).setup().get();
		ListView rows = (ListView) servers.findViewById(R.id.listView1);
		for (int i = 0; i < rows.getCount(); i++) {
			if (name.equals(WebUtils.getDisplayName((Map<String, String>) rows.getItemAtPosition(i)))) {
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
			}
		}
		assertTrue(servers.isFinishing());
		shadowOf(activity).receiveResult(request, shadowOf(servers).getResultCode(), shadowOf(servers).getResultIntent());
		waitDone();
		return activity;
	}

	protected FTPFileManagerActivity connect() {
		return connect("local", port, PASSWORD);
	}

	/** Runs the main looper until the condition holds and no progress dialog shows (at most 20 s). */
	protected static void waitFor(BooleanSupplier condition) {
		waitUntil(() -> !busy() && condition.getAsBoolean());
	}

	/** Runs the main looper until the condition holds (at most 20 s). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				StringBuilder showing = new StringBuilder();
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog.isShowing()) {
						showing.append(" [").append(shadowOf(dialog).getTitle()).append(']');
					}
				}
				fail("timed out; dialogs:" + showing);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitDone() {
		waitFor(() -> true);
	}

	private static boolean busy() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	protected XListView list() {
		return (XListView) activity.findViewById(R.id.listView1);
	}

	/** The names the list shows, in order. */
	protected List<String> shown() {
		List<String> names = new ArrayList<String>();
		XListView list = list();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((FileWebItem) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	protected String title() {
		return ((TextView) activity.getActionBar().getCustomView()
				.findViewById(R.id.navigation_title_tv)).getText().toString();
	}

	private int row(String name) {
		int i = shown().indexOf(name);
		assertTrue(name + " not shown in " + shown(), i >= 0);
		return i;
	}

	protected View rowView(String name) {
		return list().getAdapter().getView(row(name), null, list());
	}

	/** Taps the row showing name. */
	protected void tap(String name) {
		int i = row(name);
		list().performItemClick(rowView(name), i, i);
	}

	/** Taps Edit (edit mode on) and ticks the rows. */
	protected void select(String... names) {
		activity.getActionBar().getCustomView().findViewById(R.id.editButton).performClick();
		for (String name : names) {
			tap(name);
		}
	}

	/** Taps a button of the bottom bar (rows have a downloadBtn too). */
	protected void click(int id) {
		((View) activity.findViewById(R.id.open_filemanager_btn).getParent()).findViewById(id).performClick();
	}

	/** Opens a row's context menu (as a long press does) and picks an item. */
	protected void contextMenu(String name, int itemId) {
		int i = row(name);
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(rowView(name), i, i);
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		menu.setCurrentMenuInfo(info);
		activity.onCreateContextMenu(menu, list(), info);
		MenuItem item = menu.findItem(itemId);
		assertTrue(item.isVisible());
		activity.onContextItemSelected(item);
	}

	/** The dialog on top, with its title (if any) holding the given text. */
	protected static AlertDialog dialog(String titlePart) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog));
		assertTrue(String.valueOf(shadowOf(dialog).getTitle()).contains(titlePart));
		return dialog;
	}

	protected static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** Waits for the file-exists question about name and answers it. */
	protected void answer(String name, FileExistsActionType choice, boolean applyAll) {
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		AlertDialog dialog = dialog(activity.getString(R.string.FileExistsAction) + " " + name);
		List<String> labels = Arrays.asList(FileExistsActionType.getStrings(activity));
		shadowOf(dialog).clickOnItem(labels.indexOf(activity.getString(choice.getName())));
		((CheckBox) shadowOf(dialog).getView()).setChecked(applyAll);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	protected static void write(File file, String text) {
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	protected static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(file + " " + e);
		}
	}
}
