package com.telvoria.application;

import android.content.pm.PackageManager;

/**
 * Answers whether a package with the given name is installed; the argument is a package name, not
 * a URI despite its name.
 */
public class ApplicaionUtils 
{
	public static boolean isDeviceInstalledApplication(String uri) 
	{
		PackageManager pm = CommonApplication.getContext().getPackageManager();
		boolean app_installed = false;
		try 
		{
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch ( PackageManager.NameNotFoundException e ) 
		{
			app_installed = false;
		}
		
		return app_installed;
	}
}
