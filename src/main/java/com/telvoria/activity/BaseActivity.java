/*
 * Base activity that reads launch parameters from intent extras under fixed keys, the same keys
 * ActivityUtils writes. It also manages the action bar and a full wake lock, and reports start and
 * stop to CommonApplication's activity counter. onCreate requests the action-bar feature, hides
 * the bar, caches isPad and then calls the baseSetContentView hook. A configuration change calls
 * that hook again, followed by changeOrientation. Request code 500 turns the returned URI's path
 * into a File for the saveFileToDirectory hook.
 */
package com.telvoria.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.telvoria.application.CommonApplication;
import com.telvoria.filemanager.Consts;
import com.telvoria.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseActivity extends Activity {

	/**
	 * True while wakeLock is held; it keeps acquire and release paired so neither happens twice.
	 */
	private boolean isUnLock = false;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Set once in onCreate from ScreenUtils and read by subclasses.
	 */
	protected boolean isPad = false;// is ipad or android tablet
	/**
	 * Only the first menu key press invalidates the options menu.
	 */
	private boolean mIsMenuFirstClick = true;

	
	protected void baseSetContentView() {
	}
	
	protected void changeOrientation() {
	}
	
	protected String getParameter1() {
		return getIntent().getStringExtra("PARAMETER_FILEPATH_STRING");
	}
	
	protected String getParameter2() {
		return getIntent().getStringExtra("PARAMETER_SELECTPATH_STRING");
	}
	
	protected boolean getParameterIsServer(){
		//也可以在intent里面putExtra，前者是key，后者是value，而这里的解析方法就是前面的key。
		return getIntent().getBooleanExtra("PARAMETER_IS_SERVER", false);
	}
	
	protected ArrayList<String> getParameterArrayList() {
		return getIntent().getStringArrayListExtra("PARAMETER_LIST");
	}
	
	/**
	 * Returns 0 when "PARAMETER_TYPE" is absent, the same value getIntExtra's default would give.
	 */
	protected int getParameterType() {
		int type = 0;
		Intent intent = getIntent();
		if(!intent.hasExtra("PARAMETER_TYPE")){
			return type;
		} else{
			intent = getIntent();
			type = intent.getIntExtra("PARAMETER_TYPE", 0);
			return type;
		}
	}

	@SuppressWarnings("unchecked")
	protected HashMap<String, String> getParameterHashMapString() {
		// Returns null when there are no extras, the key is missing, or the stored value fails the
		// cast.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("PARAMETER_HashMap_String_String")) {
			try {
				return (HashMap<String, String>) bundle
						.getSerializable("PARAMETER_HashMap_String_String");
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}


	protected void hiddenActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}
	
	protected void showActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.show();
		}
	}
	
	/**
	 * Hides the bar just as hiddenActionBar does; subclasses can override it to keep the bar.
	 */
	protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}
	
	protected boolean isPad() {
		return ScreenUtils.isPad(this);
	}
	
	protected boolean isPortrait() {
		// 2 = land
		// 1 = port
		int ori = getResources().getConfiguration().orientation;
		return (ori == Configuration.ORIENTATION_PORTRAIT);
	}

	/**
	 * Both the service and the lock are created lazily and reused, so repeated calls build one
	 * lock.
	 */
	protected void initPowerManager(){
		if (powerManager == null){
			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		}
		if (wakeLock == null){
			wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		} 
	}
	
	/**
	 * Acquires the full wake lock with no timeout; it stays held until lock() runs, which onStop
	 * guarantees.
	 */
	protected void unlock(){
		initPowerManager();
		
		if (wakeLock != null){
			// Checking and setting isUnLock under the activity's monitor makes acquire happen once
			// per lock()/unlock() pair.
			synchronized (BaseActivity.this) {
				if (! isUnLock){
					isUnLock = true;
					wakeLock.acquire();
				}
			} 
		}
	}
	
	protected void lock(){
		if (wakeLock != null){
			synchronized (BaseActivity.this) {
				if (isUnLock){
					isUnLock = false;
					wakeLock.release();
				}
			}
		}
	}
	
	/**
	 * 判断应用是否在前台运行
	 * @return 在前台返回true, 否则返回false
     */
	public boolean isAppOnForeground() {
		// Only a process named exactly as the package counts, so processes with other names are
		// ignored. A null process list yields false.
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance ==
					ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The increment here and the decrement in onStop keep CommonApplication's count equal to
		// the number of started activities.
		CommonApplication.increaseActivityCount();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The wake lock is released whenever the activity leaves the screen, so it is never held
		// in the background.
		if (isUnLock)
			lock();
		CommonApplication.decreaseActivityCount();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The feature must be requested before any content is set, which is why it comes before
		// baseSetContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		initActionBar();
		
		isPad = isPad();

		baseSetContentView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The lock was already released in onStop; only the references are dropped here.
		wakeLock = null;
		powerManager = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		boolean isChangeOrientation = (newConfig.orientation != getResources().getConfiguration().orientation);
		if (isChangeOrientation && newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {
			boolean isChangeOpenSoft = (newConfig.hardKeyboardHidden != getResources().getConfiguration().hardKeyboardHidden);
		}
		
		// The layout is rebuilt for any portrait or landscape configuration, even when the
		// orientation did not change.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
				|| getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			baseSetContentView();

			changeOrientation();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (mIsMenuFirstClick) {
				mIsMenuFirstClick = false;
				// The key event still reaches super after the menu is invalidated.
				invalidateOptionsMenu();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
		// The returned URI's path is used as a filesystem path.
		case Consts.CHOOSE_DIRECTORY_FOR_SAVEAS:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				String filename = uri.getPath();
				File file = new File(filename);
				saveFileToDirectory(file);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	protected void openBasePickDirectory() {
	}

	protected void saveFileToDirectory(File directory) {
	}

	protected void removeViewFromSuperView(View view) {
		// Nothing happens when the view is null or already detached; otherwise its parent is
		// assumed to be a ViewGroup.
		if (view == null || view.getParent() == null) {
			return ;
		}
		((ViewGroup)view.getParent()).removeView(view);
	}

	/**
	 * Shared click handler that only forwards to the openBasePickDirectory hook, empty by default.
	 */
	protected View.OnClickListener btnSaveAsLClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			openBasePickDirectory();
		}
	};

}
