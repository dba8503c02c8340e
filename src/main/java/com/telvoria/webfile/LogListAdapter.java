/*
 * Feeds the log file list: each row shows one File's name, reusing row views through a ViewHolder
 * tag. The list is held by reference, so the owning activity refills it in place and calls
 * notifyDataSetChanged, while setData swaps in another list. Selected files are kept in an
 * insertion-ordered map keyed by path, and editMode is a stored flag that getView does not read.
 */
package com.telvoria.webfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvoria.webbase.R;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

public class LogListAdapter extends BaseAdapter {
	
	static class ViewHolder {
		TextView text;
		TextView detailTextView;
		ImageView actionBtn;
		CheckBox checkBox;
	}
	
	public static interface ILogListAdapter {
		public void onEditServer(File file);

		public void addItemToSelect(File file, boolean select);
	}

	/**
	 * Keyed by getPath, so adding the same path twice keeps one entry, holding the later File.
	 */
	private LinkedHashMap<String, File> selectFilesHashMap;
	private List<File> files;
	private LayoutInflater inflater;
	private boolean editMode;

	public LogListAdapter(Context context, List<File> data,
			ILogListAdapter listener) {
		selectFilesHashMap = new LinkedHashMap<String, File>();
		editMode = false;
		files = data;
		inflater = LayoutInflater.from(context);
	}

	public void addSelectItem(File file) {
		selectFilesHashMap.put(file.getPath(), file);
	}

	public void addSelectedItems(List<File> items) {
		for (File item : items) {
			addSelectItem(item);
		}
	}

	public int getCount() {
		return files.size();
	}

	public boolean getEditMode() {
		return editMode;
	}

	public Object getItem(int i) {
		return files.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public LinkedHashMap<String, File> getSelectFilesHashMap() {
		return selectFilesHashMap;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		final File file = files.get(i);

		final ViewHolder holder;
        // Reused rows already carry their ViewHolder from setTag.
        if (view != null) {
        	holder = (ViewHolder)view.getTag();
        } else {
            view = inflater.inflate(R.layout.log_list_item, viewgroup, false);
            
            holder = new ViewHolder();
        	
            holder.text = (TextView)view.findViewById(R.id.textView_file);
            view.setTag(holder);
        }
		holder.text.setText(file.getName());

		return view;
	}

	public boolean isSelectItems() {
		return selectFilesHashMap.size() > 0;
	}

	public void removeSelectItem(File file) {
		selectFilesHashMap.remove(file.getPath());
	}

	/**
	 * Removing an unselected path does nothing.
	 */
	public void selectedItemOperation(File file, boolean select) {
		if (select == false) {
			removeSelectItem(file);
		} else {
			addSelectItem(file);
		}
	}

	/**
	 * Replaces the reference; later changes to the old list no longer reach this adapter.
	 */
	public void setData(List<File> data) {
		files = data;
		notifyDataSetChanged();
	}

	public void setEditMode(boolean flag) {
		editMode = flag;
	}

}
