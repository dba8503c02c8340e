/*
 * Reads and writes the FTP timeout-disabled flag through inherited preference helpers.
 */
package com.telvoria.ftpfile;

import com.telvoria.preferences.WifiSharePreference;

public class FTPPrivatePreferences extends WifiSharePreference {
	public static final String FTPSettings = "FTPSettings";
    
    public static final String FTPDisabledTimeOut = "FTPDisabledTimeOut";
	
	public static boolean getDisabledTimeout(){
		// Both accessors use the same FTPDisabledTimeOut key.
		return getKeyBoolean(FTPDisabledTimeOut);
	}
	
	public static void saveDisabledTimeout(boolean value){
		save(FTPDisabledTimeOut, value);
	}
	
}
