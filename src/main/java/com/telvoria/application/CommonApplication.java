/*
 * Application subclass that stores its own instance and context in static fields during onCreate,
 * so the static helpers below can reach resources, the app label and icon, and a directory tree
 * from anywhere once onCreate has run. The directory helpers build <default
 * directory>/Android/Data/<package name>, with Temp and Log beneath it, and create missing levels
 * on demand. A started-activity counter turns the first start and the last stop into foreground
 * and background hooks. Many members return fixed defaults or do nothing, which subclasses such as
 * FileCommonApplication override.
 */
package com.telvoria.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;

import com.baselib.R;
import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.utils.DeleteTempThread;

import java.io.File;
import java.util.List;

public class CommonApplication extends Application 
{
	public static final String EXTRA_IS_PICKER = "com.telvoria.application.extra.IS_PICKER";

	/**
	 * Assigned in onCreate; getContext, title(), icon, getAssetManager and getLocalizedString all
	 * read it, so they return null or throw if called before onCreate.
	 */
	private static Context mContext;
	/**
	 * Moved up and down by increaseActivityCount and decreaseActivityCount; the 0 to 1 and 1 to 0
	 * transitions fire the foreground and background hooks.
	 */
	public static long startedActivityCount = 0;

	private static CommonApplication sInstance;


	private DeviceInfo mDeviceInfo;

	private Intent fileAttachIntent;
	

	public String getMMediaId()
	{
		return "";
	}
	public String getMMediaIdRectangle()
	{
		return "";
	}
	public String getMobFoxId()
	{
		return "";
	}
	public String getAdmobId()
	{
		return "";
	}
	
	public boolean isExtractAllSupportExtensions()
	{
		return false;
	}
	

	public DeviceInfo deviceInfo()
	{
		return mDeviceInfo;
	}

	public Uri  manualWebUri()
	{
		return null;
	}

	/**
	 * Relaunches the package's launch activity; FLAG_ACTIVITY_CLEAR_TOP finishes any activities
	 * above it if it is already in the task.
	 */
	public void restartApp()
	{
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}


	/**
	 * Returns the manifest versionName, or "na" if the package manager cannot find this package.
	 */
	public String getVersion()
	{
		String result = "";
		PackageInfo pinfo;
		try 
		{
			pinfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
			result = pinfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			result = "na";
		}
		return result;
	}

	/**
	 * Same lookup as getVersion, but returns versionCode and falls back to 1.
	 */
	public int getVersionCode()
	{
		int result = 1;
		PackageInfo pinfo;
		try 
		{
			pinfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
			result = pinfo.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			result = 1;
		}
		return result;
	}

	/**
	 * Does nothing here; FileCommonApplication overrides it to run the Wi-Fi share server.
	 */
	public void startServer()
	{

	}

	public boolean stopServer()
	{
		return false;
	}

	public boolean stopServer( boolean force )
	{
		return false;
	}

	/**
	 * Checks and creates each level in turn, Android, then Data, then the package name, so a fresh
	 * device gets the whole chain on the first call.
	 */
	public static File getApplicationDirectory()
	{
		File result = FileUtils.combineByFileName( FileUtils.defaultDirectory(), "Android" );
		if ( !result.exists())
		{
			FileUtils.createDirectory(result);
		}
		result = FileUtils.combineByFileName( result, "Data" );
		if ( !result.exists())
		{
			FileUtils.createDirectory(result);
		}
		result = FileUtils.combineByFileName( result, getContext().getPackageName() );
		if ( !result.exists())
		{
			FileUtils.createDirectory(result);
		}

		return result;
	}

	/**
	 * With create false, only the path is built and Temp is not made, which lets clearTempAndCache
	 * test for it without creating it. The parent directories are still created by
	 * getApplicationDirectory.
	 */
	public static File getApplicationTempDirectory( boolean create )
	{
		File result = new File( getApplicationDirectory(), "Temp");
		if ( !create )
			return result;

		if ( !result.exists())
		{
			FileUtils.createDirectory(result);
		}

		return result;
	}

	public static File getApplicationTempDirectory()
	{
		return getApplicationTempDirectory(true);
	}

	/**
	 * Each call makes a new subdirectory of Temp named by StringUtils.Guid(), so separate callers
	 * get separate scratch directories.
	 */
	public static File getApplicationTempChildDirectory()
	{
		File result = new File( getApplicationDirectory(), "Temp");
		if ( ! result.exists())
		{
			FileUtils.createDirectory(result);
		}
		result = new File( result, StringUtils.Guid());
		if ( ! result.exists())
		{
			FileUtils.createDirectory(result);
		}

		return result;
	}


	public static File getApplicationLogDirectory( boolean create )
	{
		File result = new File( getApplicationDirectory(), "Log");
		if ( !create )
			return result;

		if ( !result.exists())
		{
			FileUtils.createDirectory(result);
		}

		return result;
	}

	public static File getApplicationLogDirectory()
	{
		return getApplicationLogDirectory(true);
	}

	public static Context getContext()
	{
		return mContext;
	}

	public static String getContextString( int string_id )
	{
		String result = "";
		Context context = getContext();
		// Context.getString throws Resources.NotFoundException for an id with no string resource.
		result = context.getString(string_id);
		return result;
	}

