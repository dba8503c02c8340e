/*
 * Adds a Wi-Fi share server to the base application. The WifiShare object is created on the first
 * startServer and reused afterwards. The foreground hook starts it only when isUseWifiShare and
 * the auto-run preference are both true, and isUseWifiShare returns false here. The background
 * hook stops it unless the run-in-background preference is set.
 */
package com.telvoria.application;

import com.telvoria.filemanager.IconPicker;
import com.telvoria.preferences.WifiSharePreference;
import com.telvoria.share.WifiShare;

public class FileCommonApplication extends CommonApplication
{
	private WifiShare wifi_share = null;
	
	public boolean isUseWifiShare()
	{
		return false;
	}
	
	public void startServer()
	{
		// A later start keeps the existing server object and resets its root directory before
		// starting it again.
		if ( null != wifi_share )
		{
			wifi_share.setRootDirectory();
		}
		else
		{
			wifi_share = new WifiShare();
		}
		wifi_share.startServer();
	}
	
	public boolean stopServer()
	{
		return stopServer( false );
	}
	
	/**
	 * Returns false when no server has been created yet.
	 */
	public boolean stopServer( boolean need_check )
	{
		boolean result = false;
		if ( null != wifi_share )
		{
			result = wifi_share.stopServer(need_check);
		}
		return result;
	}

	@Override
	public void applicationDidEnterForeground()
	{
		
		if ( isUseWifiShare())
		{
			if ( WifiSharePreference.getWifiAutoRunning() )
			{
				startServer();
			}
		}
	}
	
	@Override
	public void applicationDidEnterBackground()
	{
		checkStopServer();
	}
	
	public void checkStopServer()
	{
		if ( ! WifiSharePreference.getWifiRunBackground() )
		{
			stopServer( true );
		}
	}
	
	
	public WifiShare getWifi_share()
	{
		return wifi_share;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		IconPicker.init();
	}
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
}
