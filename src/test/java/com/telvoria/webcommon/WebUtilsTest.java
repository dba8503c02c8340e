package com.telvoria.webcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A server entry saved as the server editor saves it reads back by name with its password, and
 * the stored list does not hold the password in clear.
 */
@RunWith(RobolectricTestRunner.class)
public class WebUtilsTest {

	@Test
	public void storedServerKeepsItsPasswordEncrypted() {
		String password = "s3cret-Pass word";
		Map<String, String> server = new HashMap<String, String>();
		server.put(WebUtils.displayName, "home");
		server.put(WebUtils.host, "127.0.0.1");
		server.put(WebUtils.userName, "user");
		server.put(WebUtils.password, password);
		WebUtils.encryptPassword(server);

		List<Map<String, String>> list = WebUtils.getWebListObject();
		list.add(server);
		WebUtils.saveWebList(list);

		assertFalse(WebUtils.getWebListString().contains(password));
		Map<String, String> stored = WebUtils.getWebInfoByName("home");
		assertNotNull(stored);
		assertEquals(password, WebUtils.getPassword(stored));
		assertEquals("user", WebUtils.getUserName(stored));
	}
}
