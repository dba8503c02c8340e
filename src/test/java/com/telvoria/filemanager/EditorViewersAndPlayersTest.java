/*
 * Starts each screen the file manager opens, mostly with the very intent the file manager sent,
 * and checks what it shows or writes: the text editor's create, modify and re-encode paths, the
 * viewer's next button across a folder's files, the video and music players backed by
 * Robolectric's media player shadow, and the file access screen with and without root. A create
 * listener records the latest MediaPlayer so the player tests can inspect it.
 */
package com.telvoria.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import com.telvoria.R;
import com.telvoria.file.OpenFileActivity;
import com.telvoria.file.OpenOtherAppFileActivity;
import com.telvoria.musicplayer.PlayMusicActivity;
import com.telvoria.system.RootAccess;
import com.telvoria.system.ShellInterface;
import com.telvoria.utils.EncodingUtils;
import com.telvoria.video.PlayVideoActivity;

/**
 * The screens the file manager opens: the text editor, the file viewer, the players and the
 * permissions screen, each started with the intent the file manager sends.
 */
public class EditorViewersAndPlayersTest extends FileManagerTestBase {

	@Test
	public void writesSavesReopensAndReencodesATextFile() throws Exception {
		FileManagerActivity a = open(FileManagerActivity.class);
		click(a, R.id.newtextBtn);
		// This create intent is reused below to check the refused saves.
		Intent create = nextStarted(a);
		EditTextActivity e = start(EditTextActivity.class, create);
		type(e, R.id.filename, "note");
		type(e, R.id.extension, "txt");
		type(e, R.id.contentTextView, "hello");
		optionsItem(e, R.id.save_file);
		File note = new File(root, "note.txt");
		assertEquals("hello", read(note));
		assertTrue(e.isFinishing());
		waitShown(a, "note.txt"); // the editor's broadcast refreshes the list

		// the same name again, then no name, are refused
		e = start(EditTextActivity.class, create);
		type(e, R.id.filename, "note");
		type(e, R.id.extension, "txt");
		optionsItem(e, R.id.save_file);
		assertEquals(e.getString(R.string.file_exist_msg), toast());
		type(e, R.id.filename, "");
		optionsItem(e, R.id.save_file);
		assertEquals(e.getString(R.string.name_required), toast());
		// Both refusals keep the editor open so the user can correct the name.
		assertFalse(e.isFinishing());

		contextItem(a, "note.txt", R.id.file_rename);
		// The rename item starts the editor on note.txt; this intent is reused for every later
		// open of the file.
		Intent modify = nextStarted(a);
		// a save before the text has loaded keeps the file's text
		optionsItem(Robolectric.buildActivity(EditTextActivity.class, modify).create().get(), R.id.save_file);
		assertEquals("hello", read(note));
		final EditTextActivity e2 = start(EditTextActivity.class, modify);
		// The file's text fills in after the activity starts, so the test waits before typing over
		// it.
		waitUntil(() -> content(e2).equals("hello"));
		type(e2, R.id.contentTextView, "hello again");
		optionsItem(e2, R.id.save_file);
		assertEquals("hello again", read(note));

		// Rewrites the file in GBK so that reopening it needs the right decoding.
		Files.write(note.toPath(), "中文的文本文件".getBytes("GBK"));
		final EditTextActivity e3 = start(EditTextActivity.class, modify);
		waitUntil(() -> content(e3).length() > 0);
		optionsItem(e3, R.id.encoding_item);
		// The dialog item is found by the position of GBK in the encoding key list, so the test
		// follows that list's order.
		shadowOf(dialog()).clickOnItem(new EncodingUtils().encodingsKeysList().indexOf("GBK"));
		waitUntil(() -> content(e3).equals("中文的文本文件"));
		// The detector must also name the file's encoding as GBK from its bytes.
		assertEquals("GBK", EncodingUtils.getEncodingName(note.getPath()));
	}

