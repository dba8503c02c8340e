/*
 * Browses the entries of one archive, started by FileManagerBase with request code 501 and the
 * archive path as PARAMETER_FILEPATH_STRING. ExtractFileBrowserItemsTask lists the archive into a
 * ZipEntry tree; a folder tap goes down one level and back goes up, leaving the screen at the root.
 * In edit mode the checked entries are extracted next to the archive through
 * ExtractFileItemsActionTask; outside it a tapped file is extracted to a temp folder and opened.
 * The screen returns RESULT_OK with PARAMETER_IS_REFRESH set once something was extracted.
 */
package com.telvoria.filemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.telvoria.R;
import com.telvoria.activity.ActivityUtils;
import com.telvoria.activity.BaseActivity;
import com.telvoria.archivelib.IArchive;
import com.telvoria.archivelib.ZipEntry;
import com.telvoria.file.FileUtils;
import com.telvoria.file.OpenFileActivity;
import com.telvoria.foundation.StringUtils;
import com.telvoria.net.FileMimeTypeUtils;
import com.telvoria.thread.ExtractFileBrowserItemsTask;
import com.telvoria.thread.ExtractFileItemsActionTask;
import com.telvoria.thread.IExtractFile;
import com.telvoria.thread.IExtractFileListItem;
import com.telvoria.utils.MessageListTag;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the callback target of three collaborators: the listing task calls
 * onExtractFileListItemFinished, the extract task calls onExtractFileItemsFinished and
 * getExtractPwd/setExtractPwd, and the adapter calls addItemToSelect when a row's checkbox
 * changes.
 */
