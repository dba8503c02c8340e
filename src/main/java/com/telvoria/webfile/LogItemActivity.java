/*
 * Lists the entries inside one log file whose path arrives as the first activity parameter,
 * reusing LogListActivity's screen and adapter. Tapping a row outside edit mode opens
 * LogDetailActivity for that row's path with request code 2000; clear deletes the whole file and
 * closes this screen.
 */
package com.telvoria.webfile;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvoria.activity.ActivityUtils;
import com.telvoria.file.FileUtils;
import com.telvoria.webbase.R;
import com.telvoria.webcommon.WebLogUtils;

import java.io.File;
import java.util.List;

public class LogItemActivity extends LogListActivity {
    protected File currentFile;
    protected AdapterView.OnItemClickListener mLogItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
            File file = files.get(i);
            if (!getAdapterEditMode()) {
                ActivityUtils.startActivityResult(LogDetailActivity.class, LogItemActivity.this, Log_Activity_Flag, file.getPath());
            } else {
                CheckBox checkbox = (CheckBox)((ViewGroup)view).findViewById(R.id.CheckBox01);
                checkbox.setChecked(!checkbox.isChecked());
                addItemToSelect(file, checkbox.isChecked());
            }
        }
    };

    protected void clear() {
        // The list screen reloads on its return only if the result is RESULT_OK for request 2000.
        FileUtils.deleteFile(currentFile);
        ActivityUtils.endActivityResult(this);
    }

    protected void onCreate(Bundle bundle) {
        String path = getParameter1();
        // currentFile must be set before super.onCreate, which runs resetFiles and reads it; the
        // title below also needs it.
        if (path != null) currentFile = new File(path);
        super.onCreate(bundle);
        TextView textview = (TextView)findViewById(R.id.log_navigation_bar).findViewById(R.id.historyTitleTv);
        textview.setText(currentFile.getName());
    }

    protected void resetFiles() {
        List list = WebLogUtils.getDisplayNameList(currentFile);
        files.clear();
        files.addAll(list);
    }

    protected void setListListener() {
        // Swaps in the listener that opens LogDetailActivity instead of LogItemActivity.
        mList.setOnItemClickListener(mLogItemListener);
    }
}
