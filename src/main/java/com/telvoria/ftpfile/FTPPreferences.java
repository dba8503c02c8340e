/*
 * Marks the shared preference screen as the FTP variant.
 */
package com.telvoria.ftpfile;

public class FTPPreferences  extends WebPreferences {

	@Override
	protected boolean isFTP(){
		return true;
	}
	
}
