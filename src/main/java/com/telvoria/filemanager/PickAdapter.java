/*
 * Row binding for the pick screens, repeating ListAdapter's row logic with the pickfile_list_item
 * layout and adding a per-row upload button. The checkbox and the button both carry the current
 * FileListItem as their tag, refreshed on every bind, and forward clicks to the callback: the
 * checkbox to addItemToSelect with its new checked state, the button to onDownloadItem. Selection
 * map and edit mode are the inherited fields, so ListAdapter's selection methods work unchanged on
 * this adapter.
 */
package com.telvoria.filemanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvoria.R;
import com.telvoria.file.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class PickAdapter extends ListAdapter {

    public PickAdapter(Context context,
            ArrayList<FileListItem> mData, IListAdapter callback) {
        super(context, mData, callback);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        FileListItem fileItem = files.get(i);
        File uploadFile = fileItem.getFile();

        ViewHolder holder;

        if (view != null) {
            holder = (ViewHolder)view.getTag();
        } else {
            // Inflating against the parent without attaching lets the row take its layout params
            // from the list, unlike ListAdapter, which passes null.
            view = inflater.inflate(R.layout.pickfile_list_item,
                    viewgroup, false);

            holder = new ViewHolder();

            holder.iconImageView = (ImageView)view.findViewById(R.id.imageView_file);

            holder.text = (TextView)view.findViewById(R.id.textView_file);
            holder.detailTextView = (TextView)view.findViewById(R.id.textView_detail);

            holder.checkBox = (CheckBox)view.findViewById(R.id.CheckBox01);
            // Only this subclass fills uploadButton, so the pickfile layout must contain uploadBtn
            // for the listener setup below to succeed.
            holder.uploadButton = (ImageButton)view.findViewById(R.id.uploadBtn); 

            holder.uploadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(  View v ) {
                    FileListItem item = (FileListItem)v.getTag();
                    
                    callback.onDownloadItem(item);
                }
            });

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox)view;

                    callback.addItemToSelect((FileListItem)checkBox.getTag(), 
                        checkBox.isChecked());
                }
            });

            view.setTag(holder);
        }

        holder.checkBox.setTag(fileItem);
        // Both tags are reset on each bind so that clicks on a recycled row report the item it now
        // shows.
        holder.uploadButton.setTag(fileItem);

        if (!editMode) {
            if (holder.checkBox.getVisibility() != View.GONE) {
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);

            holder.checkBox.setChecked(
                    selectFilesHashMap.get(uploadFile.getPath()) != null);
        }

        if (!FileUtils.hasImage(uploadFile)) {
            holder.iconImageView.setImageResource(fileItem.getResId());
        } else {
            mImageLoader.loadImage(uploadFile, holder.iconImageView);
        }

        String fileName = uploadFile.getName();
        holder.text.setText(fileName);
        String detailInfo = getFileDetailInfo(uploadFile);

        holder.detailTextView.setText(detailInfo);

        return view;
    }
}
