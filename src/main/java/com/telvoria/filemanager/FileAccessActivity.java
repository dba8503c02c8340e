/*
 * Shows read, write and execute as a three-row checklist for one file, preset from what Java
 * reports this process may do with it. The checked rows are applied as a permission mode through
 * RootAccess. The path and a refresh flag come from intent extras. accessValues keeps the initial
 * states, so the back button can tell whether anything was toggled and ask to save. After saving,
 * a refresh of the parent folder can be broadcast to the file manager.
 */
package com.telvoria.filemanager;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvoria.R;
import com.telvoria.application.DeviceInfo;
import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.system.RootAccess;

import java.io.File;

public class FileAccessActivity extends ListActivity
{
	/**
	 * Initial read, write and execute states in row order 0, 1, 2, compared against the checklist
	 * to detect changes; all false (unchecked) when no file was given.
	 */
	private Boolean[] accessValues = { false, false, false };
	private File currentFile;
	/**
	 * Taken from the PARAMETER_IS_REFRESH extra; when true, saving broadcasts a refresh of the
	 * parent folder.
	 */
	private Boolean isRefreshBoolean = false;

	private void finishedThis()
	{
		finish();
	}

	private Boolean getIsChange()
	{
		// Compares each entry of the checked-positions array with the initial value at the same
		// index; the first difference counts as a change.
		SparseBooleanArray sba = this.getListView().getCheckedItemPositions();
        for (int i = 0; i < sba.size(); i++)
        {
            if (sba.valueAt(i) != this.accessValues[i])
            {
            	return true;
            }
        }
        
        return false;
	}
	
	private void saveData()
	{
		// Without a file, saving does nothing and the screen stays open.
		if (this.currentFile != null)
		{
			SparseBooleanArray sba = this.getListView().getCheckedItemPositions();
			
			// Permission bits: read = 4, write = 2, execute = 1
			int mode = 0;
			// Example: readable and writable checked with executable unchecked gives 4 + 2 = 6;
			// mode always ranges from 0 to 7.
			if (sba.valueAt(0))
			{
				mode += 4;
			}
			if (sba.valueAt(1))
			{
				mode += 2;
			}
			if (sba.valueAt(2))
			{
				mode += 1;
			}
			
			RootAccess.setChmodWithPermission(this.currentFile, mode);
			
			// A root path has no parent, so no refresh is sent for it.
			if (this.currentFile.getParentFile() != null && this.isRefreshBoolean)
        	{
        		FileReceiverAction.sendRefreshToFileManager(this, this.currentFile.getParent());
        	} 
			
			finishedThis();
		}
	}

    @Override
    public void onBackPressed()
    {
    	if (this.getIsChange())
		{
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(getString(R.string.ask_to_save_changes)).setCancelable(true).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int id)
    			{
    				 saveData();
    			}
    		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int id)
    			{
    				dialog.cancel();
    				finish();
    			}
    		});
    		AlertDialog alert = builder.create();
    		alert.show();
		}
    	else
    	{
    		finishedThis();
    	}
    }	
    
    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        final Intent intent = getIntent();
        final String parameter = intent.getStringExtra("PARAMETER_FILEPATH_STRING");
        this.isRefreshBoolean = intent.getBooleanExtra("PARAMETER_IS_REFRESH", false);
        
        // An empty or missing path leaves currentFile null; the list then shows with nothing
        // checked and the title unchanged.
        if (!StringUtils.isNullOrEmpty(parameter))
        {
        	this.currentFile = new File(parameter);
        }
        
        String[] rwx = {getString(R.string.readable), getString(R.string.writable), getString(R.string.executable)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rwx);

        setListAdapter(adapter);
        ListView lv = getListView();

        lv.setItemsCanFocus(false);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Clicks need no handling, because CHOICE_MODE_MULTIPLE toggles the check itself.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
		      public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
		      {
		      }
        });
        
        if (this.currentFile != null)
        {
            String fileName = FileUtils.getFileName(this.currentFile);
            if (!StringUtils.isNullOrEmpty(fileName))
            {
            	if (this.currentFile.getParentFile() != null)
            	{
            		// The title is the file name followed by a space and the parent folder path.
            		String folderName = StringUtils.isNullOrEmptySet(this.currentFile.getParent(), "/");
            		fileName = fileName + " " + folderName;
            	}
            }
            else
            {
            	// An empty file name is shown as "/".
            	fileName = "/";
            }
        	this.setTitle(fileName);
        	
        	this.accessValues[0] = this.currentFile.canRead();
    		this.accessValues[1] = this.currentFile.canWrite();
    		// File.canExecute needs API 9 (Gingerbread), so on older devices execute starts
    		// unchecked.
    		if (!DeviceInfo.hasGingerbread())
    		{
    			this.accessValues[2] = false;
    		}
    		else
    		{
    			this.accessValues[2] = this.currentFile.canExecute();
    		}
        	
        	// The checklist starts from the values stored in accessValues, so an untouched list
        	// reports no change.
        	lv.setItemChecked(0, this.accessValues[0]);
    		lv.setItemChecked(1, this.accessValues[1]);
    		lv.setItemChecked(2, this.accessValues[2]);
        }
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
    	
    	menu.clear();
		final MenuInflater inflater = this.getMenuInflater();
    	inflater.inflate(R.menu.file_access_option, menu);

		return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        final int itemId = item.getItemId();
        if (itemId == R.id.save_file)
        {
        	this.saveData();
        }
        else if (itemId == R.id.cancel)
        {
        	this.finishedThis();
        }
        return true;
    }
}
