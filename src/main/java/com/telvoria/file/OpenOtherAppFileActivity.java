/*
 * Shows a file handed over by another app's intent, reusing OpenFileActivity with its toolbar
 * hidden and loading the file at the intent URI's path.
 */
package com.telvoria.file;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;

import com.telvoria.R;

import java.io.File;

public class OpenOtherAppFileActivity extends OpenFileActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TableLayout instanceLayout = (TableLayout)this.findViewById(R.id.webViewToolBar);
		instanceLayout.setVisibility(View.GONE);
		Uri uri = getIntent().getData();
		if (uri != null){
			currentFile = new File(uri.getPath());
			loadData(currentFile);
		}
	}
}
