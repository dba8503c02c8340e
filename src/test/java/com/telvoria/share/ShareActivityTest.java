/*
 * Drives the share screen under Robolectric, with auto start on and a temporary folder as the
 * share folder. It checks that the share starts with the screen and that each click on the switch
 * button turns the application's share server off or on. While the share runs, the shown address
 * must end in the server's HTTP port.
 */
package com.telvoria.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.widget.Button;
import android.widget.TextView;

import com.telvoria.R;
import com.telvoria.application.CommonApplication;
import com.telvoria.application.FileCommonApplication;
import com.telvoria.preferences.AppPrivatePreferences;
import com.telvoria.preferences.WifiSharePreference;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void switchStartsAndStopsTheShare() throws Exception {
		WifiSharePreference.saveWIFIDefaultDirectory(temp.getRoot());
		AppPrivatePreferences.save(WifiSharePreference.WifiAutoRunningKey, true);
		// The counter is static and can carry over from an earlier test in the same process. It is
		// zeroed so the activity started by setup counts as the app coming to the foreground,
		// which the first assertion needs.
		CommonApplication.startedActivityCount = 0;
		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class).setup();
		ShareActivity activity = controller.get();
		FileCommonApplication app = (FileCommonApplication) activity.getApplication();
		Button button = (Button) activity.findViewById(R.id.share_switch);
		TextView address = (TextView) activity.findViewById(R.id.share_address);

		// With auto start on, the share starts when the app comes to the foreground.
		assertTrue(isRunning(app));
		button.performClick();
		assertFalse(isRunning(app));

		button.performClick();
		assertTrue(isRunning(app));
		// For example, if getHTTPPort() returns 41491, the address text must end with ":41491/".
		assertTrue(address.getText().toString().endsWith(":" + app.getHTTPPort() + "/"));

		button.performClick();
		assertFalse(isRunning(app));

		// The activity is taken through its whole lifecycle so the screen is torn down after the
		// share has been stopped.
		controller.pause().stop().destroy();
	}

	/**
	 * A null share reads as not running, so the check never calls isAlive on nothing before the
	 * first start.
	 */
	private static boolean isRunning(FileCommonApplication app) {
		return app.getWifi_share() != null && app.getWifi_share().isAlive();
	}
}
