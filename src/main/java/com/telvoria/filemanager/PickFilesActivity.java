/*
 * Multi-select picker for files or folders that switches to edit mode on creation, so row
 * checkboxes are visible from the start. The Done button returns the ticked paths and the current
 * directory path as a RESULT_OK intent, or RESULT_CANCELED when nothing is ticked; no server check
 * applies here. The back key walks up one directory at a time with loadParent and only calls
 * pickFile(null) once the current directory is the root.
 */
package com.telvoria.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telvoria.R;
import com.telvoria.file.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class PickFilesActivity extends FileManagerActivity {
	protected View.OnClickListener editBtnClickListener = 
		new View.OnClickListener() {
		public void onClick(View view) {
			pickFiles();
		}
	};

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

	@Override
	public void onBackPressed() {
	    if (!FileUtils.isRootDirectory(currentDirectory)) {
	        loadParent();

	        return;
	    }
	    
		pickFile(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pickerType = FileManagerBase.PickerType.PickerFileOrFolder;
		setEditing(true);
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
		inflater.inflate(R.menu.pick_file_context_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Reuses the launching intent, so its original extras are returned alongside
	 * PARAMETER_FILEPATH_STRING and, when files are ticked, PARAMETER_LIST.
	 */
	protected void pickFiles() {
		Intent intent = getIntent();
		ArrayList<String> list = getSelectedFilesStrings();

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

	@Override
    protected void processEditButton() {
        editBtn.setOnClickListener(editBtnClickListener);
        editBtn.setText(R.string.done);
    }
	
	/**
	 * Of the paste bar's children only the icons, home and new-folder buttons stay visible; every
	 * other child is hidden, including any that are added to that layout later.
	 */
	protected void setBottomItemsVisibility()  {
	       LinearLayout pastbar = (LinearLayout) findViewById(R.id.linearLayout_paste);
	        int count = pastbar.getChildCount();
	    
	        for(int i = 0; i < count; i++)
	        {
	            View view = pastbar.getChildAt(i);
	            int id = view.getId();
	            
	            if( id == R.id.iconsBtn ||
	                id == R.id.homeBtn  ||
	                id == R.id.newfolderBtn) {
	                view.setVisibility(View.VISIBLE);
	            }
	            else {
	                view.setVisibility(View.GONE);
	            }
	        }
	    }
}