	public static String title()
	{
		// labelRes is the resource id of the manifest application label, resolved through the
		// static context.
		int title_id = mContext.getApplicationInfo().labelRes;
		return mContext.getString(title_id);
	}

	public static String title( Context context )
	{
		int title_id = context.getApplicationInfo().labelRes;
		return context.getString(title_id);
	}



	public static int icon()
	{
		return mContext.getApplicationInfo().icon;
	}


	@Override
	public void onCreate() 
	{
		// The instance and context are stored before DeleteTempThread starts.
		super.onCreate();
		sInstance=this;
		mDeviceInfo = new DeviceInfo( this );
		mContext = this;
		new DeleteTempThread().start();
	}
	
	public String getCurrentActivity()
	{
		ComponentName cn = this.getCurrentComponent();
		if ( null != cn )
		{
			return cn.getClassName();
		}
		else
		{
			return "";
		}
	}
	
	public ComponentName getCurrentComponent()
	{
		// getRunningTasks(1) returns at most the most recent task, and its topActivity is the
		// component shown on top. An empty list yields null, and getCurrentActivity then returns
		// "".
		ActivityManager am = ( android.app.ActivityManager )getSystemService( ACTIVITY_SERVICE );  
		List < ActivityManager.RunningTaskInfo > task_info = am.getRunningTasks( 1 );  
		if ( task_info.size() > 0 ) 
		{  
			return task_info.get( 0 ).topActivity;  
		}  
		else
		{
			return null;
		}
	}
	
	public static CommonApplication instance()
	{
		return sInstance;
	}
	
	/**
	 * Deletes the whole application directory tree. getApplicationDirectory recreates a missing
	 * directory first, so the exists check is true, and any exception from the deletion is
	 * swallowed.
	 */
	public void clearApplicationDirectory()
	{
		try
		{
			File dir = getApplicationDirectory();
			if ( dir.exists() )
			{
				FileUtils.deleteFile(dir);
			}
		}
		catch( Exception ex )
		{

		}

	}

	/**
	 * Deletes only the Temp directory, without creating it first; errors are swallowed.
	 */
	public void clearTempAndCache()
	{
		try
		{
			File dir = getApplicationTempDirectory(false );
			if ( dir.exists() )
			{
				FileUtils.deleteFile(dir);
			}
		}
		catch( Exception ex )
		{

		}
	}


	public int getHTTPPort()
	{
		return 41491;
	}
	
	public boolean isPurchase()
	{
		return true;
	}


	public String ACTION_TOGGLE_PLAYBACK() {
		return "com.telvoria.musicplayer.action.TOGGLE_PLAYBACK";
	}

	public String ACTION_PLAY() {
		return "com.telvoria.musicplayer.action.PLAY";
	}

	public String ACTION_PAUSE() {
		return "com.telvoria.musicplayer.action.PAUSE";
	}

	public String ACTION_STOP() {
		return "com.telvoria.musicplayer.action.STOP";
	}

	public String ACTION_SKIP() {
		return "com.telvoria.musicplayer.action.SKIP";
	}

	public String ACTION_REWIND() {
		return "com.telvoria.musicplayer.action.REWIND";
	}

	public String ACTION_URL() {
		return "com.telvoria.musicplayer.action.URL";
	}
		
	public void applicationDidEnterForeground()
	{
		
	}
	public void applicationDidEnterBackground()
	{
		
	}
	
	/**
	 * For example, two started activities bring the count to 2, and the background hook fires only
	 * when both have been stopped and the count is back at 0.
	 */
	public static void increaseActivityCount()
	{
		startedActivityCount++;
		if ( startedActivityCount == 1 )
		{
			instance().applicationDidEnterForeground();
		}
			
	}
	
	public static void decreaseActivityCount()
	{
		startedActivityCount--;
		if ( startedActivityCount == 0 )
			instance().applicationDidEnterBackground();
	}

	public Intent getFileAttachIntent() {
		return fileAttachIntent;
	}

	public void setFileAttachIntent(Intent fileAttachIntent) {
		this.fileAttachIntent = fileAttachIntent;
	}
	
	public static String getVersion( Context context )
	{
		String result = "";
		PackageInfo pinfo;
		try 
		{
			pinfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
			result = pinfo.versionName;
		} 
		catch ( PackageManager.NameNotFoundException e ) 
		{
			result = "na";
		}
		return result;
	}
	
	public static AssetManager getAssetManager()
	{
		return mContext.getAssets();
	}
	
	public static String getLocalizedString( String id )
	{
		return getLocalizedString(id, true);
	}
	
	/**
	 * Uses reflection to find a field named id in com.baselib.R.string and reads its int resource
	 * id; the instance passed to getInt is ignored for a static field. Any failure, such as no
	 * such field, returns id itself, or "" when return_id_string_if_not_found is false. For
	 * example, ("missing", false) returns "".
	 */
	public static String getLocalizedString( String id, boolean return_id_string_if_not_found )
	{
		String result = id;
		try
		{
			int resourceId = com.baselib.R.string.class.getField(id).getInt(new com.baselib.R.string());
			result = mContext.getString(resourceId);
		}
		catch ( Exception e )
		{
			result = return_id_string_if_not_found ? id : "";
		}
		return result;				
	}	
	
}
