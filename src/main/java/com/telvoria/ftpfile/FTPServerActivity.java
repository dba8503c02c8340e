/*
 * Opens the FTP add and edit screens for the shared server list; results come back by request
 * code.
 */
package com.telvoria.ftpfile;

import android.content.Intent;
import android.os.Bundle;

public class FTPServerActivity extends WebServerActivity {
	
	@Override
	protected void addServer() {
		Intent intent = new Intent(FTPServerActivity.this,
				AddFTPServer.class);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Requests ADD_SERVER_TAG; editing uses the fixed code 1000.
		startActivityForResult(intent, ADD_SERVER_TAG);
	}
	

	@Override
	protected void editServer(String id) {
		Intent intent = new Intent(FTPServerActivity.this,
				EditFTPServer.class);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The server id is passed under the file-path key.
		intent.putExtra("PARAMETER_FILEPATH_STRING", id);
		startActivityForResult(intent, 1000);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	 
}
