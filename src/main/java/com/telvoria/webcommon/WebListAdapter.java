/*
 * Feeds a list view with FileWebItem rows and tracks which items are ticked. The selection lives
 * in a map keyed by each item's full path, so it is independent of the row list: setData can swap
 * rows while getView restores checkbox state from the map in edit mode. Checkbox and download
 * clicks are not handled here but forwarded with the row's item to the IWebListAdapter callback.
 */
package com.telvoria.webcommon;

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

import com.telvoria.application.CommonApplication;
import com.telvoria.webbase.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class WebListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<FileWebItem> files;
	private IWebListAdapter callback;
	/**
	 * Insertion-ordered and keyed by path: re-adding a path replaces the stored item but keeps its
	 * original position.
	 */
	private LinkedHashMap<String, FileWebItem> selectFilesHashMap = new LinkedHashMap<String, FileWebItem>();
	private boolean editMode = false;

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the view lookups.
	 */
	static class ViewHolder {
		TextView text;
		ImageView iconImageView;
		TextView detailTextView;
		CheckBox checkBox;
		ImageView downloadBtn;
	}

	public WebListAdapter(Context context, ArrayList<FileWebItem> files,
			IWebListAdapter callback) {
		this.files = files;
		inflater = LayoutInflater.from(context);
		this.callback = callback;
	}

	/**
	 * Files show the formatted size, plus the date when known; folders show only the date, or an
	 * empty string. Any exception while formatting also yields an empty string.
	 */
	private String getFileDetailInfo(FileWebItem item) {
		try {
			if (!item.isDirectory()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(Formatter.formatFileSize(
						CommonApplication.instance(), item.getFilesize()));
				if (item.getModifiedDate() != null) {
					buffer.append(' ');
					buffer.append(DateFormat.format(
							"MM/dd/yyyy kk:mm", item.getModifiedDate()));
				}
				return buffer.toString();
			} else {
				if (item.getModifiedDate() != null) {
					return (String) DateFormat.format("MM/dd/yyyy kk:mm",
							item.getModifiedDate());
				} else {
					return "";
				}
			}
		} catch (Exception ex) {
			return "";
		}
	}

	public void addSelectItem(FileWebItem item) {
		selectFilesHashMap.put(item.getPath(), item);
	}

	public void addSelectedItems(ArrayList<FileWebItem> items) {
		for (FileWebItem item : items) {
			this.addSelectItem(item);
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
		return position;
	}

	public LinkedHashMap<String, FileWebItem> getSelectFilesHashMap() {
		return selectFilesHashMap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileWebItem item = files.get(position);
		ViewHolder holder = null;
		View view = convertView;
		// A recycled row already has its holder and listeners; only the per-row data below is
		// rebound.
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.webfile_list_item, parent, false);
			holder = new ViewHolder();
			holder.iconImageView = (ImageView) view
					.findViewById(R.id.imageView_file);
			holder.text = (TextView) view.findViewById(R.id.textView_file);
			holder.detailTextView = (TextView) view
					.findViewById(R.id.textView_detail);
			holder.checkBox = (CheckBox) view.findViewById(R.id.CheckBox01);
			// Listeners are attached once per inflated view and read the item from the view's tag
			// at click time.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CheckBox c = (CheckBox) view;
					callback.addItemToSelect((FileWebItem) c.getTag(),
							c.isChecked());
				}
			});
			holder.downloadBtn = (ImageView) view.findViewById(R.id.downloadBtn);
			holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ImageButton b = (ImageButton) view;
					FileWebItem item = (FileWebItem) b.getTag();
					callback.onDownload(item);
				}
			});
			view.setTag(holder);
		}
		// Tags are reset on every bind, so clicks on a recycled view report the item it shows now.
		holder.downloadBtn.setTag(item);
		holder.checkBox.setTag(item);
		// Outside edit mode the checkbox is hidden; setEditMode does not redraw by itself, so a
		// change shows only once rows are bound again.
		if (!editMode) {
			if (holder.checkBox.getVisibility() != View.GONE) {
				holder.checkBox.setVisibility(View.GONE);
			}
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox
					.setChecked(selectFilesHashMap.get(item.getPath()) != null);
		}
		holder.iconImageView.setImageResource(item.getDrawableID());
		holder.text.setText(item.getName());
		holder.detailTextView.setText(getFileDetailInfo(item));
		return view;
	}

	/**
	 * True when at least one path is selected.
	 */
	public boolean isSelectItems() {
		return selectFilesHashMap.size() > 0;
	}

	public void removeSelectItem(FileWebItem item) {
		selectFilesHashMap.remove(item.getPath());
	}

	public void selectedItemOperation(FileWebItem item, boolean isSelected) {
		if (!isSelected) {
			removeSelectItem(item);
		} else {
			addSelectItem(item);
		}
	}

	/**
	 * Swaps the backing list and redraws; the selection map is not cleared, so paths that are no
	 * longer listed stay selected.
	 */
	public void setData(ArrayList<FileWebItem> files) {
		this.files = files;
		this.notifyDataSetChanged();
	}

	public void setEditMode(boolean editModeValue) {
		editMode = editModeValue;
	}

	/**
	 * Receives row clicks; isAdd is the checkbox state after the click.
	 */
	public interface IWebListAdapter {
		public void addItemToSelect(FileWebItem item, boolean isAdd);

		public void onDownload(FileWebItem item);
	}
}
