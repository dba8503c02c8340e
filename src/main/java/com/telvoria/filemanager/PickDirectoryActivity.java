/*
 * Folder picker built on FileManagerActivity: it sets the picker type to folders, relabels the
 * edit button as Done so that it calls pickFile with the directory being viewed, and makes the
 * back key call pickFile(null). Long-press context menus are suppressed by an empty override.
 */
package com.telvoria.filemanager;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.telvoria.R;

public class PickDirectoryActivity  extends FileManagerActivity {
	
	protected View.OnClickListener editBtnClickListener = 
		new View.OnClickListener() {
		public void onClick(View view) {
			pickFile(currentDirectory);
		}
	};
	
	@Override
	public void onBackPressed() {
		pickFile(null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pickerType = FileManagerBase.PickerType.PickerFolder;

		setBootomItemsOnlyShowListBy();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pick_file_context_menu, menu);
		return true;
	}
	
    @Override
    protected void processEditButton() {
        editBtn.setOnClickListener(editBtnClickListener);
        editBtn.setText(R.string.done);
    }
}
