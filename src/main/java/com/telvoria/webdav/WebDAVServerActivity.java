/*
 * Server list for WebDAV: adding opens AddWebDAVServer, and opening an entry opens
 * EditWebDAVServer with its key. Both use request code 1000, so the inherited result handler
 * processes their replies.
 */
package com.telvoria.webdav;

import android.content.Intent;
import android.os.Bundle;

import com.telvoria.ftpfile.WebServerActivity;

public class WebDAVServerActivity extends WebServerActivity {

	@Override
	protected void addServer() {
		Intent i = new Intent(this, AddWebDAVServer.class);
		i.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(i, ADD_SERVER_TAG);
	}
	
	@Override
	protected void editServer(String key) {
		Intent i = new Intent(this, EditWebDAVServer.class);
		i.setAction(Intent.ACTION_GET_CONTENT);
		i.putExtra("PARAMETER_FILEPATH_STRING", key);
		startActivityForResult(i, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
