/*
 * Shows the entries of one log file, where each entry is a map read by WebLogUtils.getActionList,
 * and lets the options menu switch between all, successful and failed entries. It reuses the
 * screen flow of LogItemActivity and LogListActivity: their onCreate calls the resetFiles and
 * loadAdapter overrides here. The adapter holds the same files list, so every reload clears and
 * refills that list in place and then calls notifyDataSetChanged.
 */
package com.telvoria.webfile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.telvoria.webbase.R;
import com.telvoria.webcommon.WebLogUtils;
import com.telvoria.webcommon.WebUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogDetailActivity extends LogItemActivity implements LogDetailAdapter.ILogDetailAdapter {
    /**
     * Hides the inherited List<File> files; inherited code that names files still sees that other
     * list.
     */
    protected List<Map<String, String>> files = new ArrayList<Map<String, String>>();
    
    public void addItemToSelect(Map<String, String> file, boolean select) {
    }

    protected void clearSelectFiles() {
        ((LogDetailAdapter)mAdapter).getSelectFilesHashMap().clear();
    }

    protected boolean getAdapterEditMode() {
        return ((LogDetailAdapter)mAdapter).getEditMode();
    }

    protected boolean isAdapterSelectItem() {
        return ((LogDetailAdapter)mAdapter).isSelectItems();
    }

    protected void loadAdapter() {
        mAdapter = new LogDetailAdapter(this, files, this);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.clear();
        getMenuInflater().inflate( R.menu.logdetail, menu);
        return true;
    }

    public void onEditServer(Map<String, String> map) {
    }

    public boolean onOptionsItemSelected(MenuItem menuitem) {
        int itemId = menuitem.getItemId();
        if (itemId == R.id.item_failure) {
        	showFailure();
        	return true;
        }
        if (itemId == R.id.item_success) {
        	showSuccess();
        	return true;
        }
        if (itemId == R.id.item_all) {
        	reloadData();
        	return true;
        }
        
        return super.onOptionsItemSelected(menuitem);
    }

    /**
     * Runs from the inherited onCreate and from reloadData, so the menu's all item shows every
     * entry again.
     */
    protected void resetFiles() {
        List logs = WebLogUtils.getActionList(currentFile);
        files.clear();
        files.addAll(logs);
    }

    protected void setAdapterEditing() {
        ((LogDetailAdapter)mAdapter).setEditMode(!((LogDetailAdapter)mAdapter).getEditMode());
    }

    /**
     * Left empty, so rows get no click listener on this screen.
     */
    protected void setListListener() {
    }
    
    protected void showFailure(){
    	files.clear();
    	List <Map<String, String>>  logs =WebLogUtils.getActionList(currentFile);
    	for(Map<String, String> item : logs){
    		String itemResult = WebUtils.getActionResult(item);
    		// Exact, case-sensitive match: any result text other than the Success string,
    		// including a differently cased one, lands in this view.
    		if(!itemResult.equals(getString(R.string.Success))){
    			files.add(item);
    		}
    	}
    	
    	mAdapter.notifyDataSetChanged();
    }
    protected void showSuccess(){
    	files.clear();
    	List <Map<String, String>>  logs =WebLogUtils.getActionList(currentFile);
    	for(Map<String, String> item : logs){
    		String itemResult = WebUtils.getActionResult(item);
    		// Exact match, as in showFailure, so no entry shows in both views.
    		if(itemResult.equals(getString(R.string.Success))){
    			files.add(item);
    		}
    	}
    	mAdapter.notifyDataSetChanged();
    }
}
