/*
 * Reports whether a package is installed by asking the package manager, via the shared application
 * context, for that package's info; a NameNotFoundException from the lookup means not installed.
 */
package com.telvoria.application;

import android.content.pm.PackageManager;

/**
 * Answers whether a package with the given name is installed.
 */
public class ApplicaionUtils 
{
	public static boolean isDeviceInstalledApplication(String packageName) 
	{
		PackageManager pm = CommonApplication.getContext().getPackageManager();
		boolean app_installed = false;
		try 
		{
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch ( PackageManager.NameNotFoundException e ) 
		{
			app_installed = false;
		}
		
		return app_installed;
	}
}
