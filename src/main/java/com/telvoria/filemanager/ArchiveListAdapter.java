/*
 * Adapts a list of archive entries to list rows showing an icon, a name and a detail line, and
 * tracks which entries are selected. Selection lives in a map keyed by each entry's source path,
 * so adding the same entry twice keeps one item. Checkboxes appear only in edit mode. A checkbox
 * click is reported to the IArchiveListAdapter callback with the entry stored in the checkbox tag;
 * the adapter itself does not change the map on click, and selectedItemOperation is the method
 * that adds or removes an entry.
 */
package com.telvoria.filemanager;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvoria.R;
import com.telvoria.application.CommonApplication;
import com.telvoria.archivelib.ZipEntry;
import com.telvoria.thread.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ArchiveListAdapter extends BaseAdapter{
	protected  Context context;
	protected  ArrayList<ZipEntry> files;
	protected  LayoutInflater inflater;
	protected  ImageLoader mImageLoader;
	/**
	 * Keyed by source path; insertion order is kept, so iteration follows the order in which items
	 * were selected.
	 */
	protected  LinkedHashMap<String, ZipEntry> selectFilesHashMap = new LinkedHashMap<String, ZipEntry>();
	protected  boolean editMode = false;
	protected  IArchiveListAdapter callback;
	
	public void addSelectItem(ZipEntry file) {
		selectFilesHashMap.put(file.getSourcePath(), file);
	}
	
	public void addSelectedItems(ArrayList<ZipEntry> newSelectItems){
		for(ZipEntry file : newSelectItems){
			addSelectItem(file);
		}
	}
	
	/**
	 *  archive file list adapter
	 */
	public ArchiveListAdapter(Context context,ArrayList<ZipEntry> files, IArchiveListAdapter callback){
		this.files = files;
		this.context = context;
		inflater = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context, ImageLoader.IMAGE_MAX_SIZE);
		this.callback = callback;
	}
	public int getCount() {
		return files.size();
	}
	
	public boolean getEditMode(){
		return editMode;
	}

	/**
	 * Folders show item count, total size and date, for example 3 items then 1.2 MB; files show
	 * uncompressed size and date. The date is appended as MM/dd/yyyy kk:mm only when present, and
	 * any exception yields an empty string.
	 */
	protected String  getFileDetailInfo(ZipEntry file){
		try{
			StringBuffer sb  = new StringBuffer();
			if (!file.isLeaf()){
				sb.append(file.getTotalNumber() + " " + context.getString(R.string.items));
				sb.append(' ');
				sb.append(Formatter.formatFileSize(CommonApplication.instance(), file.getTotalSize()));
				sb.append(' ');
				if (file.getDate() != null){
					sb.append(DateFormat.format("MM/dd/yyyy kk:mm", file.getDate()));
				}	
			}
			else{
				sb.append(Formatter.formatFileSize(CommonApplication.instance(), file.getUncompressedSize()));
				sb.append(' ');
				if (file.getDate() != null){
					sb.append(DateFormat.format("MM/dd/yyyy kk:mm", file.getDate()));
				}
			}
			return sb.toString();
		}catch(Exception ex){
			return "";
		}
	}
	
	public Object getItem(int position) {
		return files.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public LinkedHashMap<String, ZipEntry> getSelectFilesHashMap() {
		return selectFilesHashMap;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final ZipEntry file = files.get(position);
		ViewHolder holder = null;
		// Builds the row and its ViewHolder once, and recycled rows reuse the holder from the view
		// tag. The checkbox listener is attached only here, so it reads the current entry from the
		// checkbox tag instead of capturing file.
		if (convertView == null){
			convertView = inflater.inflate(R.layout.archivefile_list_item, null);
			holder = new ViewHolder();
			holder.iconImageView = (ImageView)convertView.findViewById(R.id.imageView_file);
			holder.text = (TextView)convertView.findViewById(R.id.textView_file);
			holder.detailTextView = (TextView)convertView.findViewById(R.id.textView_detail);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					CheckBox cb = (CheckBox)v;
					callback.addItemToSelect((ZipEntry)cb.getTag(), cb.isChecked());
				}
			});
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Retagged on every bind so a recycled checkbox reports the entry now shown.
		holder.checkBox.setTag(file);
		if(!editMode) {
			if (holder.checkBox.getVisibility() != View.GONE){
				holder.checkBox.setVisibility(View.GONE);
			}
			
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
			// Checked state is restored from the selection map on every bind, because a recycled
			// row still carries the previous row's state.
			holder.checkBox.setChecked(selectFilesHashMap.get(file.getSourcePath()) != null);
		}
		
		//set file icon
        holder.iconImageView.setImageResource(file.getResId());
		holder.text.setText(file.getName());
		holder.detailTextView.setText(getFileDetailInfo(file));
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView iconImageView;
		TextView text;
		TextView detailTextView;
		ImageButton uploadButton;
		CheckBox checkBox;
	}
	
	public boolean isSelectedItem(){
		return selectFilesHashMap.size() > 0;
	}
	
	public void removeSelectItem(ZipEntry file) {
		selectFilesHashMap.remove(file.getSourcePath());
	}
	
	public void resetSelectedItem(){
	}
	public void selectedItemOperation(ZipEntry file ,boolean checked){
		if(checked == false){
			removeSelectItem(file);
		}else{
			addSelectItem(file);
		}
	}
	/**
	 * Replaces the list and refreshes the rows; the selection map is left unchanged.
	 */
	public void setData(ArrayList<ZipEntry> data) {
		files = data;
		notifyDataSetChanged();
	}
	/**
	 * Does not refresh rows; checkbox visibility changes only when getView runs again, for example
	 * after notifyDataSetChanged.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	
	public interface IArchiveListAdapter {
		public void addItemToSelect(ZipEntry entry,boolean isChecked);
	}
}
