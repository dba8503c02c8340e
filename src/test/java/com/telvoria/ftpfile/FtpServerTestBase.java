package com.telvoria.ftpfile;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvoria.filemanager.EditFileType;
import com.telvoria.utils.DeleteTempThread;
import com.telvoria.utils.EncodingUtils;
import com.telvoria.webcommon.WebUtils;

/**
 * An FTP server inside the test JVM (Apache FtpServer) on 127.0.0.1 and a free port, with one
 * user whose home folder the test makes, and the few screen helpers the tests of these screens
 * share.
 */
public abstract class FtpServerTestBase {

	protected static final String USER = "tester";
	protected static final String PASSWORD = "pa55 word";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected File home;
	protected int port;
	private FtpServer server;

	@Before
	public void startFtpServer() throws Exception {
		mountStorage();
		home = temp.newFolder("home");
		port = freePort();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());

		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		factory.setUserManager(users);
		configure(factory);
		server = factory.createServer();
		server.start();
	}

	@After
	public void stopFtpServer() {
		server.stop();
	}

	/**
	 * The app keeps its folders (temp, logs) on external storage. Mounted, as on a device, it is
	 * this test's own folder rather than the file system root. The app's start-up clean-up of its
	 * temp folder (DeleteTempThread) ends first, so it cannot remove what the test makes there.
	 */
	protected static void mountStorage() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof DeleteTempThread) {
				thread.join(10000);
			}
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	protected static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** For a test that needs more of the server (ftplets). */
	protected void configure(FtpServerFactory factory) {
	}

	/** Has the server answer a command whose argument holds word with a refusal. */
	protected static void refuse(FtpServerFactory factory, String command, String word, int code, String reply) {
		factory.getFtplets().put(command, new DefaultFtplet() {
			@Override
			public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
				if (request.getCommand().equals(command) && request.getArgument().contains(word)) {
					session.write(new DefaultFtpReply(code, reply));
					return FtpletResult.SKIP;
				}
				return FtpletResult.DEFAULT;
			}
		});
	}

	/**
	 * Stores an entry for the test server as AddFTPServer saves it and returns it as the file
	 * manager reads it after the server is chosen (password decrypted).
	 */
	protected Map<String, String> storeServer(String name, String password) {
		return storeServer(name, port, password);
	}

	protected static Map<String, String> storeServer(String name, int port, String password) {
		Map<String, String> server = new HashMap<String, String>();
		server.put(WebUtils.displayName, name);
		server.put(WebUtils.host, "127.0.0.1");
		server.put(WebUtils.port, String.valueOf(port));
		server.put(WebUtils.userName, USER);
		server.put(WebUtils.password, password);
		server.put(WebUtils.webType, "0");
		server.put(WebUtils.type, "0");
		server.put(WebUtils.transferMode, "0");
		server.put(WebUtils.encodingName, EncodingUtils.automaticValue);
		WebUtils.encryptPassword(server);
		List<Map<String, String>> list = WebUtils.getWebListObject();
		list.add(server);
		WebUtils.saveWebList(list);
		return WebUtils.getWebInfoByName(name);
	}

	/** Opens the editor as the file manager does (WebFileManagerActivity.openAdd/EditTextActivity). */
	protected static FTPEditTextActivity openEditor(Map<String, String> server, EditFileType type, String localPath,
			String remotePath) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FTPEditTextActivity.class);
		intent.putExtra("PARAMETER_FILEPATH_STRING", localPath);
		intent.putExtra("PARAMETER_TYPE", type.ordinal());
		intent.putExtra("PARAMETER_SELECTPATH_STRING", remotePath);
		intent.putExtra("PARAMETER_EncoingName_String", EncodingUtils.automaticValue);
		Bundle bundle = new Bundle();
		bundle.putSerializable("PARAMETER_HashMap_String_String", new HashMap<String, String>(server));
		intent.putExtras(bundle);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		return Robolectric.buildActivity(FTPEditTextActivity.class, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/** Runs the main looper until done holds (background work posts back to it), at most 30 s. */
	protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** The visible view whose text is text (buttons without an id). */
	public static View findByText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
