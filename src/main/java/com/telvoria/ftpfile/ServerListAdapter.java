/*
 * Binds a list of server maps to rows that show a display name and host, with an optional checkbox
 * and an edit button. Selection is kept in a LinkedHashMap keyed by display name, so servers that
 * share a display name share one selection. Checkbox and button clicks go to the IServerAdapter
 * callback instead of changing the selection, and the caller updates it through
 * selectedItemOperation.
 */
package com.telvoria.ftpfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvoria.ftpbase.R;
import com.telvoria.webcommon.WebUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerListAdapter extends BaseAdapter{
	
	public interface IServerAdapter{
		void addItemToSelect(Map<String, String> item, boolean isSelected);
		
		void onEditServer(Map<String, String> item);
	}
	
	private LayoutInflater inflater;
	private List<Map<String, String>> files;
	/**
	 * Keyed by WebUtils.getDisplayName, and keeps insertion order.
	 */
	private LinkedHashMap<String, Map<String, String>> selectFilesHashMap = new LinkedHashMap<String, Map<String,String>>();
	private IServerAdapter callback;
	private boolean editMode = false;

	public ServerListAdapter(Context context, List<Map<String, String>> items, IServerAdapter callback) {
		files = items;
		inflater = LayoutInflater.from(context);
		this.callback = callback;
	}

	/**
	 * 取得明細資訊
	 * 
	 * @param item
	 * @return
	 */
	private String getFileDetailInfo(Map<String, String> item) {
		return WebUtils.getHost(item);
	}

	public void addSelectItem(Map<String, String> webitem) {
		selectFilesHashMap.put(WebUtils.getDisplayName(webitem), webitem);
	}
	
	public void addSelectedItems(List<Map<String, String>> selectHashMap){
		for(Map<String, String> webitem: selectHashMap){
			addSelectItem(webitem);
		}
	}

	@Override
	public int getCount() {
		return files.size();
	}

	public boolean getEditMode() {
		return editMode;
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change when the list changes.
		return position;
	}

	public LinkedHashMap<String, Map<String, String>> getSelectFilesHashMap() {
		return selectFilesHashMap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		final Map<String, String> item = files.get(position);

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.server_list_item, parent,
					false);
			holder = new ViewHolder();

			holder.text = (TextView) convertView
					.findViewById(R.id.textView_file);

			holder.detailTextView = (TextView) convertView
					.findViewById(R.id.textView_detail);

			holder.checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);
			// The listeners are made once per recycled view; each reads the current item from its
			// tag, which is reset on every bind.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					CheckBox cb = (CheckBox) v;
					// The click is only reported here; the checked state shown in the row comes
					// from selectFilesHashMap on the next bind.
					callback.addItemToSelect((Map<String, String>) cb.getTag(),
							cb.isChecked());
				}
			});

			holder.actionBtn = (ImageView) convertView
					.findViewById(R.id.downloadBtn);

			holder.actionBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cast needs downloadBtn to be an ImageButton in the layout, or it throws
					// ClassCastException.
					ImageButton btn = (ImageButton) v;
					Map<String, String> item = (Map<String, String>) btn.getTag();
					
					callback.onEditServer(item);
				}
			});

			convertView.setTag(holder);
		}

		holder.actionBtn.setTag(item);

		holder.checkBox.setTag(item);
		// Set on every bind, so a recycled row never keeps an earlier row's checked state.
		holder.checkBox.setChecked(selectFilesHashMap.containsKey(WebUtils.getDisplayName(item)));

		// The checkbox shows only in edit mode; setEditMode does not refresh the list, so the
		// caller must do it.
		if (editMode == false) {
			if (holder.checkBox.getVisibility() != View.GONE) {
				holder.checkBox.setVisibility(View.GONE);
			}
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		
		holder.text.setText(WebUtils.getDisplayName(item));
		holder.detailTextView.setText(getFileDetailInfo(item));

		return convertView;
	}

	public boolean isSelectItems() {
		return selectFilesHashMap.size() > 0;
	}

	public void removeSelectItem(Map<String, String> webitem) {
		selectFilesHashMap.remove(WebUtils.getDisplayName(webitem));
	}

	public void selectedItemOperation(Map<String, String> fileWebItem,
			boolean isSelected) {
		// False removes and true adds; adding a display name that is already selected replaces the
		// stored map.
		if (isSelected == false) {
			removeSelectItem(fileWebItem);
		} else {
			addSelectItem(fileWebItem);
		}
	}

	public void setData(List<Map<String, String>> items) {
		this.files = items;
	 
		notifyDataSetChanged();
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	static class ViewHolder {
		CheckBox checkBox;
		ImageView actionBtn;
		TextView text;
		TextView detailTextView;
	}
}
