package com.telvoria.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Root commands are used only while the settings screen's gain_root_access box is ticked (and
 * the device is rooted).
 */
@RunWith(RobolectricTestRunner.class)
public class RootAccessTest {

	@Test
	public void followsTheGainRootAccessSetting() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

		settings.edit().putBoolean("gain_root_access", false).commit();
		assertFalse(RootAccess.isAbsoluteExecute());

		settings.edit().putBoolean("gain_root_access", true).commit();
		assertEquals(Root.isDeviceRooted(), RootAccess.isAbsoluteExecute());
	}
}
