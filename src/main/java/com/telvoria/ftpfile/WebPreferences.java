/*
 * Builds the app's settings screen and keeps each entry's summary in step with the stored
 * settings. On platforms with fragments, onCreate installs the PF fragment; otherwise it loads the
 * same XML straight into the activity. PF.onCreate stores several preferences in the activity's
 * fields and attaches listeners to them. It hides entries based on locale, FTP mode and whether a
 * manual URI exists, and on rooted devices it drives the root-access checkbox through mHandler
 * messages. Directory entries open PickDirectoryActivity, and onActivityResult saves the chosen
 * path and updates the summary through those same fields.
 */
package com.telvoria.ftpfile;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.telvoria.activity.BasePreferenceActivity;
import com.telvoria.application.CommonApplication;
import com.telvoria.application.FileCommonApplication;
import com.telvoria.filemanager.FileReceiverAction;
import com.telvoria.filemanager.PickDirectoryActivity;
import com.telvoria.ftpbase.R;
import com.telvoria.preferences.AppPrivatePreferences;
import com.telvoria.preferences.FileBasePreference;
import com.telvoria.preferences.WifiSharePreference;
import com.telvoria.share.WifiShare;
import com.telvoria.system.Root;
import com.telvoria.system.ShellInterface;
import com.telvoria.utils.EmailItems;
import com.telvoria.utils.EncodingUtils;
import com.telvoria.utils.LocaleUtils;
import com.telvoria.utils.MessageListTag;

import java.io.File;
import java.util.List;

