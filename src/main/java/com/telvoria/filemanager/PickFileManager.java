/*
 * Upload picker: the user browses local files, ticks some, and confirms an upload toward the
 * server named in the launching intent. The choose button in selected mode, the menu's upload item
 * and a row's upload button open a confirmation dialog whose OK returns the ticked paths through
 * pickFiles. The choose button outside selected mode and the back key return a cancelled result. A
 * non-empty list is returned only when a server display name was supplied; otherwise a toast asks
 * the user to connect.
 */
package com.telvoria.filemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.telvoria.R;
import com.telvoria.foundation.StringUtils;
import com.telvoria.utils.MessageListTag;

import java.io.File;
import java.util.ArrayList;

public class PickFileManager extends FileManagerActivity {
	/**
	 * Read from PARAMETER_SERVER_DISPLAYNAME in onCreate; it decides whether selected files may be
	 * returned and is appended to the dialog title.
	 */
	private String serverDisplayName = null;

	private View.OnClickListener chooseClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (!isSelectedMode()) {
				pickFiles(null);
			}
			else {
				confirmUploadFiles();
			}
		}
	};

	/**
	 * Returns null rather than an empty list when nothing is selected, which pickFiles then treats
	 * as a cancel.
	 */
	private ArrayList<String> getSelectedFilesStrings() {
		ArrayList<File> selFiles = getSelectedFiles();
		if (selFiles.size() <= 0) {
			return null;
		}

		ArrayList<String> files = new ArrayList<String>();
		for (File file : selFiles) {
			files.add(file.getPath());
		}

		return files;
	}

	/**
	 * A null list always finishes with RESULT_CANCELED; a non-empty list finishes with RESULT_OK
	 * only when serverDisplayName is set. The launching intent is reused, so its original extras
	 * go back with the result along with the current directory path.
	 */
	private void pickFiles(ArrayList<String> list) {
		// Returning selected files requires a connected server
		if (list == null || list.size() <= 0 ||
				!StringUtils.isNullOrEmpty(serverDisplayName)) {
			Intent intent = getIntent();

			if (currentDirectory != null) {
				intent.putExtra("PARAMETER_FILEPATH_STRING",
						currentDirectory.getPath());
			}

			if (list == null) {
				setResult(RESULT_CANCELED, intent);
			}
			else {
				intent.putStringArrayListExtra("PARAMETER_LIST", list);
				setResult(RESULT_OK, intent);
			}

			finish();
		}
		else {
			MessageListTag.showShortToast(R.string.PleaseConnectServer);
		}
	}

	protected void confirmUploadFiles() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = getString(R.string.Upload);
		// With a server name the title reads as the Upload text, the "to" text and the name;
		// without one it is just the Upload text.
		if (!StringUtils.isNullOrEmpty(serverDisplayName)) {
			message += " " + getString(R.string.to) + " " + serverDisplayName;
		}

		builder.setTitle(message).setMessage(
				OpertionUtils.getAskToUploadMessage(getSelectedFiles()));

		builder.setPositiveButton(R.string.ok, 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, 
					int id) {
				// The selection is read when OK is clicked, so the returned list matches what is
				// ticked at that moment.
				pickFiles();
			}
		}).setNegativeButton(R.string.cancel, 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, 
					int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void initAdapter(){
		// Passes this activity as the callback, so checkbox and upload-button clicks on rows come
		// back to addItemToSelect and onDownloadItem here.
		mAdapter = new PickAdapter(this, files, this);
	}

	@Override
	public void initButtomBarUI() {
		super.initButtomBarUI();
	
		ImageButton atbchooseFilesBtn = (ImageButton)findViewById(R.id.chooseFilesBtn);
		atbchooseFilesBtn.setVisibility(View.VISIBLE);
		atbchooseFilesBtn.setOnClickListener(chooseClickListener);
	}

	@Override
	protected boolean isSupportUpload() {
		return true;
	}

	@Override
	public void onBackPressed() {
		pickFiles(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pickerType = FileManagerBase.PickerType.PickerFileManager;
		Intent it = getIntent();
		serverDisplayName = it.getStringExtra("PARAMETER_SERVER_DISPLAYNAME");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pick_file_upload_context_menu, menu);
		return true;
	}

	/**
	 * The row's upload button ticks that row's item first so the dialog's message counts it, then
	 * opens the confirmation.
	 */
	public void onDownloadItem(FileListItem item) {
		addItemToSelect(item, true);
		confirmUploadFiles();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_upload:
			confirmUploadFiles();
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The upload item is shown only in edit mode with at least one file ticked.
		if (!isEditMode() || getSelectedFiles().size() <= 0) {
			menu.findItem(R.id.item_upload).setVisible(false);
		}
		else {
			menu.findItem(R.id.item_upload).setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	protected void pickFiles() {
		pickFiles(getSelectedFilesStrings());
	}
}
