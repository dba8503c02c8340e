/*
 * Shows the saved web server entries as a list sorted by display name, with an edit mode for
 * selecting and deleting several at once. resetFiles refills the single files list that
 * ServerListAdapter displays, so every reload mutates that list in place and then notifies the
 * adapter. In normal mode, tapping a row returns its display name as the activity result and
 * finishes. In edit mode, tapping toggles the row's checkbox and the adapter's selection, which
 * controls the bottom delete bar. addServer and editServer are empty hooks, and their child
 * activities report back through onActivityResult with ADD_SERVER_TAG or EDIT_SERVER_TAG.
 */
package com.telvoria.ftpfile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import com.telvoria.activity.AdDisplayActivity;
import com.telvoria.ftpbase.R;
import com.telvoria.webcommon.WebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class WebServerActivity extends AdDisplayActivity implements ServerListAdapter.IServerAdapter{
    public static final int ADD_SERVER_TAG = 1000;
	public static final int EDIT_SERVER_TAG = 1001;

	private ImageButton serverBtn, deleteBtn;
	private Button editBtn;

	private ServerListAdapter mAdapter;
	private ListView mList;

	/**
	 * The adapter holds this exact list, so it must be cleared and refilled rather than
	 * reassigned.
	 */
	private List<Map<String, String>> files = new ArrayList<Map<String, String>>();

	private View.OnClickListener deleteBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			deleteFileConfirm();
		}
	};

	protected View.OnClickListener editBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Toggles edit mode, clears the selection through the default setEditing overloads,
			// then redraws the navigation bar.
			setEditing(!mAdapter.getEditMode());
			findViewById(R.id.server_navigation_bar).invalidate();
		}
	};

	private View.OnClickListener addServerBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			addServer();
		}
	};

	private AdapterView.OnItemClickListener mListItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes files directly, which matches the adapter's order.
			Map<String, String> item = files.get(position);
			if (mAdapter.getEditMode()) {
				CheckBox checkbox = (CheckBox) ((ViewGroup) view)
						.findViewById(R.id.CheckBox01);
				checkbox.setChecked(!checkbox.isChecked());
				addItemToSelect(item, checkbox.isChecked());
			} else {
				String displayName = WebUtils.getDisplayName(item);
				selectItem(displayName);
			}
		}
	};

	protected void addServer() {

	}

	protected List<String> getSelectedFiles() {
		// Copies the keys of the adapter's selection map into a new list, so clearing the
		// selection afterwards does not empty this list.
		return new ArrayList<String>(mAdapter.getSelectFilesHashMap().keySet());
	}

	private void clearSelectFiles() {
		mAdapter.getSelectFilesHashMap().clear();
	}

	@Override
	public void addItemToSelect(Map<String, String> item, boolean checked) {
		mAdapter.selectedItemOperation(item, checked);
		setBottomItemsVisibility();
	}

	private void selectItem(String displayName)
	{
		Intent intent = getIntent();
    	// The launching intent is reused as the result and receives the display name under
    	// PARAMETER_FILEPATH_STRING before finish.
    	setResult(RESULT_OK, intent);
    	intent.putExtra("PARAMETER_FILEPATH_STRING", displayName);
		finish();
	}

	private void deleteFileConfirm() {

		// The selection is captured when the dialog is built, so OK deletes exactly what was
		// selected when the prompt appeared.
		final List<String> files = getSelectedFiles();

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle(R.string.delete).setMessage(
				WebUtils.getAskToDeleteServerMessage(files, R.string.ask_to_delete_string_para, R.string.ask_to_delete_int_para));

		dialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteItems(files);
					}
				}).setNegativeButton(R.string.cancel,

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//user clicked Cancel
						dialog.cancel();
					}
				}).create().show();
	}

	private void deleteItems(List<String> files) {
		// Removes from the field list (the parameter shadows the field's name), then clears the
		// selection and rebuilds the list through reloadData.
		WebUtils.removeWebList(this.files, files);
		clearSelectFiles();
		reloadData();
	}

	protected void editServer(String displayName) {

	}

	protected void loadContentView(){
		setContentView(R.layout.server_manager);
	}

	@Override
	protected boolean isAdsRectangle() {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	        case ADD_SERVER_TAG:
	            if (resultCode == RESULT_OK) {
	            	// If the child activity reports connect, its key is returned as the selection
	            	// and this screen finishes; otherwise the list is just reloaded.
	            	if (data.getBooleanExtra("connect", false)) {
	            		selectItem(data.getStringExtra("key"));
	            	} else {
	    				reloadData();
	            	}
	            }
	            break;
	        case EDIT_SERVER_TAG:
	            if (resultCode == RESULT_OK) {
	            	if (data.getBooleanExtra("connect", false)) {
	            		selectItem(data.getStringExtra("key"));
	            	} else {
	    				reloadData();
	            	}
	            }
	            break;

	        default:
	            super.onActivityResult(requestCode, resultCode, data);
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list is filled before loadListView gives it to the adapter, and the content view is
		// set before the list and toolbar are looked up.
		resetFiles();
		loadContentView();
		loadListView();
		initToolbarItems();

		loadAds();
	}

	@Override
	public void onEditServer(Map<String, String> item) {
		editServer(WebUtils.getDisplayName(item));
	}

	protected void reloadData() {
		// Visibility depends only on the adapter's selection, so it can be computed before the
		// list is refilled.
		setBottomItemsVisibility();
		resetFiles();
		mAdapter.notifyDataSetChanged();
	}

	protected void resetFiles() {
		List<Map<String, String>> temp = WebUtils.getWebListObject();

		// Sorts case-insensitively by display name, so "Alpha" comes before "beta". If either name
		// is null, the comparator returns 0 and leaves that pair as equal.
		Collections.sort(temp, new Comparator<Map<String, String>>() {

			@Override
			public int compare(Map<String, String> lhs, Map<String, String> rhs) {
				String lhsString = WebUtils.getDisplayName(lhs);
				String rhsString = WebUtils.getDisplayName(rhs);
				if (lhsString != null) {
					if (rhsString != null) {
						return lhsString.compareToIgnoreCase(rhsString);
					}
				}

				return 0;
			}
		});

		files.clear();
		files.addAll(temp);
	}

	private void initToolbarItems() {

		serverBtn = (ImageButton) findViewById(R.id.server_navigation_bar)
				.findViewById(R.id.AddServerBtn);
		serverBtn.setOnClickListener(addServerBtnClickListener);
		editBtn = (Button) findViewById(R.id.server_navigation_bar)
				.findViewById(R.id.editButton);
		editBtn.setOnClickListener(editBtnClickListener);
		deleteBtn = (ImageButton) findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(deleteBtnClickListener);
		}

	protected void setBottomItemsVisibility() {
		if(mAdapter.isSelectItems())
		{
			findViewById(R.id.linearLayout_bottom).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.linearLayout_bottom).setVisibility(View.GONE);
		}
	}

	private void loadListView() {
		// Load the file list view
		mList = (ListView) findViewById(R.id.listView1);
		mList.setOnCreateContextMenuListener(this);
        mAdapter = new ServerListAdapter(this, files, this);
        mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mListItemListener);
	}

protected boolean setEditing(boolean editing) {
		return setEditing(editing, true);
	}

	protected boolean setEditing(boolean editing, boolean resetSelection) {
		return setEditing(editing, resetSelection, false);
	}

	protected boolean setEditing(boolean editing, boolean resetSelection,
			boolean forceRefresh) {
		boolean setState = false;
		// Toggles the adapter only when the requested mode differs, and changes the button text
		// only on an actual change. Entering edit mode always disables item focus and sets
		// multiple-choice mode. The method always returns true.
		if (mAdapter.getEditMode() == editing) {
		} else {
			mAdapter.setEditMode(!mAdapter.getEditMode());
			setState = true;
		}
		if (!mAdapter.getEditMode()) {
			if (setState) {
				editBtn.setText(getString(R.string.edit));
			}
		} else {
			if (setState) {
				editBtn.setText(getString(R.string.done));
			}
			mList.setItemsCanFocus(false);
			mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
		if (resetSelection) {
			clearSelectFiles();
		}
		// The adapter is notified only when the mode changed or a refresh is forced; clearing the
		// selection alone does not redraw the rows.
		if (setState || forceRefresh) {
			mAdapter.notifyDataSetChanged();
		}

		setBottomItemsVisibility();

		return true;
	}
}