public class ArchiveBrowserActivity extends BaseActivity implements
		IExtractFileListItem, IExtractFile, ArchiveListAdapter.IArchiveListAdapter {
	private String archivePath;
	/**
	 * Set only by onExtractFileListItemFinished; while it is null, extractEntries returns without
	 * starting a task.
	 */
	private IArchive archive = null;
	/**
	 * The folder of the archive now shown; null until the listing has finished.
	 */
	private ZipEntry currentEntry = null;
	/**
	 * The same list object is given to the adapter and refilled in place by showEntry, so it
	 * always holds the shown folder's children in row order.
	 */
	private ArrayList<ZipEntry> files = new ArrayList<ZipEntry>();
	private ArchiveListAdapter mAdapter;
	private ListView mList;
	private Button editBtn;
	/**
	 * Holds a single title row, the archive name followed by the current path inside it.
	 */
	private ArrayAdapter<String> adapterTitle;
	/**
	 * Shared by the listing and the extract tasks: null while waiting, the typed text after OK and
	 * an empty string after Cancel in the password dialog.
	 */
	private String extractPwd = null;

	/**
	 * Tasks post here from their threads; only the password request is acted on, and the dialog
	 * writes its answer back through setExtractPwd. Every message returns true, so other message
	 * codes are consumed without effect.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MessageListTag.MESSAGE_INPUT_PASSWORD) {
				String fileName = StringUtils.isNullSetEmpty(msg.getData()
						.getString("filename"));
				FileManagerBase.confirmInputExtractPassword(ArchiveBrowserActivity.this, fileName,
						ArchiveBrowserActivity.this);
			}
			return true;
		}
	});

	/**
	 * Shows the children of the given folder; every shown entry gets its icon here.
	 */
	private void showEntry(ZipEntry entry) {
		currentEntry = entry;
		files.clear();
		// A null entry, or one without children, leaves the list empty and the title path "/".
		if (entry != null && entry.getChildEntries() != null) {
			for (ZipEntry child : entry.getChildEntries()) {
				if (child.isLeaf())
					child.setResId(IconPicker.getIcon(FileUtils
							.getExtensionLower(child.getName())));
				else
					child.setResId(R.drawable.folder);
				files.add(child);
			}
		}
		// Checked entries belong to the previous folder, so the selection is dropped; invalidating
		// the menu then hides Extract.
		mAdapter.getSelectFilesHashMap().clear();
		mAdapter.setData(files);
		mList.setSelection(0);
		invalidateOptionsMenu();

		String path = (entry == null) ? "/" : entry.getPath();
		adapterTitle.clear();
		// Example: archivePath "/sdcard/a.zip" and entry path "docs/x" give the title
		// "a.zip/docs/x" (with getFileName returning "a.zip"); a null entry gives "a.zip/".
		adapterTitle.add(FileUtils.getFileName(archivePath)
				+ (path.startsWith("/") ? path : "/" + path));
		adapterTitle.notifyDataSetChanged();
	}

	private void loadParent() {
		// Both before the listing finishes (currentEntry null) and at the root (no parent), back
		// closes the screen instead of going up.
		if (currentEntry == null || currentEntry.getParent() == null) {
			ActivityUtils.endActivityResult(this);
			return;
		}
		showEntry(currentEntry.getParent());
	}

	private void setEditing(boolean isEdit) {
		mAdapter.setEditMode(isEdit);
		mAdapter.getSelectFilesHashMap().clear();
		editBtn.setText(isEdit ? R.string.done : R.string.edit);
		mAdapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}

	private void extractEntries(ArrayList<ZipEntry> entries, boolean isTemp) {
		if (archive == null || entries.size() == 0)
			return;
		// Resets the shared password to "waiting" so a previous dialog answer is not reused by the
		// new task.
		extractPwd = null;
		// isTemp is true for a tapped file (extract and open) and false for the menu action; the
		// result returns in onExtractFileItemsFinished.
		new ExtractFileItemsActionTask(this, mHandler, this, archive, isTemp)
				.execute(entries.toArray(new ZipEntry[entries.size()]));
	}

	private void openFile(File file) {
		String name = file.getName();
		// Formats this app can show go to OpenFileActivity as a one-item list; anything else is
		// handed to another app.
		if (SupportFileFormat.isSupportView(name,
				FileMimeTypeUtils.getMimeTypeFromFileName(name))) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(file.getPath());
			ActivityUtils.sendArrayListString("PARAMETER_LIST", list,
					"PARAMETER_FILEPATH_STRING", file.getPath(),
					OpenFileActivity.class, this);
		} else {
			ActivityUtils.openFileFromOtherApp(file, this);
		}
	}

	private AdapterView.OnItemClickListener mListItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The row id is used as the index into files.
			ZipEntry entry = files.get((int) id);
			// In edit mode a tap toggles the row's checkbox and updates the selection instead of
			// opening the entry.
			if (mAdapter.getEditMode()) {
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.CheckBox01);
				checkBox.setChecked(!checkBox.isChecked());
				addItemToSelect(entry, checkBox.isChecked());
				return;
			}
			// A folder is shown in place; a file is extracted to a temp folder and then opened.
			if (!entry.isLeaf()) {
				showEntry(entry);
			} else {
				ArrayList<ZipEntry> entries = new ArrayList<ZipEntry>();
				entries.add(entry);
				extractEntries(entries, true);
			}
		}
	};

	@Override
	public void addItemToSelect(ZipEntry entry, boolean isChecked) {
		mAdapter.selectedItemOperation(entry, isChecked);
		// Re-evaluates the menu so Extract appears as soon as one entry is checked.
		invalidateOptionsMenu();
	}

	@Override
	public String getExtractPwd() {
		return extractPwd;
	}

	@Override
	public void setExtractPwd(String pwd) {
		extractPwd = pwd;
	}

	@Override
	public void onBackPressed() {
		// Back walks up one folder level and closes the screen only at the root.
		loadParent();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filemanager);
		archivePath = getParameter1();

		View navigationBar = findViewById(R.id.file_navigation_bar);
		navigationBar.findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadParent();
					}
				});
		editBtn = (Button) navigationBar.findViewById(R.id.editButton);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditing(!mAdapter.getEditMode());
			}
		});
		// The shared file manager layout has a paste bar this screen never uses.
		findViewById(R.id.linearLayout_paste).setVisibility(View.GONE);

		adapterTitle = new ArrayAdapter<String>(this, R.layout.spinner_item,
				new ArrayList<String>());
		((Spinner) findViewById(R.id.spinnerTitle)).setAdapter(adapterTitle);

		mList = (ListView) findViewById(R.id.listView1);
		mAdapter = new ArchiveListAdapter(this, files, this);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mListItemListener);

		// Listing runs in the background; until it reports, currentEntry and archive stay null.
		new ExtractFileBrowserItemsTask(this, archivePath, mHandler, this)
				.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Clearing first keeps items from being added twice if the menu is created again.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.archive_browser_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.extract_selected) {
			// The checked entries are copied into a list before being handed to the extract task.
			extractEntries(new ArrayList<ZipEntry>(mAdapter
					.getSelectFilesHashMap().values()), false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Extract is offered only in edit mode with at least one entry checked.
		menu.findItem(R.id.extract_selected).setVisible(
				mAdapter.getEditMode() && mAdapter.isSelectedItem());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onExtractFileListItemFinished(ZipEntry curRootEnty,
			String lastDirectory, IArchive archive) {
		// Kept even when an error is reported, so a partial listing can still be extracted.
		this.archive = archive;
		// The second argument carries the task's cancel or password message.
		String error = lastDirectory;
		// Without a task message, the archive's own error (if any) is used.
		if (error == null && archive != null)
			error = archive.getErrorMsg();
		boolean isEmpty = curRootEnty == null
				|| curRootEnty.getChildEntries() == null
				|| curRootEnty.getChildEntries().size() == 0;
		// An error with entries still listed is only shown as a toast; an error with nothing to
		// list also closes the screen.
		if (error != null) {
			MessageListTag.showLongToast(error);
			if (isEmpty) {
				ActivityUtils.endActivityResult(this);
				return;
			}
		}
		showEntry(curRootEnty);
	}

	@Override
	public void onExtractFileFinished(IArchive archive, String msg,
			String desPath) {
	}

	@Override
	public void onExtractFileItemsFinished(IArchive archive, String msg,
			String desPath, boolean isTemp) {
		String error = msg;
		if (error == null && archive != null)
			error = archive.getErrorMsg();
		if (error != null) {
			MessageListTag.showLongToast(error);
			return;
		}
		// Without a destination path there is nothing to open or report.
		if (desPath == null)
			return;
		// A temp extraction is opened right away; an extraction next to the archive marks the
		// result for refresh, leaves edit mode and shows success.
		if (isTemp) {
			openFile(new File(desPath));
		} else {
			getIntent().putExtra("PARAMETER_IS_REFRESH", true);
			setEditing(false);
			MessageListTag.showLongToast(R.string.Success);
		}
	}
}
