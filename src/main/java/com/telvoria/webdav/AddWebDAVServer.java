/*
 * Adapts the shared server editor to WebDAV by prefilling the address of a new entry and setting
 * the server type to WebDAV once base creation has run.
 */
package com.telvoria.webdav;

import android.os.Bundle;
import android.view.View;

import com.telvoria.ftpbase.R.id;
import com.telvoria.ftpfile.AddServerActivity;
import com.telvoria.webcommon.WebType;

public class AddWebDAVServer extends AddServerActivity {

	@Override
	protected void initControls() {
		super.initControls();
		// Only a new entry gets the prefix, so an existing server's stored address is left as it
		// is.
		if (!isEditServer()) {
			serverAddressTxt.setText("http://");
		}		
		// WebDAV servers only need the address fields, hide the rest
		findViewById(id.tableRowPort).setVisibility(View.GONE);
		findViewById(id.tableRowType).setVisibility(View.GONE);
		findViewById(id.tableRowEncoding).setVisibility(View.GONE);
		findViewById(id.tableRowTransferMode).setVisibility(View.GONE);
		findViewById(id.tableRowTimeZone).setVisibility(View.GONE);
	}

	@Override
	public void save(View v) {
		super.save(v);
		addServerFinish();
	}

	@Override
	public void connect(View v) {
		// Connect stores the entry through the base save, not the base connect, and then closes
		// the editor passing true.
		super.save(v);
		addServerFinish(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webType = WebType.WebTypeWebDAV;
	}
	
}
