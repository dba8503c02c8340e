/*
 * Feeds a ListView from a list of log entry maps, one text row per entry built from its result,
 * action type and state. The list is held by reference, so the owning activity can refill it and
 * call notifyDataSetChanged; setData swaps in a different list instead. A separate selection map,
 * keyed by display name, tracks chosen entries, and editMode is only a stored flag for callers to
 * read.
 */
package com.telvoria.webfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvoria.webbase.R;
import com.telvoria.webcommon.WebUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LogDetailAdapter extends BaseAdapter {
    /**
     * Keyed by WebUtils.getDisplayName: two entries with the same name share one slot, and
     * iteration follows insertion order.
     */
    private LinkedHashMap<String, Map<String, String>> selectFilesHashMap;
    private List<Map<String, String>> files;
    private LayoutInflater inflater;
    private boolean editMode;
    
    /**
     * Stored on each row view with setTag so a recycled row skips findViewById.
     */
    static class ViewHolder {
    	TextView text;
    	TextView detailTextView;
    }
    
    public static interface ILogDetailAdapter {
    	public void onEditServer(Map<String, String> item);
    	public void addItemToSelect(Map<String, String> item, boolean select);
    }
    
    
    public LogDetailAdapter(Context context, List<Map<String, String>> data, ILogDetailAdapter listener) {
        selectFilesHashMap = new LinkedHashMap<String, Map<String, String>>();
        editMode = false;
        files = data;
        inflater = LayoutInflater.from(context);
    }

	/**
	 * Joins three WebUtils values with single spaces; for example result Success, type Upload and
	 * state Done give Success Upload Done.
	 */
	private String getFileDetailInfo(Map<String , String> logItem)
	{
		String detail= "";
		
		detail += WebUtils.getActionResult(logItem);
		detail += " " + WebUtils.getActionType(logItem);
		detail += " " + WebUtils.getStateString(logItem);
		
		return detail;
	}
    
    public void addSelectItem(Map<String, String> file){
        selectFilesHashMap.put(WebUtils.getDisplayName(file), file);
    }

    public void addSelectedItems(List<Map<String, String>> items){
        for (Map<String, String> item : items) {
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

    /**
     * The position doubles as the id, so ids are not stable when the list changes.
     */
    public long getItemId(int i) {
        return i;
    }

    public LinkedHashMap<String, Map<String, String>> getSelectFilesHashMap() {
        return selectFilesHashMap;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        Map<String, String> item = files.get(i);
        
        final  ViewHolder holder;
        // A non-null view is a recycled row from this adapter, so its tag already holds a
        // ViewHolder.
        if (view != null) {
        	holder = (ViewHolder)view.getTag();
        } else {
            view = inflater.inflate(R.layout.log_detail_item, viewgroup, false);
            
            holder = new ViewHolder();
        	
            holder.text = (TextView)view.findViewById(R.id.textView_file);
            view.setTag(holder);
        }
        
        holder.text.setText(getFileDetailInfo(item));
        return view;
    }

    public boolean isSelectItems() {
        return selectFilesHashMap.size() > 0;
    }

    public void removeSelectItem(Map<String, String> file){
        selectFilesHashMap.remove(WebUtils.getDisplayName(file));
    }


    /**
     * Removing a name that is not selected leaves the map unchanged.
     */
    public void selectedItemOperation(Map<String, String> file, boolean select){
        if (!select) removeSelectItem(file);
        else addSelectItem(file);
    }

    /**
     * Replaces the reference; later in-place changes to the old list no longer reach this adapter.
     */
    public void setData(List<Map<String, String>> data){
        files = data;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean flag) {
        editMode = flag;
    }

}
