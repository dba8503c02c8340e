/*
 * Lists the app's log files and forms the base screen that LogItemActivity and LogDetailActivity
 * extend by overriding hooks such as resetFiles, loadAdapter, setListListener and clear. onCreate
 * loads the data, sets the layout, builds the list and wires the toolbar, in that order. The files
 * list is shared by reference with the adapter, so reloading clears and refills it in place before
 * notifyDataSetChanged. Tapping a row opens a child screen with request code 2000, and
 * onActivityResult reloads when that child returns RESULT_OK. The clear button confirms in a
 * dialog before calling clear.
 */
package com.telvoria.webfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.telvoria.activity.ActivityUtils;
import com.telvoria.activity.AdDisplayActivity;
import com.telvoria.utils.LogUtils;
import com.telvoria.webbase.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogListActivity extends AdDisplayActivity implements LogListAdapter.ILogListAdapter{
    /**
     * Request code for child log screens.
     */
    public static final int Log_Activity_Flag = 2000;
    private Button editBtn;
    private View.OnClickListener deleteBtnClickListener;
    protected ListView mList;
    protected BaseAdapter mAdapter;
    protected List<File> files;
    protected AdapterView.OnItemClickListener mListItemListener;
    protected Button deleteBtn;
    protected View.OnClickListener editBtnClickListener;

    /**
     * Empty hook: the edit-mode click path calls it with the checkbox's new state.
     */
    public void addItemToSelect(File file, boolean select) {
    }

    protected void clear() {
        LogUtils.clearLogDirectory();
        reloadData();
    }

    protected void clearSelectFiles() {
        ((LogListAdapter)mAdapter).getSelectFilesHashMap().clear();
    }

    /**
     * Only the OK button runs clear; Cancel just dismisses the dialog.
     */
    protected void deleteFileConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete).setMessage(R.string.ConfirmClear);
        
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialoginterface, int i) {
                clear();
            }


        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialoginterface, int i) {
                dialoginterface.cancel();
            }

        });
        builder.create().show();
    }

    protected boolean getAdapterEditMode() {
        return ((LogListAdapter)mAdapter).getEditMode();
    }

    protected boolean isAdapterSelectItem() {
        return ((LogListAdapter)mAdapter).isSelectItems();
    }

    protected void loadAdapter() {
        mAdapter = new LogListAdapter(this, files, this);
    }

    protected void loadContentView() {
        setContentView(R.layout.loglist);
    }

    /**
     * The adapter must exist before setAdapter, and setListListener comes last so subclasses
     * attach their own click listener.
     */
    private void loadListView() {
        mList = (ListView)findViewById(R.id.listView1);
        mList.setOnCreateContextMenuListener(this);
        loadAdapter();
        mList.setAdapter(mAdapter);
        setListListener();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
        default:
            super.onActivityResult(requestCode, resultCode, intent);
            break;
        	case LogListActivity.Log_Activity_Flag:
            if (resultCode == Activity.RESULT_OK) {
                reloadData();
            }
            break;
        }
    }

    /**
     * The hooks run in this order; loadContentView must precede loadListView and initToolbarItems,
     * which look up views in that layout.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        resetFiles();
        loadContentView();
        loadListView();
        initToolbarItems();
    }

    private void initToolbarItems(){
        editBtn = (Button)findViewById(R.id.log_navigation_bar).findViewById(R.id.editButton);
        editBtn.setOnClickListener(editBtnClickListener);
        editBtn.setVisibility(View.GONE);
        deleteBtn = (Button)findViewById(R.id.clearButton);
        // Both listeners come from the instance initializer, which runs during construction,
        // before onCreate.
        deleteBtn.setOnClickListener(deleteBtnClickListener);
    }
    public void onEditServer(File file) {
    }

    protected void reloadData() {
        setBottomItemsVisibility();
        resetFiles();
        mAdapter.notifyDataSetChanged();
    }

    protected void resetFiles() {
        List list = LogUtils.getLogsList();
        files.clear();
        files.addAll(list);
    }

    protected void setAdapterEditing() {
        ((LogListAdapter)mAdapter).setEditMode(!((LogListAdapter)mAdapter).getEditMode());
    }

    protected void setBottomItemsVisibility() {
    }

    protected boolean setEditing(boolean editing) {
        return setEditing(editing, true);
    }

    /**
     * isClearSelection clears the current selection; isForceRefresh forces a list refresh even when
     * the mode does not change.
     */
    protected boolean setEditing(boolean editing, boolean isClearSelection) {
        return setEditing(editing, isClearSelection, false);
    }

    protected boolean setEditing(boolean editing, boolean isClearSelection, boolean isForceRefresh) {
        boolean isChanged;
        // isChanged records whether the adapter's mode differed from editing and setAdapterEditing
        // was called.
        if (getAdapterEditMode() == editing) {
            isChanged = false;
        } else {
            setAdapterEditing();
            isChanged = true;
        }
        if (!getAdapterEditMode()) {
            if (isChanged) {
                editBtn.setText(getString(R.string.edit));
            }
        } else {
            if (isChanged) {
                editBtn.setText(getString(R.string.done));
            }
            mList.setItemsCanFocus(false);
            mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        if (isClearSelection) {
            clearSelectFiles();
        }
        if (isChanged || isForceRefresh) {
            mAdapter.notifyDataSetChanged();
        }
        setBottomItemsVisibility();
        return true;
    }

    protected void setListListener() {
        mList.setOnItemClickListener(mListItemListener);
    }
    {
        deleteBtnClickListener = new View.OnClickListener() {

            public void onClick(View view) {
               deleteFileConfirm();
            }

        };
        files = new ArrayList<File>();
        mListItemListener = new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
                File file = files.get(i);
                if (!getAdapterEditMode()) {
                    ActivityUtils.startActivityResult(LogItemActivity.class, LogListActivity.this, Log_Activity_Flag, file.getPath());
                } else {
                    CheckBox checkbox = (CheckBox)((ViewGroup)view).findViewById(R.id.CheckBox01);
                    checkbox.setChecked(!checkbox.isChecked());
                    addItemToSelect(file, checkbox.isChecked());
                }
            }


        };
        editBtnClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                // Toggles edit mode through setAdapterEditing, then redraws the navigation bar
                // that holds the button.
                setAdapterEditing();
               
                findViewById(R.id.log_navigation_bar).invalidate();
            }
        };
    }
}