public class WebPreferences extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Message codes that mHandler maps onto the three resetXxx methods for the root-access
	 * checkbox.
	 */
	public static final int RESET_ROOT_NOAvailableGAINACCESS = 100;
	public static final int RESET_ROOT_GAINACCESS = 101;
	public static final int RESET_ROOT_NOToGainAccess = 102;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void AddResourceApi11AndGreater() {
		// The fragment replaces the whole content view. PF is a public static class (the fragment
		// manager refuses inner ones) that writes the activity's fields and posts to its mHandler.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new PF()).commit();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class PF extends PreferenceFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			final WebPreferences host = (WebPreferences) getActivity();
			addPreferencesFromResource(host.preferencesXML());
			// The summary comes from the stored directory rather than the XML default, and
			// onActivityResult overwrites it with the picked path.
			host.wifiDefaultPreference = findPreference("httpserver_default_dir");
			host.wifiDefaultPreference.setSummary(WifiSharePreference.getWIFIDefaultDirectory().getPath());
			host.wifiDefaultPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Reads the persisted directory rather than newValue, so the summary shows
					// whatever is stored at the moment of the change.
					host.wifiDefaultPreference.setSummary(WifiSharePreference.getWIFIDefaultDirectory().getPath());
					return true;
				}
			});
			
			host.fileManagerPreference = findPreference("fileexplorer_default_dir");
			host.fileManagerPreference.setSummary(WifiSharePreference.getFileExplorerDefaultDirectory().getPath());
			host.fileManagerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					host.fileManagerPreference.setSummary(WifiSharePreference.getFileExplorerDefaultDirectory().getPath());
					return true;
				}
			});
			
			// Entry labels and values come from EncodingUtils. Both arrays come from the same key
			// list, so index i of entries labels index i of entryValues.
			ListPreference encodingPreference = (ListPreference) findPreference("Encoding_Key");
			final EncodingUtils encodingObj = new EncodingUtils();
			encodingPreference.setSummary(AppPrivatePreferences.getEncodingName());
			
			List<String> encodingKeyList = encodingObj.encodingsKeysList();
			List<String> displayNameList = encodingObj.encodingsKeysDisplayNameList(encodingKeyList);
			String[] entryValues = encodingKeyList.toArray(new String[encodingKeyList.size()]);
			String[] entries = displayNameList.toArray(new String[displayNameList.size()]);
			
			// Replaces the plain encoding name set just above with the combined
			// encoding-and-display-name form.
			encodingPreference.setSummary(encodingObj.getEncodingAndDisplayName(AppPrivatePreferences.getEncodingName()));
	        encodingPreference.setEntries(entries);
	        encodingPreference.setEntryValues(entryValues);
	        
	        encodingPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
	                // Saves the encoding through AppPrivatePreferences as well, because other code
	                // reads it from there; returning true also lets the ListPreference store its
	                // own value.
	                AppPrivatePreferences.saveEncodingName((String) newValue);
					preference.setSummary(encodingObj.getEncodingAndDisplayName((String) newValue));
					return true;
				}
			});
	        
	        host.sortPreference = (ListPreference) findPreference("File_field_orderBy");
	        host.sortPreference.setSummary(FileBasePreference.getOrderByStringValue());
	        
	        host.sortPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
	                // Entry values are numeric strings, such as "2", which is parsed to 2 and
	                // passed to getOrderByStringValue(2) for the label. A non-numeric value would
	                // throw NumberFormatException here.
	                int orderBy = Integer.valueOf((String) newValue);
	                host.sortPreference.setSummary(FileBasePreference.getOrderByStringValue(orderBy));
					return true;
				}
			});
	        
	       final CheckBoxPreference ftp_disabled_timeout = (CheckBoxPreference) findPreference("FTPDisabledTimeOut");
	        
	        // Accepts every change without side effects; returning true lets the checkbox persist
	        // its new state.
	        ftp_disabled_timeout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					return true;
				}
			});
	        
	        final CheckBoxPreference show_hidden_files = (CheckBoxPreference) findPreference("show_hidden_files_folders");
	        final CheckBoxPreference show_protected_files = (CheckBoxPreference) findPreference("show_protected_folder");
	        
	        show_hidden_files.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Tells the file manager to refresh so its listing picks up the new
					// hidden-files setting.
					FileReceiverAction.sendRefreshToFileManager(getActivity());
					return true;
				}
			});
	        
	        show_protected_files.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Same refresh for the protected-folder toggle.
					FileReceiverAction.sendRefreshToFileManager(getActivity());
					return true;
				}
			});
	        
	        // Root UI is set up only on rooted devices. checkRootAccess queues its message before
	        // gainRootAccessPreference is assigned. This works because mHandler runs the message
	        // only after onCreate returns, and by then the field is set.
	        if (Root.isDeviceRooted()) {
	    		host.checkRootAccess();
	            host.gainRootAccessPreference  = (CheckBoxPreference) getPreferenceScreen().findPreference("gain_root_access");
	            host.gainRootAccessPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
		                // Unchecking sends NOToGainAccess. Checking with su available sends
		                // GAINACCESS. Checking without su shows a toast, sends
		                // NOAvailableGAINACCESS and returns false, so the checkbox keeps its old
		                // state. The title and summary change in a later handler pass, after this
		                // listener returns.
		                Boolean enabled =  (Boolean) newValue;
		                Boolean result = true;
		                
		                Message message = host.mHandler.obtainMessage();
		                if (!enabled) {
		                	message.what = RESET_ROOT_NOToGainAccess;
		                } else {
		            		// We try to enable root tools
		                	if (ShellInterface.isSuAvailable(true)) {
		                    	message.what = RESET_ROOT_GAINACCESS;
		                	} else {
		                		MessageListTag.showLongToast(R.string.gain_root_access_failed);
		                    	message.what = RESET_ROOT_NOAvailableGAINACCESS;
		                		result = false;
		                	}
		                }
		                
		                // Change the state of the CheckboxPreference
		                host.mHandler.sendMessage(message);
		                
						return result;
					}
				});
	        }
	        
	        // The version summary is filled at runtime from CommonApplication.getVersion.
	        Preference version = findPreference("app_version");
			version.setSummary(CommonApplication.getVersion(getActivity()));
			
			// The weibo entry is kept only when LocaleUtils reports China; elsewhere it is removed
			// from its contact group.
			if (!LocaleUtils.isChina()) {
				Preference weibo = findPreference("weibo_key");
				PreferenceGroup contactPG = (PreferenceGroup) findPreference("contact_key");
				contactPG.removePreference(weibo);
			}
			
            // isFTP returns false in this class, so the FTP settings group is removed unless a
            // subclass overrides it.
            if(!host.isFTP())
            {
            	PreferenceScreen rootPreferenceScreen =getPreferenceScreen();
          	    Preference ps = findPreference("FTPSettings");
          	    rootPreferenceScreen.removePreference( ps); 
            }
            
            // Without a manual web URI, the manual entry is dropped from the screen entirely.
            if (CommonApplication.instance().manualWebUri() == null) {
			    getPreferenceScreen().removePreference(findPreference("manual_key"));
            }
		}

		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
				Preference preference) {
			// Dispatches on the clicked key. contact_us composes a support email. manual_key is
			// consumed without action. weibo_key opens weibo. The two directory keys start the
			// picker with request codes 1000 and 1001. manualWebUri_Key opens the manual URI. Any
			// other key gets the default handling.
			if (!preference.getKey().equals("contact_us")) {
				if (!preference.getKey().equals("manual_key")) {
					if (!preference.getKey().equals("weibo_key")) {
						if (!preference.getKey().equals("httpserver_default_dir")) {
							if (!preference.getKey().equals("fileexplorer_default_dir")) {
								if (!preference.getKey().equals("manualWebUri_Key")) {
									return super.onPreferenceTreeClick(preferenceScreen, preference);
								} else {
									AppPrivatePreferences.openUri(getActivity(), CommonApplication.instance().manualWebUri());
									return true;
								}
							} else {
								// Request code 1001 routes the result to the file-explorer branch
								// of onActivityResult.
								((WebPreferences) getActivity()).checkFileWithTag(1001, WifiSharePreference.getFileExplorerDefaultDirectory());
								return true;
							}
						} else {
							// Request code 1000 routes the result to the WIFI-directory branch of
							// onActivityResult.
							((WebPreferences) getActivity()).checkFileWithTag(1000, WifiSharePreference.getWIFIDefaultDirectory());
							return true;
						}
					} else {
						AppPrivatePreferences.openWeiBo(getActivity());
						return true;
					}
				} else {
					return true;
				}
			} else {
				StringBuffer sb = new StringBuffer();
		        // The body starts with four blank lines, then the SDK level, device, model and
		        // product, each on its own line.
		        sb.append("\n\n\n\n" + "SDK:" + Build.VERSION.SDK_INT);
		        sb.append("\n" + "DEVICE:" + Build.DEVICE);
		        sb.append("\n" + "MODEL:"  + Build.MODEL);
		        sb.append("\n" + "PRODUCT:"  + Build.PRODUCT);
				// EmailItems receives two recipient addresses, the app title and the device text
				// built above.
				EmailItems mEmailItems = new EmailItems(new String[]{"support@mail.example", "contact@mail.example"}, getActivity(), CommonApplication.title(getActivity()), sb.toString());
				mEmailItems.sendText();
				
				return true;
			}
		}
	}
	
	/**
	 * Assigned in PF.onCreate (or AddResourceApiLessThan11) and null until then; onResume and
	 * onActivityResult dereference it.
	 */
	ListPreference sortPreference;

	CheckBoxPreference gainRootAccessPreference;
    
    Preference wifiDefaultPreference;
    
    Preference fileManagerPreference;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The super call must come first, before any preference content is added.
		super.onCreate(savedInstanceState);
		
		try {
			// A reflection probe: if getFragmentManager is missing, getMethod throws and the catch
			// loads the XML into the activity instead. The change listener is registered only on
			// the fragment path.
			getClass().getMethod("getFragmentManager");
			AddResourceApi11AndGreater();
			PreferenceManager.getDefaultSharedPreferences(this)
	        .registerOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {
			AddResourceApiLessThan11();
		}
	}
	
	@Override
    public void onDestroy() {
        // Unregisters the listener before super.onDestroy, so the activity stops receiving
        // preference changes once it is destroyed.
        PreferenceManager.getDefaultSharedPreferences(this).
        unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-reads the stored sort order every time the screen returns to the foreground.
		sortPreference.setSummary(FileBasePreference.getOrderByStringValue());
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	    String key) {
	}
	
    /**
     * Subclasses can override this to load a different preference XML; both loading paths go
     * through it.
     */
    protected int preferencesXML() {
    	return R.xml.webpref;
	}
    
    protected void AddResourceApiLessThan11() {
		addPreferencesFromResource(preferencesXML());
		sortPreference = (ListPreference) findPreference("File_field_orderBy");
	}
    
    /**
	 * If the device is rooted, updates the root access preference according to
	 * whether root access has been granted.
	 */
	private void checkRootAccess() {
				// Maps the stored grant flag onto the checkbox: stored false sends NOToGainAccess,
				// stored true sends GAINACCESS.
				if (Root.isDeviceRooted()) {
		        	Message message = mHandler.obtainMessage();
					if (!WifiSharePreference.isGainRootAccess()) {
			        	message.what = RESET_ROOT_NOToGainAccess;
					} else {
						message.what = RESET_ROOT_GAINACCESS;
					}
			        	
			        // Change the state of the CheckboxPreference
			        mHandler.sendMessage(message);
				}
	}
	
	protected boolean isFTP()
	{
	    return  false;
	}
	
	private void resetCanRootAccess() {
		// All three reset methods enable the checkbox and set the device_is_rooted summary. They
		// differ in title, and only resetRootedNoAvailableAccess also unchecks the box.
		gainRootAccessPreference.setTitle(getString(R.string.root_access));
		// Also reset the summary
		gainRootAccessPreference.setSummary(R.string.device_is_rooted);
		gainRootAccessPreference.setEnabled(true);
	}
	
	private void resetNoGainRootAccess() {
		gainRootAccessPreference.setEnabled(true);
		gainRootAccessPreference.setTitle(getString(R.string.gain_root_access));
		// Also reset the summary
		gainRootAccessPreference.setSummary(R.string.device_is_rooted);
	}
	
	private void resetRootedNoAvailableAccess() {
		gainRootAccessPreference.setEnabled(true);
		gainRootAccessPreference.setTitle(getString(R.string.gain_root_access));
		// Unchecks explicitly because su was unavailable, matching the false returned by the
		// change listener.
		gainRootAccessPreference.setChecked(false);
		// Also reset the summary
		gainRootAccessPreference.setSummary(R.string.device_is_rooted);
	}
	
	/**
	 * Updates the root access preference according to the received message.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		/**
		 * Defined the behavior of the handler when a message is received.
		 * 
		 * @param message the message dealt with
		 */
		@Override
		public boolean handleMessage(Message message) {
			// The Handler is created at field initialisation on the activity's thread, so these
			// updates run on the UI thread, in queue order, after the sending code returns.
			switch (message.what) {
	
				case RESET_ROOT_NOAvailableGAINACCESS:
					resetRootedNoAvailableAccess();
					
					break;
					
				case RESET_ROOT_NOToGainAccess:
					resetNoGainRootAccess();
					
					break;
					
				case RESET_ROOT_GAINACCESS:
					resetCanRootAccess();
					
					break;
					
				default:
					
					break;
			}
			
			// Returns true for every message, unknown codes included, so none fall through to
			// other handling.
			return true;
		}
		
	});
	
	private void checkFileWithTag(int tag, File filePath) {
		// The tag becomes the request code. The current directory is passed both as a string extra
		// and as a file URI in the intent data.
		Intent intent = new Intent(this, PickDirectoryActivity.class);

		intent.setAction(Intent.ACTION_GET_CONTENT);

		intent.putExtra("PARAMETER_FILEPATH_STRING", filePath.getPath());

		// Construct URI from file name.
		Uri chooseUri = Uri.fromFile(filePath);
		intent.setData(chooseUri);

		// Call file manager
		startActivityForResult(intent, tag);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // 1000 saves the WIFI directory, updates its summary, and restarts the server only if a
	    // WifiShare exists but is not alive. 1001 acts only when the picked directory differs from
	    // the stored one: it clears the application directory first, then saves the new one.
	    // Picking the same directory leaves everything untouched.
	    switch (requestCode) {
	        case 1000:
	            if (resultCode == RESULT_OK) {
	            	String file = data.getData().getPath();
	            	WifiSharePreference.saveWIFIDefaultDirectory(new File(file));
	            	wifiDefaultPreference.setSummary(file);
	            	WifiShare mWifi = ((FileCommonApplication) FileCommonApplication.instance()).getWifi_share();
	    			if (mWifi != null && !mWifi.isAlive()) {
	    				FileCommonApplication.instance().startServer();
	    			}
	            }
	            break;
	            
	        case 1001:
	            if (resultCode == RESULT_OK) {
	            	String file = data.getData().getPath();
	            	File fileE = new File(file);
	            	if (!fileE.equals(WifiSharePreference.getFileExplorerDefaultDirectory())) {
	            		CommonApplication.instance().clearApplicationDirectory();
		            	WifiSharePreference.saveFileExplorerDefaultDirectory(fileE);
		            	fileManagerPreference.setSummary(file);
	            	}
	            }
	            break;

	        default:
	            // Any other request code goes to the superclass.
	            super.onActivityResult(requestCode, resultCode, data);
	    }
	}
}
