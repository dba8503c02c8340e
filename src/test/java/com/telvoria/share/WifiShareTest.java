/*
 * Exercises the Wi-Fi share over real HTTP against the server the application starts on port
 * 41491. It covers listing, download, upload, creating and deleting folders, stopping while the
 * share's lock is held, and refusing paths outside the root. Before each test, startShare builds a
 * fresh share folder holding a 5-byte text file, a 12000-byte random file and an empty subfolder,
 * and starts the server on it. After each test, stopShare stops the server. Every test goes
 * through request, which asserts the status code and returns the body.
 */
package com.telvoria.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.telvoria.application.FileCommonApplication;
import com.telvoria.preferences.WifiSharePreference;

/**
 * The Wi-Fi share as a browser uses it: the server started by the application on its port, over
 * 127.0.0.1, serving a temporary folder set as the share folder.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiShareTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private FileCommonApplication app;
	private File root;
	/**
	 * Filled from a Random seeded with 7, so the file has the same bytes on every run, and
	 * compared byte for byte after download and upload.
	 */
	private final byte[] data = new byte[12000];

	@Before
	public void startShare() throws IOException {
		root = temp.newFolder("share");
		Files.write(new File(root, "a.txt").toPath(), "alpha".getBytes("UTF-8"));
		new Random(7).nextBytes(data);
		Files.write(new File(root, "b.bin").toPath(), data);
		assertTrue(new File(root, "sub").mkdir());
		// Saved before startServer so the server started next serves this folder.
		WifiSharePreference.saveWIFIDefaultDirectory(root);

		app = (FileCommonApplication) RuntimeEnvironment.getApplication();
		app.startServer();
		assertTrue(app.getWifi_share().isAlive());
	}

	@After
	public void stopShare() {
		app.stopServer(true);
	}

	@Test
	public void listsAFolder() throws Exception {
		String page = new String(request("GET", "/", null, null, 200), "UTF-8");
		assertTrue(page.contains("wifishare.js"));

		// The page encodes "location" twice: the server decodes it twice.
		String location = URLEncoder.encode(URLEncoder.encode("/", "UTF-8"), "UTF-8");
		JSONArray list = new JSONArray(new String(request("GET", "/?type=list&location=" + location, null, null, 200), "UTF-8"));
		// There are three entries: a.txt, b.bin and sub. They are keyed by name because the test
		// does not rely on the order of the JSON array.
		assertEquals(3, list.length());
		HashMap<String, JSONObject> items = new HashMap<>();
		for (int i = 0; i < list.length(); i++) {
			items.put(list.getJSONObject(i).getString("name"), list.getJSONObject(i));
		}
		// "alpha" is 5 bytes in UTF-8.
		assertEquals(5, items.get("a.txt").getLong("size"));
		assertEquals(data.length, items.get("b.bin").getLong("size"));
		assertFalse(items.get("b.bin").getBoolean("directory"));
		assertTrue(items.get("sub").getBoolean("directory"));
	}

	@Test
	public void downloadsAFile() throws Exception {
		assertArrayEquals(data, request("GET", "/b.bin?type=download", null, null, 200));

		// "#" and "?" in names arrive encoded and stay part of the path.
		File named = new File(root, "Mix #2/Track #1?.txt");
		assertTrue(named.getParentFile().mkdir());
		Files.write(named.toPath(), data);
		// A space becomes %20, "#" becomes %23 and "?" becomes %3F. Left unencoded, "#" would
		// start a fragment and "?" the query. The test checks that the decoded characters end up
		// in the file name, and that only the real "?type=download" is taken as the query.
		assertArrayEquals(data, request("GET", "/Mix%20%232/Track%20%231%3F.txt?type=download", null, null, 200));
	}

	@Test
	public void uploadsAFile() throws Exception {
		String boundary = "----TestBoundary42";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The body has one form part named "file" with filename up.bin. The closing boundary after
		// the data ends in "--".
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.bin\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

		// Posting to "/sub/" must store the part under the sub folder with its given filename.
		request("POST", "/sub/", "multipart/form-data; boundary=" + boundary, body.toByteArray(), 200);
		assertArrayEquals(data, Files.readAllBytes(new File(root, "sub/up.bin").toPath()));
	}

	@Test
	public void createsAndDeletesAFolder() throws Exception {
		File folder = new File(root, "sub/new folder");
		// The folder name arrives URL-encoded: "new%20folder" must create "new folder".
		request("POST", "/sub/?type=createdir&name=new%20folder", null, null, 200);
		assertTrue(folder.isDirectory());

		request("POST", "/sub/?type=delete&names=new%20folder", null, null, 200);
		assertFalse(folder.exists());
	}

	@Test
	public void stopsWhileAConnectionArrives() throws Exception {
		WifiShare share = app.getWifi_share();
		// The stopper holds the share's monitor while it connects, so the accepted connection
		// leaves the listener blocked on that monitor while stopServer runs.
		Thread stopper = new Thread(() -> {
			synchronized (share) {
				try (Socket client = new Socket("127.0.0.1", 41491)) {
					Thread.sleep(300); // accepted: the listener now waits for the lock in startNewRequest
					share.stopServer(true);
				} catch (Exception e) {
				}
			}
		});
		stopper.start();
		stopper.join(10000);
		// If stopping waits for the listener, and the listener waits for the monitor the stopper
		// holds, the stopper is still alive after the 10-second join and stuck is true.
		boolean stuck = stopper.isAlive();
		stopper.interrupt(); // frees a stuck stop, so the listener can end before stopShare
		stopper.join();
		// Asserted only after the interrupt and the final join, so a failing run still frees the
		// listener before stopShare.
		assertFalse(stuck);
		assertFalse(share.isRunning());
	}

	@Test
	public void refusesAPathOutsideTheRoot() throws Exception {
		// secret.txt sits in the temporary root, one level above the share folder, so
		// "/../secret.txt" would reach it if ".." were followed.
		File secret = temp.newFile("secret.txt");
		request("GET", "/../secret.txt?type=download", null, null, 403);
		// Download, list and delete must each answer 403 for "..", and the delete must leave the
		// file in place.
		request("GET", "/?type=list&location=..", null, null, 403);
		request("POST", "/?type=delete&names=..", null, null, 403);
		assertTrue(secret.exists());
	}

	/**
	 * Sets the content type and body only when given. It asserts the status before reading, so a
	 * wrong code fails with both values shown. For codes of 400 and above, the body comes from the
	 * error stream, because HttpURLConnection throws from getInputStream on error statuses.
	 */
	private static byte[] request(String method, String path, String contentType, byte[] body, int code) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:41491" + path).openConnection();
		connection.setRequestMethod(method);
		if (contentType != null) {
			connection.setRequestProperty("Content-Type", contentType);
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body);
		}
		assertEquals(code, connection.getResponseCode());
		try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return in.readAllBytes();
		}
	}
}
