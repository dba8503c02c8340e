/*
 * Feeds a file list view from a list of FileListItem rows and keeps a separate selection map keyed
 * by file path. getView binds each row, reusing inflated rows through a ViewHolder stored as the
 * row's tag, and shows a checkbox only while edit mode is on, ticked when the row's path is in the
 * map. Checkbox clicks are not applied here; they go to the IListAdapter callback, while
 * addSelectItem, removeSelectItem and selectedItemOperation change the map directly. setData swaps
 * the row list and refreshes the view, but setEditMode only flips the flag.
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
import com.telvoria.file.FileUtils;
import com.telvoria.thread.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ListAdapter extends BaseAdapter {
	protected IListAdapter callback;

	protected ArrayList<FileListItem> files;
	/**
	 * Keyed by File.getPath(), so selecting the same path twice keeps one entry, and iteration
	 * follows the order in which paths were first added.
	 */
	protected LinkedHashMap<String, File> selectFilesHashMap = new LinkedHashMap<String, File>();

	protected boolean editMode = false;
	protected LayoutInflater inflater;
	protected ImageLoader mImageLoader;

	/**
	 * Caches a row's child views so recycled rows skip findViewById; uploadButton is left unset by
	 * this class and is filled only by PickAdapter.
	 */
	static class ViewHolder {
		ImageView iconImageView;
		TextView text;
		TextView detailTextView;
		CheckBox checkBox;
		ImageButton uploadButton;
	}

	public ListAdapter(Context context, ArrayList<FileListItem> mData, IListAdapter callback) {
		files = mData;
		inflater = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context, ImageLoader.IMAGE_MAX_SIZE);
		this.callback = callback;
	}

	public void addSelectedItems(ArrayList<FileListItem> items) {
		for (FileListItem item : items) {
			addSelectItem(item);
		}
	}

	public void addSelectItem(FileListItem item) {
		selectFilesHashMap.put(item.getFile().getPath(), item.getFile());
	}

	public int getCount() {
		return files.size();
	}

	public boolean getEditMode() {
		return editMode;
	}

	/**
	 * Files show size, modification time and permission text; directories drop the size, and
	 * protected directories show the system_path string instead. Any exception thrown while
	 * reading these values yields an empty string, so the row still binds.
	 */
	protected String getFileDetailInfo(File file) {
		try {
			if (!file.isDirectory()) {
				StringBuffer sb = new StringBuffer()
						.append(Formatter.formatFileSize(CommonApplication.instance(), file.length()))
						.append(' ')
						.append(DateFormat.format("MM/dd/yyyy kk:mm", file.lastModified()))
						.append(' ')
						.append(FileUtils.getFilePermission(file));

				return sb.toString();
			}
			else {
				if (!FileUtils.isProtected(file)) {
					StringBuffer sb = new StringBuffer()
							.append(DateFormat.format("MM/dd/yyyy kk:mm", file.lastModified()))
							.append(' ')
							.append(FileUtils.getFilePermission(file));

					return sb.toString();
				}
				else {
					return CommonApplication.getContext().getString(R.string.system_path);
				}
			}
		}
		catch (Exception e) {
			return "";
		}
	}

	public Object getItem(int position) {
		return files.get(position);
	}

	/**
	 * Ids are positions, so an id refers to a different file after setData replaces the list.
	 */
	public long getItemId(int position) {
		return position;
	}

	public LinkedHashMap<String, File> getSelectFilesHashMap() {
		return selectFilesHashMap;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		FileListItem fileItem = files.get(i);

		File uploadFile = fileItem.getFile();

		ViewHolder holder;

		if (view != null) {
			holder = (ViewHolder)view.getTag();
		}
		else {
			view = inflater.inflate(R.layout.file_list_item, null);

			holder = new ViewHolder();

			holder.iconImageView = (ImageView)view.findViewById(R.id.imageView_file);

			holder.text = (TextView)view.findViewById(R.id.textView_file);
			holder.detailTextView = (TextView)view.findViewById(R.id.textView_detail);

			holder.checkBox = (CheckBox)view.findViewById(R.id.CheckBox01);
			// The listener is attached once per inflated row, so it reads the item from the
			// checkbox tag at click time instead of capturing fileItem.
			holder.checkBox.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View view) {
					CheckBox checkBox = (CheckBox)view;

					callback.addItemToSelect((FileListItem)checkBox.getTag(),
						checkBox.isChecked());
				}
			});

			view.setTag(holder);
		}

		// Re-tagged on every bind so that a recycled row reports the item it now shows, not the
		// one it showed before.
		holder.checkBox.setTag(fileItem);

		if (!editMode) {
			if (holder.checkBox.getVisibility() != View.GONE) {
				holder.checkBox.setVisibility(View.GONE);
			}
		}
		else {
			holder.checkBox.setVisibility(View.VISIBLE);

			// The checked state is rewritten on each bind because a recycled checkbox keeps the
			// state left by its previous row.
			holder.checkBox.setChecked(selectFilesHashMap.get(uploadFile.getPath()) != null);
		}

		// Files that have an image get a preview from the image loader; all others show the item's
		// resource icon.
		if (!FileUtils.hasImage(uploadFile)) {
			holder.iconImageView.setImageResource(fileItem.getResId());
		}
		else {
			mImageLoader.loadImage(uploadFile, holder.iconImageView);
		}

		String fileName = uploadFile.getName();
		holder.text.setText(fileName);
		String detailInfo = getFileDetailInfo(uploadFile);
		holder.detailTextView.setText(detailInfo);

		return view;
	}

	public boolean isSelectedItem() {
		return selectFilesHashMap.size() > 0;
	}

	public void removeSelectItem(FileListItem item) {
		selectFilesHashMap.remove(item.getFile().getPath());
	}

	/**
	 * Drops selections whose files no longer exist on disk. Paths are gathered first and removed
	 * in a second pass because removing from the map while iterating its key set would throw
	 * ConcurrentModificationException.
	 */
	public void resetSelectedItem() {
		List<String> deletedFiles = new ArrayList<String>();

		Iterator<String> it = selectFilesHashMap.keySet().iterator();
		while (it.hasNext()) {
			String pathKey = it.next();

			File selectedFile = selectFilesHashMap.get(pathKey);
			if (!selectedFile.exists()) {
				deletedFiles.add(pathKey);
			}
		}

		Iterator<String> iter = deletedFiles.iterator();
		while (iter.hasNext()) {
			String pathKey = iter.next();

			selectFilesHashMap.remove(pathKey);
		}
	}

	public void selectedItemOperation(FileListItem item, boolean isChecked) {
		if (!isChecked) {
			removeSelectItem(item);
		}
		else {
			addSelectItem(item);
		}
	}

	public void setData(ArrayList<FileListItem> filescollection) {
		files = filescollection;

		notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep their old checkbox
	 * visibility until the list is refreshed.
	 */
	public void setEditMode(boolean isEditMode) {
		editMode = isEditMode;
	}

	/**
	 * Implemented by the hosting screen: addItemToSelect receives checkbox clicks with the new
	 * checked state, and onDownloadItem receives clicks on PickAdapter's per-row button.
	 */
	public static interface IListAdapter {
		public abstract void addItemToSelect(FileListItem fileItem, boolean isChecked);

		public abstract void onDownloadItem(FileListItem fileItem);
	}

}