	@Test
	public void viewsTextHtmlAndImagesAndAFileSentByAnotherApp() throws Exception {
		File text = file("a.txt", "plain text");
		file("b.html", "<p>b</p>");
		File image = file("c.png", "png");
		File tiff = file("d.tiff", "tiff");
		FileManagerActivity a = open(FileManagerActivity.class, "a.txt", "b.html", "c.png", "d.tiff");
		tap(a, "a.txt");
		OpenFileActivity o = start(OpenFileActivity.class, nextStarted(a));
		final ShadowWebView web = shadowOf((WebView) o.findViewById(R.id.webView));
		// The viewer hands the file's text to loadDataWithBaseURL some time after start, hence the
		// wait.
		waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);
		assertEquals("plain text", web.getLastLoadDataWithBaseURL().data);

		// Each next press moves to the folder's following file: b.html is loaded as text/html, and
		// the PNG and TIFF each as an img tag pointing at the file's path.
		click(o, R.id.btnNext);
		waitUntil(() -> web.getLastLoadDataWithBaseURL().data.equals("<p>b</p>"));
		assertEquals("text/html", web.getLastLoadDataWithBaseURL().mimeType);
		click(o, R.id.btnNext);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<img src=\"" + image.getPath() + "\""));
		click(o, R.id.btnNext);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<img src=\"" + tiff.getPath() + "\""));
		// d.tiff is the last file, so the next button is disabled there.
		assertFalse(o.findViewById(R.id.btnNext).isEnabled());

		// Another app sends a file URI with ACTION_VIEW; this second viewer must show the same
		// text.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(text));
		OpenOtherAppFileActivity other = start(OpenOtherAppFileActivity.class, view);
		final ShadowWebView web2 = shadowOf((WebView) other.findViewById(R.id.webView));
		waitUntil(() -> web2.getLastLoadDataWithBaseURL() != null);
		assertEquals("plain text", web2.getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void playsAVideo() throws Exception {
		File video = file("c.mp4", "v");
		// The shadow player needs media info registered for a path before it can prepare it; here
		// a duration of 5000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		FileManagerActivity a = open(FileManagerActivity.class, "c.mp4");
		tap(a, "c.mp4");
		Intent play = nextStarted(a);
		Robolectric.buildActivity(PlayVideoActivity.class, play).setup().pause(); // before its surface exists
		PlayVideoActivity p = start(PlayVideoActivity.class, play);

		SurfaceView surface = (SurfaceView) p.findViewById(R.id.surface);
		SurfaceHolder holder = surface.getHolder();
		// The fake surface is never created on its own, so each registered callback is told it
		// was; after that the player must be set to the video's path and prepared.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Read after the callbacks, lastPlayer is the most recently created player.
		ShadowMediaPlayer player = shadowOf(lastPlayer);
		assertEquals(DataSource.toDataSource(video.getPath()), player.getDataSource());
		assertTrue(player.isPrepared());
	}

	@Test
	public void playsPausesAndMovesThroughTheMusicOfTheFolder() throws Exception {
		File first = file("a.mp3", "1");
		File second = file("b.ogg", "2");
		file("c.txt", "not music");
		// Durations of 65000 ms and 3000 ms show below as 0:01:05 and 0:00:03, in H:MM:SS.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getPath()),
				new ShadowMediaPlayer.MediaInfo(65000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getPath()),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		FileManagerActivity a = open(FileManagerActivity.class, "a.mp3", "b.ogg", "c.txt");
		tap(a, "a.mp3");
		PlayMusicActivity p = start(PlayMusicActivity.class, nextStarted(a));

		assertEquals("a.mp3", shownText(p, R.id.musicName));
		assertEquals("0:01:05", shownText(p, R.id.durationView));
		assertEquals("0:00:00", shownText(p, R.id.currentTimeView));
		// Playback starts as soon as the screen opens, without a press.
		assertTrue(lastPlayer.isPlaying());

		// The play button toggles: one press pauses, the next resumes.
		click(p, R.id.playButton);
		assertFalse(lastPlayer.isPlaying());
		click(p, R.id.playButton);
		assertTrue(lastPlayer.isPlaying());

		// the folder's music is gathered in the background; then next and previous wrap round it
		waitUntil(() -> {
			// Forward is pressed again on each poll until the gathered list exists; c.txt is not
			// music, so a.mp3 and b.ogg make up the whole list.
			click(p, R.id.forwadbutton);
			return shownText(p, R.id.musicName).equals("b.ogg");
		});
		assertEquals("0:00:03", shownText(p, R.id.durationView));
		// Forward from b.ogg, the last, wraps to a.mp3, and rewind from a.mp3 wraps back to b.ogg.
		click(p, R.id.forwadbutton);
		assertEquals("a.mp3", shownText(p, R.id.musicName));
		click(p, R.id.rewindbutton);
		assertEquals("b.ogg", shownText(p, R.id.musicName));
		assertTrue(lastPlayer.isPlaying());
	}

	@Test
	public void showsTheAccessOfAFileAndChangesItAsRoot() throws Exception {
		File f = file("a.sh", "echo");
		Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
		Intent intent = new Intent().putExtra("PARAMETER_FILEPATH_STRING", f.getPath());
		FileAccessActivity access = start(FileAccessActivity.class, intent);
		assertEquals("a.sh " + root.getPath(), access.getTitle().toString());
		// Rows 0 to 2 are read, write and execute; the first two are compared with what the file
		// reports for the running process, and the third must be off.
		assertArrayEquals(new boolean[] { f.canRead(), f.canWrite(), false }, checked(access));
		// Started with no path at all; ticking row 0 makes a change, so back must ask whether to
		// save it instead of closing.
		FileAccessActivity noFile = start(FileAccessActivity.class, new Intent());
		shadowOf(noFile.getListView()).populateItems();
		shadowOf(noFile.getListView()).performItemClick(0);
		noFile.onBackPressed();
		assertEquals(noFile.getString(R.string.ask_to_save_changes), shadowOf(dialog()).getMessage());

		// with root on, the long-press menu offers the access screen, which saves through su
		PreferenceManager.getDefaultSharedPreferences(access).edit().putBoolean("gain_root_access", true).commit();
		// Asserts that the root check passes here, so a failure at this point shows the setup is
		// at fault and not the access screen.
		assertTrue(RootAccess.isAbsoluteExecute() && ShellInterface.isSuAvailable(false));
		FileManagerActivity a = open(FileManagerActivity.class, "a.sh");
		contextItem(a, "a.sh", R.id.file_access);
		access = start(FileAccessActivity.class, nextStarted(a));
		shadowOf(access.getListView()).populateItems();
		shadowOf(access.getListView()).performItemClick(1); // writable off
		shadowOf(access.getListView()).performItemClick(2); // executable on
		optionsItem(access, R.id.save_file);
		// From rw-r--r--, saving gives r-xr-xr-x: write is gone and execute is set for owner,
		// group and others.
		assertEquals("r-xr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));
		assertTrue(access.isFinishing());
	}

	/**
	 * Holds the most recent MediaPlayer made during a test, set by the listener registered before
	 * each test.
	 */
	private static MediaPlayer lastPlayer;

	@Before
	public void watchPlayers() {
		// Registered again before each test; lastPlayer keeps its old value until a new player is
		// created.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = player);
	}

	private static boolean[] checked(FileAccessActivity access) {
		ListView rows = access.getListView();
		// Rows 0, 1 and 2 are read, write and execute, in the order the test above toggles them.
		return new boolean[] { rows.isItemChecked(0), rows.isItemChecked(1), rows.isItemChecked(2) };
	}

	private static String content(EditTextActivity e) {
		return ((TextView) e.findViewById(R.id.contentTextView)).getText().toString();
	}

	private static String shownText(android.app.Activity a, int viewId) {
		return ((TextView) a.findViewById(viewId)).getText().toString();
	}
}
