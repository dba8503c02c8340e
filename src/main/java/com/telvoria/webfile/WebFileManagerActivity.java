/*
 * Runs a browser for the files of a remote server: it lists folders, keeps a selection, and lets
 * the user upload, download, copy, cut, rename, delete, create and edit items, or open a
 * downloaded copy in a viewer. Each server operation runs in an AsyncTask subclass of
 * BaseWebActionTask, which starts a server action on the worker thread, shows progress in a dialog
 * and writes a log file when it finishes. The actions come from the create*Object factory methods,
 * which return null in this class, so an override has to supply them. The shared state is hashInfo
 * (null until a server is chosen), currentFileWebItem (null at the root), the displayed files
 * list, a per-folder listing cache, the pending copy or cut operation, and scrollValue, which a
 * task sets so the next reload scrolls to the item it touched. When a transfer meets an existing
 * name, the worker posts a message to mHandler and polls the volatile fileExistsActionType until
 * the dialog answered on the UI thread changes it.
 */
package com.telvoria.webfile;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvoria.activity.ActivityUtils;
import com.telvoria.activity.AdDisplayActivity;
import com.telvoria.application.CommonApplication;
import com.telvoria.enums.FileExistsActionType;
import com.telvoria.enums.ListByType;
import com.telvoria.file.FileUtils;
import com.telvoria.file.OpenFileActivity;
import com.telvoria.filemanager.EditFileType;
import com.telvoria.filemanager.PickDirectoryActivity;
import com.telvoria.filemanager.PickFileManager;
import com.telvoria.filemanager.SupportFileFormat;
import com.telvoria.foundation.DateUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.interfaces.ProcessCallBack;
import com.telvoria.musicplayer.PlayMusicActivity;
import com.telvoria.net.FileMimeTypeUtils;
import com.telvoria.preferences.WifiSharePreference;
import com.telvoria.share.ShareActivity;
import com.telvoria.utils.EncodingUtils;
import com.telvoria.utils.KeyboardUtils;
import com.telvoria.utils.MessageListTag;
import com.telvoria.video.PlayVideoActivity;
import com.telvoria.webbase.R;
import com.telvoria.webcommon.FileOperation;
import com.telvoria.webcommon.FileOperation.FileOperationType;
import com.telvoria.webcommon.FileWebItem;
import com.telvoria.webcommon.IWebAction;
import com.telvoria.webcommon.IWebFileReceiver;
import com.telvoria.webcommon.IWebListAction;
import com.telvoria.webcommon.IWebLoadList;
import com.telvoria.webcommon.WebBaseApplication;
import com.telvoria.webcommon.WebListAdapter;
import com.telvoria.webcommon.WebLogUtils;
import com.telvoria.webcommon.WebUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import me.maxwin.view.XListView;

/**
 * This class will manage files from the web server
 * 
 */
public class WebFileManagerActivity extends AdDisplayActivity implements
		WebListAdapter.IWebListAdapter, IWebLoadList, IWebFileReceiver, XListView.IXListViewListener {
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult. They cover the
	 * upload file picker, the server picker, the target folder for "download as", and the text
	 * editor in create and modify mode.
	 */
	public static final int CHOOSE_FILES_TAG = 1000;
	public static final int CHOOSE_SERVER_TAG = 1001;
	public static final int CHOOSE_DIRECTORY_DOWNLOAD_TAG = 1002;
	public static final int CREATE_TEXT_FILE_TAG = 1003;
	public static final int EDIT_TEXT_FILE_TAG = 1004;

	/**
	 * The adapter is built on the same files list instance, so files is always changed in place
	 * (clear and addAll) and never replaced. The adapter also owns the edit mode flag and the map
	 * of selected items.
	 */
	private WebListAdapter mAdapter;
	private XListView mList;
	private TextView tv_title;

	/**
	 * Built during field initialisation on the activity's thread, so the messages it handles run
	 * there. Worker threads and the broadcast receiver use it to ask for a refresh, a file-exists
	 * prompt or a cleared selection. Returning true marks every message as handled.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MessageListTag.MESSAGE_REFRESH_LIST:
				loadFileLists();
				break;
			// Posted by a transfer task that found an existing name. isUpload chooses the prompt,
			// and the task's worker thread keeps waiting until the dialog changes
			// fileExistsActionType.
			case MessageListTag.MESSAGE_FILEEXISTS_TAG:
				Bundle data = msg.getData();
				boolean isUpload = data.getBoolean("isUpload");
				String filename = StringUtils.isNullSetEmpty(data.getString("filename"));
				showFileExistsAction(isUpload, filename);
				break;
			case MessageListTag.MESSAGE_EDIT_TEXT_CLEAR_SELECTEDITEM_TAG:
				clearSelectFiles();
				break;
			}
			return true;
		}
	});

	private ImageButton openFilemanagerBtn;
	private ImageButton newFolderBtn;
	private Button serverBtn;
	private ImageButton selectBtn;
	private ImageButton deleteBtn;
	private ImageButton copyBtn;
	private ImageButton cutBtn;
	private ImageButton pasteBtn;
	private ImageButton homeBtn;
	private ImageButton renameBtn;
	private ImageButton newfileBtn;
	private ImageButton downloadBtn;
	private ImageButton ascDescBtn;
	private ImageButton iconsBtn;
	private Button editBtn;
	private View mCustomView;

	// name of the item to scroll to after the next reload
	private String scrollValue = null;
	/**
	 * Saved list scroll state, keyed by folder path string. An entry is stored when the user
	 * leaves a folder for a subfolder and is restored when a cached or parent listing of that path
	 * is shown again.
	 */
	private HashMap<String, Parcelable> previousPostionHash = new HashMap<String, Parcelable>();
	/**
	 * Starts as the automatic value, is replaced by the server's encoding when a server is picked
	 * and by the list action's encoding after each load. It is passed on to the text editor.
	 */
	protected String encodingName = EncodingUtils.automaticValue;
	// the cached files
	private Map<File, ArrayList<FileWebItem>> cacheFilesList = new HashMap<File, ArrayList<FileWebItem>>();

	// the current file list
	private ArrayList<FileWebItem> files = new ArrayList<FileWebItem>();
	// to apply for all items
	protected volatile boolean isApplyAll = false;

	/**
	 * Written by the file-exists dialog on the UI thread and read in the polling loops of upload
	 * and download tasks on worker threads, which is why it and isApplyAll are volatile.
	 */
	protected volatile FileExistsActionType fileExistsActionType = getDefaultUplaodFileExistsType();

	// download directory
	protected File downloadDirectoryByChoose = null;

	// copy or cut selected items
	private FileOperation operation = null;
	/**
	 * Settings of the chosen server. A null value means no server is selected, and most server
	 * actions check for null before they do anything.
	 */
	protected Map<String, String> hashInfo = null;
	// this value is used to sort by value
	protected ListByType orderBy = ListByType.ListByName;
	// this value is the last choose the upload folder
	protected File chooseUploadDirectory = getDefaultFileExplorerFile();
	// this value is the last visit the path
	protected FileWebItem currentFileWebItem = null;

	/**
	 * The content view must be set before loadControls looks up the list and toolbar views. The
	 * receiver registered here is released in onDestroy, and initLoadServer runs last, after the
	 * views, receiver and title exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadContentView();
		loadControls();
		initReceiver();
		setCurrentTitle();

		initLoadServer();
	}

	/**
	 * Empty in this class, so the screen starts without a server and setCurrentTitle shows the
	 * select-server prompt.
	 */
	protected void initLoadServer() {
	}

	protected void loadControls() {
		loadListView();
		initToolbarItems();
	}

	protected void loadContentView() {
		setContentView(R.layout.webfilemanager);

		loadAds();
	}

	/**
	 * Replaces the action bar with a custom view holding the edit toggle, the server button and a
	 * clickable title that opens the path dialog built by showDirectoryList.
	 */
	@Override
	protected void initActionBar() {
		showActionBar();
		mCustomView = getLayoutInflater().inflate(R.layout.web_navigation_bar, null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		View customView = actionBar.getCustomView();
		editBtn = (Button) customView.findViewById(R.id.editButton);
		editBtn.setOnClickListener(editBtnClickListener);
		serverBtn = (Button) customView.findViewById(R.id.serverBtn);
		serverBtn.setOnClickListener(serverBtnClickListener);
		tv_title = (TextView) customView.findViewById(R.id.navigation_title_tv);
		tv_title.setClickable(true);
		tv_title.setFocusable(true);
		tv_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDirectoryList();
			}
		});
	}

	/**
	 * Binds the bottom toolbar buttons to their listeners. iconsBtn is not looked up here, so the
	 * visibility methods check it for null before they use it.
	 */
	private void initToolbarItems() {
		openFilemanagerBtn = (ImageButton) findViewById(R.id.open_filemanager_btn);
		openFilemanagerBtn.setOnClickListener(openFileManagerClickListener);

		newFolderBtn = (ImageButton) findViewById(R.id.newfolderBtn);
		newFolderBtn.setOnClickListener(newFolderBtnClickListener);

		newfileBtn = (ImageButton) findViewById(R.id.newtextBtn);
		newfileBtn.setOnClickListener(newFileBtnClickListener);

		ascDescBtn = (ImageButton) findViewById(R.id.asc_desc_sort);
		ascDescBtn.setOnClickListener(ascDescBtnClickListener);

		selectBtn = (ImageButton) findViewById(R.id.selectAllBtn);
		selectBtn.setOnClickListener(selectBtnClickListener);

		// delete and copy and cut commands
		deleteBtn = (ImageButton) findViewById(R.id.deleteBtn);
		copyBtn = (ImageButton) findViewById(R.id.copyBtn);
		cutBtn = (ImageButton) findViewById(R.id.cutBtn);
		deleteBtn.setOnClickListener(deleteBtnClickListener);
		copyBtn.setOnClickListener(copyBtnClickListener);
		cutBtn.setOnClickListener(cutBtnClickListener);

		pasteBtn = (ImageButton) findViewById(R.id.pasteBtn);
		pasteBtn.setOnClickListener(pasteBtnClickListener);

		homeBtn = (ImageButton) findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(homeClickListener);

		renameBtn = (ImageButton) findViewById(R.id.renameBtn);
		renameBtn.setOnClickListener(renameBtnClickListener);

		downloadBtn = (ImageButton) findViewById(R.id.downloadBtn);
		downloadBtn.setOnClickListener(downloadClickListener);
	}

	/**
	 * Asks for confirmation before downloading whatever is selected when the button is pressed.
	 */
	private OnClickListener downloadClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ArrayList<FileWebItem> list = getSelectedFiles();
			downloadPrompt(list);
		}
	};

	/**
	 * Opens the text editor in create mode for the folder being shown.
	 */
	private OnClickListener newFileBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			openAddTextActivity(getCurrentPath());
		}
	};

	/**
	 * Acts only when exactly one item is selected. A small file with a text extension (see
	 * isTextFile) is downloaded to a temp folder and opened in the editor rather than renamed; any
	 * other item gets the rename dialog.
	 */
	private OnClickListener renameBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ArrayList<FileWebItem> list = getSelectedFiles();
			if (list.size() == 1) {
				FileWebItem item = list.get(0);
				if (!isTextFile(item)) {
					confirmRename(item);
				} else {
					startDownloadToTempFolderForEditText(new FileWebItem[] { item });
				}
			}
		}
	};
	
	/**
	 * Needs a connected server. The editor gets a new empty temp folder as its file path, the
	 * create type, the remote folder, the encoding (automatic if empty) and the server settings;
	 * the result returns under CREATE_TEXT_FILE_TAG. getEditTextIntent returns null here, so an
	 * override must provide the editor intent.
	 */
	private void openAddTextActivity(String selectPath) {
		if (hashInfo != null) {
			Intent intent = getEditTextIntent();
			intent.putExtra("PARAMETER_FILEPATH_STRING", createTempFolder().getPath());
			intent.putExtra("PARAMETER_TYPE", EditFileType.CreateFile.ordinal());
			intent.putExtra("PARAMETER_SELECTPATH_STRING", selectPath);
			intent.putExtra("PARAMETER_EncoingName_String", StringUtils.isNullOrEmptySet(encodingName,
					EncodingUtils.automaticValue));
			Bundle bundle = new Bundle();
			// The cast requires hashInfo to be a HashMap at runtime, because
			// Bundle.putSerializable is given the map as a serializable value.
			bundle.putSerializable("PARAMETER_HashMap_String_String",
					(HashMap<String, String>) hashInfo);
			intent.putExtras(bundle);
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, CREATE_TEXT_FILE_TAG);
		}
	}
	
	/**
	 * Same setup as openAddTextActivity but in modify mode: editPath is the local copy just
	 * downloaded and selectPath is the item's remote path. The result returns under
	 * EDIT_TEXT_FILE_TAG.
	 */
	private void openEditTextActivity(String selectPath, String editPath) {
		if (hashInfo != null) {
			Intent intent = getEditTextIntent();
			intent.putExtra("PARAMETER_FILEPATH_STRING", editPath);
			intent.putExtra("PARAMETER_TYPE", EditFileType.ModifyFile.ordinal());
			intent.putExtra("PARAMETER_SELECTPATH_STRING", selectPath);
			intent.putExtra("PARAMETER_EncoingName_String", StringUtils.isNullOrEmptySet(encodingName,
					EncodingUtils.automaticValue));
			Bundle bundle = new Bundle();
			bundle.putSerializable("PARAMETER_HashMap_String_String",
					(HashMap<String, String>) hashInfo);
			intent.putExtras(bundle);
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, EDIT_TEXT_FILE_TAG);
		}
	}
	
	/**
	 * Hook for the editor intent; callers use the returned intent without checking it for null.
	 */
	protected Intent getEditTextIntent() {
		return null;
	}

	/**
	 * Compares the current folder with the root (getCurrentPathFile(null) gives "/"). Only when
	 * they differ does it clear the selection and load the root, taking it from the cache when
	 * present.
	 */
	private OnClickListener homeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (hashInfo != null) {
				File filePath = getCurrentPathFile();
				File sdcard = getCurrentPathFile(null);
				if (!filePath.equals(sdcard)) {
					clearSelectFiles();
					loadFileLists(true, null);
				}
			}
		}
	};

	private OnClickListener pasteBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			pasteItem();
		}
	};

	private OnClickListener copyBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			copy();
		}
	};

	private OnClickListener cutBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			cut();
		}
	};

	private OnClickListener deleteBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			deleteFileConfirm();
		}
	};

	private OnClickListener selectBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			selectedAll(v);
		}
	};

	/**
	 * A tag of true on the button means descending. Example: tag null (ascending) → the click sets
	 * the descending image and tag true, then reverses files. Reversing is enough because files is
	 * already sorted in the old direction; later loads call sortFiles with isOrderAsc, so they
	 * follow the new direction.
	 */
	private OnClickListener ascDescBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ImageButton btn = (ImageButton) v;
			if (!isOrderAsc()) {
				btn.setImageResource(R.drawable.order_asc_style);
				btn.setTag(false);
			} else {
				btn.setImageResource(R.drawable.order_desc_style);
				btn.setTag(true);
			}
			revertFilesAndUpdateUI();
		}
	};
	
	/**
	 * Toggles edit mode. The one-argument setEditing also clears the selection and resets the
	 * select-all button.
	 */
	protected OnClickListener editBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setEditing(!mAdapter.getEditMode());
			getActionBar().getCustomView().invalidate();
		}
	};
	
	/**
	 * Calls loadServerList, which is empty in this class.
	 */
	private OnClickListener serverBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			loadServerList();
		}
	};

	private OnClickListener newFolderBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			confirmCreateFolder();
		}
	};

	/**
	 * Opens the local file picker at the last folder used for uploads; the picked files come back
	 * under CHOOSE_FILES_TAG.
	 */
	private OnClickListener openFileManagerClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			checkFileWithTag(CHOOSE_FILES_TAG, chooseUploadDirectory);
		}
	};

	/**
	 * choose the file to display
	 * 
	 * @param file
	 */
	protected void chooseFile(File file, String remotePath) {
		// file is the local copy downloaded to a temp folder, and remotePath is the server path of
		// the item. The name is tested in this order: video, music, archive (refused with a
		// toast), viewable by OpenFileActivity (given the server flag and remote path); any other
		// file is handed to another app.
		String name = file.getName();
		String mimetypeString = FileMimeTypeUtils.getMimeTypeFromFileName(name);
		if (SupportFileFormat.isSupportVideo(name)) {
			// send message to play video
			ActivityUtils.sendMessage("PARAMETER_FILEPATH_STRING", file.getPath(),
					PlayVideoActivity.class, this);
		} else if (SupportFileFormat.isSupportMusic(name)) {
			ActivityUtils.sendMessage("PARAMETER_FILEPATH_STRING", file.getPath(),
					PlayMusicActivity.class, this);
		} else if (SupportFileFormat.isSupportArchive(name)) {
			MessageListTag.showLongToast(R.string.PleaseDownloadToLocal);
		} else {
			if (SupportFileFormat.isSupportView(name, mimetypeString)) {
				// open image and text
				ArrayList<String> filesArray = new ArrayList<String>(1);
				filesArray.add(file.getPath());
				Intent sendIntent = new Intent(WebFileManagerActivity.this,
						OpenFileActivity.class);
				sendIntent.putStringArrayListExtra("PARAMETER_LIST", filesArray);
				sendIntent.putExtra("PARAMETER_IS_SERVER", true);
				sendIntent.putExtra("PARAMETER_FILEPATH_STRING", file.getPath());
				sendIntent.putExtra("PARAMETER_SELECTPATH_STRING", remotePath);
				startActivity(sendIntent);
			} else {
				ActivityUtils.openFileFromOtherApp(file, this);
			}
		}

	}

	/**
	 * True when the adapter's selection map holds at least one item.
	 */
	private boolean isSelectedMode() {
		return mAdapter.getSelectFilesHashMap().size() > 0;
	}

	/**
	 * The select button's tag is true while everything is selected and the button shows the
	 * deselect icon; a null tag counts as false.
	 */
	private boolean isSelectAll() {
		Object object = selectBtn.getTag();
		return (object != null && (Boolean) object);
	}

	/**
	 * select all items
	 * 
	 * @param v
	 */
	private void selectedAll(View v) {
		// If not everything is selected, it switches the button to deselect, replaces the
		// selection with every item in files and forces a redraw without clearing. Otherwise it
		// switches the button back, and setEditing clears the selection. Both branches leave edit
		// mode on.
		if (!isSelectAll()) {
			setUnSelectAllViewState();
			clearSelectFiles();
			mAdapter.addSelectedItems(files);
			setEditing(true, false, true);
		} else {
			setSelectAllViewState();
			setEditing(true, true, true);
		}
	}

	private void setSelectAllViewState() {
		selectBtn.setImageResource(R.drawable.select_all_style);
		selectBtn.setTag(false);
	}

	private void setUnSelectAllViewState() {
		selectBtn.setImageResource(R.drawable.deselete_all_style);
		selectBtn.setTag(true);
	}

	/**
	 * to prompt use view the server list to select whick server
	 */
	protected void loadServerList() {

	}

	/**
	 * Decides whether paste is offered. A copy can always be pasted. A cut can be pasted only when
	 * the first cut item's folder differs from the current folder after trimming slashes: cut from
	 * "/docs" and standing in "docs/" gives "docs" equals "docs", so there is no paste.
	 */
	private boolean isCopyOrCutAction() {
		if (operation != null) {
			if (operation.getType() == FileOperationType.FileTypeCopy) {
				return true;
			} else {
				return !StringUtils.trim(operation.getFilesList()[0].getFolderPath(), '/')
						.equals(StringUtils.trim(getCurrentPath(), '/'));
			}
		}
		return false;
	}

	/**
	 * copy selected items
	 */
	private void copy() {
		// Takes a snapshot of the selection together with the server host as the pending copy.
		// Edit mode is left without clearing the selection, and the toolbar is updated so paste
		// appears.
		FileWebItem[] items = getSelectedFilesArray();
		operation = new FileOperation(WebUtils.getHost(getHashInfo()), FileOperationType.FileTypeCopy, items);
		if (isEditMode()) {
			setEditing(false, true);
		}
		setBottomItemsVisibility();
		MessageListTag.showShortToast(R.string.copy);
	}

	/**
	 * cut selected items
	 */
	private void cut() {
		// Same as copy but records a cut, which isCopyOrCutAction only allows to be pasted into
		// another folder.
		FileWebItem[] items = getSelectedFilesArray();
		operation = new FileOperation(WebUtils.getHost(getHashInfo()), FileOperationType.FileTypeCut, items);
		if (isEditMode()) {
			setEditing(false, true);
		}
		setBottomItemsVisibility();
		MessageListTag.showShortToast(R.string.cut);
	}

	/**
	 * paste selected items
	 */
	private void pasteItem() {
		// If any source item fails FileUtils.checkIfParentFile against the current folder, nothing
		// is pasted and a toast is shown. Otherwise every item of the pending operation goes to
		// the current path, keeping its name (null name array).
		if (isCopyOrCutAction()) {
			FileWebItem[] items = operation.getFilesList();
			for (FileWebItem fileWebItem : items) {
				File currentFile = getCurrentPathFile(currentFileWebItem);
				if (FileUtils.checkIfParentFile(currentFile, fileWebItem.getPathFile())) {
					MessageListTag.showLongToast(R.string.cannot_cpy_to_child);
					return;
				}
			}
			if (operation.getType() != FileOperationType.FileTypeCut) {
				startCopy(operation.getFilesList(), null, getCurrentPath());
			} else {
				startCut(operation.getFilesList(), null, getCurrentPath());
			}
		}
	}

	/**
	 * copy all items
	 * 
	 * @param items
	 */
	protected void startCopy(FileWebItem[] items, String[] fileNames, String folder) {
		// Items are passed as the task's varargs, and the destination folder becomes the task's
		// path field.
		new WebCopyTask(this, currentFileWebItem, folder, fileNames).execute((Object[]) items);
	}

	/**
	 * cut all items
	 * 
	 * @param items
	 */
	private void startCut(FileWebItem[] items, String[] fileNames, String folder) {
		// A rename also goes through this method, with one item, a one-entry names array and the
		// item's own folder as the destination.
		new WebCutTask(this, currentFileWebItem, folder, fileNames).execute((Object[]) items);
	}

	/**
	 * cut all items
	 * 
	 * @param items
	 */
	protected void startCutEditText(FileWebItem[] items, String[] fileNames, String folder) {
		// Like startCut, but the task calls finishedEditText at the end instead of clearing the
		// clipboard and reloading.
		new WebCutEditTextTask(this, currentFileWebItem, folder, fileNames).execute((Object[]) items);
	}

	/**
	 * called when editing or creating a text file has finished
	 */
	protected void finishedEditText(boolean isSuccess) {

	}
	
	/**
	 * some web server need action to delete all children
	 */
	protected boolean isRecursive() {
		// true makes WebDeleteTask list the contents of every selected folder and delete children
		// before their folder; false deletes only the selected items.
		return true;
	}

	/**
	 * Needs a server. An empty name does nothing and leaves the dialog open, and a name with
	 * special characters gets a toast and also keeps the dialog open. Only a valid name hides the
	 * keyboard, closes the dialog and starts the create task.
	 */
	private void confirmCreateFolder() {
		if (hashInfo != null) {
			Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getString(R.string.newfolder));
			final EditText input = new EditText(this);
			input.setHint(getString(R.string.enter_folder_name));
			input.setSingleLine();
			alertDialog.setView(input);
			// the positive button gets its own listener below so the dialog stays open on invalid input
			alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					KeyboardUtils.hideSoftKeyboard(input);
				}
			});
			final AlertDialog dialog = alertDialog.create();
			dialog.show();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							String newdir = input.getText().toString();
							if (newdir.length() != 0) {
								if (!FileUtils.isContainsSpecialChar(newdir)) {
									KeyboardUtils.hideSoftKeyboard(input);
									dialog.dismiss();
									createDirAction(newdir);
								} else {
									MessageListTag.showShortToast(R.string.NameIncludeSpecialChar);
								}
							}
						}
					});
			KeyboardUtils.showSoftKeyboardForDialog(dialog);
		}
	}

	/**
	 * The new folder's name is the task's single parameter; the task creates it in the folder
	 * current when it runs.
	 */
	protected void createDirAction(String newdir) {
		new WebCreateDirectory(this, currentFileWebItem, getCurrentPath()).execute(newdir);
	}

	/**
	 * Renames the first selected item, if there is one.
	 */
	private void confirmRename() {
		ArrayList<FileWebItem> items = getSelectedFiles();
		if (items.size() != 0) {
			confirmRename(items.get(0));
		}
	}

	/**
	 * Shows a dialog filled with the current name. On OK, renameFile renames the first selected
	 * item rather than the item passed here; every caller reaches this with that item as the only
	 * selection, since the rename entries are shown only for a single selection. An empty new name
	 * is ignored.
	 */
	private void confirmRename(final FileWebItem item) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(WebFileManagerActivity.this);
		alertDialog.setTitle(item.getName());
		final EditText input = new EditText(WebFileManagerActivity.this);
		input.setText(item.getName());
		input.setSingleLine();
		alertDialog.setView(input);
		alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				KeyboardUtils.hideSoftKeyboard(input);
				String newName = input.getText().toString();
				if (newName.length() != 0) {
					renameFile(newName);
				}
			}
		});
		alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				KeyboardUtils.hideSoftKeyboard(input);
				dialog.dismiss();
			}
		});
		Dialog dialog = alertDialog.create();
		KeyboardUtils.showSoftKeyboardForDialog(dialog);
		dialog.show();
	}

	/**
	 * A rename is a cut into the item's own folder under a new name. An unchanged name starts no
	 * task.
	 */
	protected void renameFile(String newName) {
		ArrayList<FileWebItem> items = getSelectedFiles();
		if (items.size() != 0) {
			// start rename
			FileWebItem itemFile = items.get(0);
			if (!itemFile.getName().equals(newName)) {
				String[] names = { newName };
				startCut(new FileWebItem[] { itemFile }, names, itemFile.getFolderPath());
			}
		}
	}

	/**
	 * The adapter shares files. The activity is the pull-to-refresh listener, so onRefresh reloads
	 * the folder. Load-more is turned off, and long presses open the context menu built in
	 * onCreateContextMenu.
	 */
	private void loadListView() {
		mList = (XListView) findViewById(R.id.listView1);
		mList.setOnCreateContextMenuListener(this);
		mAdapter = new WebListAdapter(this, files, this);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mListItemListener);
		mList.setXListViewListener(this);
		mList.setPullLoadEnable(false);
	}

	/** Listener for item click */
	private OnItemClickListener mListItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The row id is used as the index into files, so the adapter's ids must equal
			// positions in files.
			FileWebItem item = files.get((int) id);
			if (!mAdapter.getEditMode()) {
				if (!item.isDirectory()) {
					// check if can edit
					if (!SupportFileFormat.isSupportArchive(item.getName())) {
						FileWebItem[] items = { item };
						// A non-archive file is downloaded into a new temp folder;
						// WebDownloadToTempFolderTask then opens it through chooseFile.
						startDownloadToTempFolder(items);
					} else {
						MessageListTag.showLongToast(R.string.PleaseDownloadToLocal);
					}
				} else {
					// Saves the scroll state of the folder being left, so coming back through the
					// cache or the parent load restores it.
					savePrevPosition();
					loadFileLists(false, item);
				}
			} else {
				// In edit mode a tap flips the row's checkbox and updates the selection and
				// toolbar to match.
				CheckBox mCheckBox = (CheckBox) ((ViewGroup) view)
						.findViewById(R.id.CheckBox01);
				mCheckBox.setChecked(!mCheckBox.isChecked());
				addItemToSelect(item, mCheckBox.isChecked());
			}

		}

	};

	/** Started to edit mode */
	protected boolean setEditing(boolean editMode) {
		return setEditing(editMode, true);
	}

	/**
	 * Started to edit mode
	 * 
	 * @param editMode
	 *            to edit mode
	 * @param isClearSelListView
	 *            whether need clear selected items
	 * @return always true
	 */
	protected boolean setEditing(boolean editMode, boolean isClearSelListView) {
		return setEditing(editMode, isClearSelListView, false);
	}

	/**
	 * The adapter's mode is flipped only when it differs from editMode, and the button text
	 * changes only on that flip. Edit mode also puts the list in multiple-choice mode. The
	 * selection is cleared only when asked, the adapter redraws only on a flip or when forced, and
	 * the toolbar is always updated. The method always returns true.
	 */
	protected boolean setEditing(boolean editMode, boolean isClearSelListView,
			boolean isForceRefreshView) {
		boolean isChanged = false;
		if (mAdapter.getEditMode() != editMode) {
			mAdapter.setEditMode(!mAdapter.getEditMode());
			isChanged = true;
		}
		if (!mAdapter.getEditMode()) {
			if (isChanged) {
				editBtn.setText(getString(R.string.edit));
			}
		} else {
			if (isChanged) {
				editBtn.setText(getString(R.string.done));
			}
			mList.setItemsCanFocus(false);
			mList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		}
		if (isClearSelListView) {
			clearSelectFiles();
			setSelectAllViewState();
		}
		if (isChanged || isForceRefreshView) {
			mAdapter.notifyDataSetChanged();
		}
		setBottomItemsVisibility();
		return true;
	}

	/**
	 * set to display the different bottom items in edit mode
	 */
	protected void setBottomItemsVisibility() {
		// Outside edit mode the fixed browse layout is used; in edit mode the layout depends on
		// whether anything is selected. Both layouts show paste when isCopyOrCutAction allows it.
		boolean isCopyOrCut = isCopyOrCutAction();
		if (!isEditMode()) {
			setBootomItemsNoEditModeStates(isCopyOrCut);
		} else {
			boolean isSelected = isSelectedMode();
			selectedModeItemsState(isCopyOrCut, isSelected);
		}
	}

	/**
	 * With a selection, download, delete, copy and cut are shown and the create, sort and home
	 * buttons are hidden; without one it is the reverse.
	 */
	private void selectedModeItemsState(boolean isCopyOrCut, boolean isSelected) {
		int selectionVisibility, noSelectionVisibility;
		if (!isSelected) {
			selectionVisibility = View.GONE;
			noSelectionVisibility = View.VISIBLE;
		} else {
			selectionVisibility = View.VISIBLE;
			noSelectionVisibility = View.GONE;
		}

		if (iconsBtn != null) {
			iconsBtn.setVisibility(noSelectionVisibility);
		}
		newFolderBtn.setVisibility(noSelectionVisibility);
		newfileBtn.setVisibility(noSelectionVisibility);
		ascDescBtn.setVisibility(noSelectionVisibility);
		homeBtn.setVisibility(noSelectionVisibility);

		downloadBtn.setVisibility(selectionVisibility);
		deleteBtn.setVisibility(selectionVisibility);
		copyBtn.setVisibility(selectionVisibility);
		cutBtn.setVisibility(selectionVisibility);
		pasteBtn.setVisibility(isCopyOrCut ? View.VISIBLE : View.GONE);
		// Rename is offered only when exactly one item is selected.
		if (!isSelected || mAdapter.getSelectFilesHashMap().size() != 1) {
			renameBtn.setVisibility(View.GONE);
		} else {
			// only one file allow
			renameBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Browse mode shows navigation and create buttons and hides every button that needs a
	 * selection, apart from paste.
	 */
	private void setBootomItemsNoEditModeStates(boolean isCopyOrCut) {
		homeBtn.setVisibility(View.VISIBLE);
		if (iconsBtn != null) {
			iconsBtn.setVisibility(View.VISIBLE);
		}
		deleteBtn.setVisibility(View.GONE);
		copyBtn.setVisibility(View.GONE);
		cutBtn.setVisibility(View.GONE);
		pasteBtn.setVisibility(isCopyOrCut ? View.VISIBLE : View.GONE);
		renameBtn.setVisibility(View.GONE);
		newFolderBtn.setVisibility(View.VISIBLE);
		newfileBtn.setVisibility(View.VISIBLE);
		downloadBtn.setVisibility(View.GONE);
	}

	/**
	 * to check if is edit mode
	 * 
	 * @return
	 */
	protected boolean isEditMode() {
		if (mAdapter != null) {
			return mAdapter.getEditMode();
		}
		return false;
	}

	/**
	 * to check if selected items
	 * 
	 * @return
	 */
	public boolean isSelectItems() {
		if (mAdapter != null) {
			return mAdapter.isSelectItems();
		}
		return false;
	}

	/**
	 * to add item to selectItems
	 * 
	 * @param item
	 */
	@Override
	public void addItemToSelect(FileWebItem item, boolean isChecked) {
		// Called by the adapter when a row checkbox changes; the toolbar follows every change.
		mAdapter.selectedItemOperation(item, isChecked);
		setBottomItemsVisibility();
	}

	/**
	 * @return the selectItems
	 */
	protected ArrayList<FileWebItem> getSelectedFiles() {
		// Returns a new list copied from the adapter's selection map, so callers may change it
		// freely. Its order is whatever the map yields, and it is empty rather than null when
		// there is no adapter.
		if (mAdapter != null) {
			return new ArrayList<FileWebItem>(mAdapter.getSelectFilesHashMap().values());
		}
		return new ArrayList<FileWebItem>();
	}

	private FileWebItem[] getSelectedFilesArray() {
		ArrayList<FileWebItem> list = getSelectedFiles();
		return list.toArray(new FileWebItem[list.size()]);
	}

	/**
	 * to download the selected files or folder
	 */
	protected void startDownload() {
		// download the selected item
		startDownload(getSelectedFilesArray());
	}

	/**
	 * To download the item to the selected directory
	 * 
	 * @param items
	 * @param downloadFile
	 */
	protected void startDownload(FileWebItem[] items, File downloadFile) {
		// Stores the chosen folder, which getDownloadDirectory prefers while it exists and is
		// writable; downloadTaskFinished clears it again.
		downloadDirectoryByChoose = downloadFile;
		startDownload(items);
	}

	/**
	 * to download the files to the special directory
	 * 
	 * @param file
	 */
	protected void startDownload(File file) {
		startDownload(getSelectedFilesArray(), file);
	}

	protected void startDownload(FileWebItem[] items) {
		// The current path is stored as the task's path; the local target comes from
		// getDownloadDirectory.
		new WebDownloadTask(this, currentFileWebItem, getCurrentPath()).execute((Object[]) items);
	}
	
	/**
	 * Uploads a new local text file into path unless the remote folder already has that name. In
	 * that case onPostExecute shows the name-exists toast instead of calling finishedEditText.
	 */
	protected class WebAddTextFile extends BaseWebActionTask {
		private boolean isSuccess = false;
		private boolean isSameItem = false;

		public WebAddTextFile(Context context, FileWebItem webItemTag, String path) {
			super(context, webItemTag, path);
		}

		@Override
		protected String actionType() {
			return getString(R.string.newtextfile);
		}

		@Override
		protected Object doInBackground(Object... params) {
			File[] files = (File[]) params;
			uploadItem(files[0]);
			return null;
		}

		/**
		 * Runs on the worker thread. The remote folder is listed first to detect a clash, and
		 * scrollValue is set before the upload so the next reload scrolls to the new file.
		 * totalSize stays 0, so onProgressUpdate shows messages only and no percentage.
		 */
		private void uploadItem(File file) {
			String filename = file.getName();
			ArrayList<FileWebItem> oldList = getFileList(path);
			FileWebItem itemTag = WebUtils.getSameNameFileWebitem(
					oldList, filename);
			if (isCancelled()) {
				return;
			}
			if (itemTag == null) {
				scrollValue = filename;
				currentAction = uploadFile(file.getPath(), path, 0,
						file.getName(), this);
				isSuccess = currentAction.isSuccess();
				createLogItem(currentAction);
			} else {
				isSameItem = true;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(isSameItem) {
				sendSameFileToEditText(null);
			} else {
				finishedEditText(isSuccess);
			}
		}
	}

	protected class WebEditTextFile extends BaseWebActionTask {
		/**
		 * Random id for this task, used to build a temporary upload name that does not clash with
		 * the file being replaced.
		 */
		String guid = StringUtils.Guid();
		private boolean isSameItem = false;

		private String oldPath = null;
		private String sourceWebPath = null;

		public WebEditTextFile(Context context, FileWebItem webItemTag, String path) {
			super(context, webItemTag, path);
		}

		public WebEditTextFile(Context context, FileWebItem webItemTag,
				String path, String sourceWebPath, String oldPath) {
			super(context, webItemTag, path);
			this.sourceWebPath = sourceWebPath;
			this.oldPath = oldPath;
		}

		private String addString() {
			return "_" + guid;
		}

		/**
		 * Adds "_" plus the guid to the file name through FileUtils.combineAddingToString and
		 * keeps only the resulting name part.
		 */
		private String getUploadName(File file) {
			String filepath = FileUtils
					.combineAddingToString(file, addString());
			return FileUtils.getFileName(filepath);
		}

		@Override
		protected String actionType() {
			return getString(R.string.edit);
		}

		@Override
		protected Object doInBackground(Object... params) {
			File[] files = (File[]) params;
			uploadItem(files[0]);
			return null;
		}

		/**
		 * if the name changed, upload the file and delete the old one<br>
		 * otherwise upload under a temporary name, delete the old file and
		 * rename the upload back to the original name; a failed upload
		 * leaves the old file alone
		 * 
		 * @param file
		 */
		private void uploadItem(File file) {
			// If the edited file got a new name, it is uploaded under that name and then the old
			// remote file is deleted. If the name is the same, it is uploaded under a suffixed
			// name, the original is deleted once that upload succeeded, and the upload is moved
			// back to the original name.
			String oldFilename = FileUtils.getFileName(oldPath);
			// The compare ignores case. For example, an old file "notes.txt" saved as "Notes.txt"
			// takes the temp-name branch, and the final move uses file.getName(), so the server
			// ends with "Notes.txt".
			if (!oldFilename.equalsIgnoreCase(file.getName())) {
				String filename = file.getName();
				// New-name branch: if the new name already exists remotely, nothing is uploaded
				// and only the name-exists toast follows.
				ArrayList<FileWebItem> oldList = getFileList(path);
				FileWebItem itemTag = WebUtils.getSameNameFileWebitem(
						oldList, filename);
				if (isCancelled()) {
					return;
				}
				if (itemTag == null) {
					currentAction = uploadFile(file.getPath(), path, 0,
							file.getName(), this);
					createLogItem(currentAction);
					if (currentAction.isSuccess()) {
						if (isCancelled()) {
							return;
						} else {
							FileWebItem sourceFileItem = new FileWebItem(sourceWebPath,
									false);
							// Deletes the old remote file named by sourceWebPath, which is treated
							// as a file, not a folder.
							currentAction = deleteItem(sourceFileItem, this);
							if (currentAction.isSuccess()) {
								scrollValue = file.getName();
							}
							isSuccess = currentAction.isSuccess();
						}
					}
				} else {
					isSameItem = true;
				}
			} else {
				// upload to host first
				String uploadFileName = getUploadName(file);
				currentAction = uploadFile(file.getPath(), path, 0,
						uploadFileName, this);
				if (!currentAction.isSuccess() || isCancelled()) {
					return;
				}

				// to remove the old item
				FileWebItem sourceFileItem = new FileWebItem(sourceWebPath,
						false);
				currentAction = deleteItem(sourceFileItem, this);
				if (!currentAction.isSuccess()) {
					// When the old file cannot be deleted, the suffixed upload stays on the server
					// and a failure is logged under the original name.
					createLogItem(FileUtils.combineByFileName(path, file.getName()), false);
				} else {
					if (isCancelled()) {
						return;
					}
					// rename back the item
					sourceFileItem.setName(uploadFileName);
					// The same item object is pointed at the uploaded temp name in path, then
					// moved to the original name with cutItem.
					sourceFileItem.setFolderPath(path);
					// rename filename to original name
					String toPath = FileUtils.combineByFileName(path, file.getName());
					currentAction = cutItem(sourceFileItem, toPath,
							sourceFileItem.getPath(), this);
					isSuccess = currentAction.isSuccess();
					if (isSuccess) {
						scrollValue = file.getName();
					}
					createLogItem(toPath, isSuccess);
				}
			}
		}

		/**
		 * A name clash shows the name-exists toast; every other outcome, success or not, calls
		 * finishedEditText.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (!isSameItem) {
				finishedEditText(isSuccess);
			} else {
				sendSameFileToEditText(null);
			}
		}
	}

	/**
	 * download selected items to temp folder and choose file
	 */
	protected void startDownloadToTempFolder() {
		FileWebItem[] items = getSelectedFilesArray();
		startDownloadToTempFolder(items);
	}

	/**
	 * Each open gets its own new GUID folder. Storing it as downloadDirectoryByChoose makes
	 * getDownloadDirectory download into it.
	 */
	protected void startDownloadToTempFolder(FileWebItem[] items) {
		File folder = createTempFolder();
		downloadDirectoryByChoose = folder;
		new WebDownloadToTempFolderTask(this, currentFileWebItem, getCurrentPath(), items).execute((Object[]) items);
	}

	/**
	 * download selected items to temp folder and send to edit text
	 */
	protected void startDownloadToTempFolderForEditText() {
		FileWebItem[] items = getSelectedFilesArray();
		startDownloadToTempFolderForEditText(items);
	}

	/**
	 * Same as startDownloadToTempFolder, but the finishing task opens the editor on the downloaded
	 * copy.
	 */
	protected void startDownloadToTempFolderForEditText(FileWebItem[] items) {
		File folder = createTempFolder();
		downloadDirectoryByChoose = folder;
		new WebDownloadToTempFolderForEditTextTask(this, currentFileWebItem, getCurrentPath(), items).execute((Object[]) items);
	}

	/**
	 * Converts local path strings to File objects and uploads them into remotePath.
	 */
	protected void startUplod(ArrayList<String> filePath, String remotePath) {
		ArrayList<File> files = FileUtils.convertFileStringToFile(filePath);
		startUplod(files.toArray(new File[files.size()]), remotePath);
	}

	/**
	 * to upload the files to current path directory
	 * 
	 * @param files
	 */
	protected void startUplod(File[] files, String path) {
		// Without a server no upload starts.
		if (hashInfo != null) {
			new WebUploadTask(this, currentFileWebItem, path).execute((Object[]) files);
		}
	}

	protected void startUplodAddTextFile(String filePath, String remotePath) {
		if (hashInfo != null) {
			File[] files = { new File(filePath) };
			new WebAddTextFile(this, currentFileWebItem, remotePath).execute((Object[]) files);
		}
	}

	/**
	 * remotePath is the server file being replaced and is deleted after the new upload, its parent
	 * folder receives the upload, and oldPath supplies the old name that picks the replace
	 * strategy in WebEditTextFile.
	 */
	protected void startUplodEditTextFile(String filePath, String remotePath,
			String oldPath) {
		if (hashInfo != null) {
			File[] files = { new File(filePath) };
			String path = FileUtils.getFileParent(remotePath);
			new WebEditTextFile(this, currentFileWebItem, path,
					remotePath, oldPath).execute((Object[]) files);
		}
	}

	/**
	 * If the starting folder is null, missing or not readable, the default explorer folder is used
	 * instead. The same path goes both as an extra and as the intent data URI, along with the
	 * server name when connected.
	 */
	private void checkFileWithTag(int tag, File chooseFile) {

		Intent intent = new Intent(this, PickFileManager.class);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		if (chooseFile == null || !chooseFile.exists()
				|| FileUtils.isProtectedRead(chooseFile)) {
			chooseFile = getDefaultFileExplorerFile();
		}
		intent.putExtra("PARAMETER_FILEPATH_STRING", chooseFile.getPath());
		if (hashInfo != null) {
			intent.putExtra("PARAMETER_SERVER_DISPLAYNAME", WebUtils.getDisplayName(hashInfo));
		}
		intent.setData(Uri.fromFile(chooseFile));
		startActivityForResult(intent, tag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The picker's last folder is remembered even when the pick was cancelled. The files are
		// uploaded only on OK with a server connected.
		case CHOOSE_FILES_TAG:
			String filepath = data.getStringExtra("PARAMETER_FILEPATH_STRING");
			if (filepath != null) {
				chooseUploadDirectory = new File(filepath);
			}
			if (resultCode == RESULT_OK) {
				if (hashInfo != null) {
					ArrayList<String> filesData = data
							.getStringArrayListExtra("PARAMETER_LIST");
					if (filesData != null && filesData.size() > 0) {
						pickFilesToUpload(filesData);
					}
				} else {
					MessageListTag.showShortToast(R.string.PleaseConnectServer);
				}
			}
			break;
		// On a chosen server name, clearWebInfo first drops the clipboard, cache, folder and list
		// of the previous server, then the new settings and encoding are loaded and the root is
		// listed.
		case CHOOSE_SERVER_TAG:
			if (resultCode == RESULT_OK) {
				String itemname = data.getStringExtra("PARAMETER_FILEPATH_STRING");
				if (!StringUtils.isNullOrEmpty(itemname)) {
					clearWebInfo();
					hashInfo = WebUtils.getWebInfoByName(itemname);
					encodingName = WebUtils.getEncodingName(hashInfo);
					loadFileLists();
				}
			}
			break;
		// The picked folder becomes the download target for the current selection.
		case CHOOSE_DIRECTORY_DOWNLOAD_TAG:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String downloadDirectoryFile = uri.getPath();
				File dfile = new File(downloadDirectoryFile);
				startDownload(dfile);
			}
			break;
		// After the editor creates a file, the list reloads and scrolls to the new name.
		case CREATE_TEXT_FILE_TAG:
			if (resultCode == RESULT_OK) {
				String filePath = data.getStringExtra("PARAMETER_FILEPATH_STRING");
				if (!StringUtils.isNullOrEmpty(filePath)) {
					scrollValue = FileUtils.getFileName(filePath);
				}
				loadFileLists();
			}
			break;
		// After an edit the selection is cleared, and the reload scrolls to the saved file's name.
		case EDIT_TEXT_FILE_TAG:
			if (resultCode == RESULT_OK) {
				clearSelectFiles();
				String filePath = data.getStringExtra("PARAMETER_FILEPATH_STRING");
				if (!StringUtils.isNullOrEmpty(filePath)) {
					scrollValue = FileUtils.getFileName(filePath);
				}
				loadFileLists();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// on refresh load the listview
	@Override
	public void onRefresh() {
		// The pull-to-refresh reload is posted through mHandler with a 100 ms delay.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadFileLists();
			}
		}, 100);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onWebLoadListSuccess(final ArrayList<FileWebItem> list) {
		// Called on the list task's thread: the adapter's list is changed on the UI thread only.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addNewList(list);
			}
		});
	}

	@Override
	public void onWebLoadListFailure() {
	}

	@Override
	public void setScrollValue(String scrollValue) {
	}

	/**
	 * Reloads the current folder from the server, skipping the cache. Without a server it only
	 * ends the pull-refresh animation.
	 */
	@Override
	public void loadFileLists() {
		checkLoadAds();
		if (hashInfo != null) {
			loadFileLists(false, currentFileWebItem);
		} else {
			onListLoad();
		}
	}
	
	/**
	 * The cache is keyed by the folder's File. A hit switches folders at once and calls
	 * reloadData(true), so the saved scroll state is restored; a miss, or isCache false, starts a
	 * server load.
	 */
	public void loadFileLists(boolean isCache, FileWebItem fileTag) {
		if (!isCache) {
			loadServer(fileTag);
		} else {
			File findFile = getCurrentPathFile(fileTag);
			if (cacheFilesList.get(findFile) == null) {
				loadServer(fileTag);
			} else {
				this.currentFileWebItem = fileTag;
				files.clear();
				files.addAll(cacheFilesList.get(findFile));
				reloadData(true);
			}
		}
	}

	/**
	 * refresh the list view from the current files
	 */
	protected void reloadData() {
		reloadData(false);
	}

	/**
	 * The list is enabled again here after WebLoadListTask.onPreExecute disabled it. A pending
	 * scrollValue wins. If there is none, a newly entered folder starts at the top and a parent or
	 * cached folder restores its saved state.
	 */
	protected void reloadData(boolean isParent) {
		refreshViewReload();
		mAdapter.notifyDataSetChanged();
		mList.setEnabled(true);
		if (!isScrollToPath()) {
			if (!isParent) {
				if (files.size() > 0) {
					mList.setSelection(0);
				}
			} else {
				restorePrevSelection(currentFileWebItem);
			}
		}
	}

	/**
	 * Uses up scrollValue: it is reset to null whether or not the name is found, so it affects
	 * only one reload.
	 */
	private boolean isScrollToPath() {
		if (scrollValue != null) {
			int findPosition = findFileInFiles(files);
			scrollValue = null;
			if (findPosition >= 0) {
				mList.setSelection(findPosition);
				return true;
			}
		}
		return false;
	}

	/**
	 * With no sort button the order is ascending; otherwise only a tag of true means descending.
	 */
	private boolean isOrderAsc() {
		if (ascDescBtn != null) {
			Object value = ascDescBtn.getTag();
			return (value == null || !(Boolean) value);
		} else {
			return true;
		}
	}

	/**
	 * reverse the order of the current list
	 */
	private void revertFilesAndUpdateUI() {
		Collections.reverse(files);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Exact, case-sensitive match on the name. It returns the first matching index, or -1 when
	 * there is no match or no scrollValue.
	 */
	private int findFileInFiles(ArrayList<FileWebItem> mFiles) {
		// scroll to the scrollPath
		if (scrollValue != null) {
			for (int i = 0; i < mFiles.size(); i++) {
				FileWebItem item = mFiles.get(i);
				String value = item.getName();
				if (value.equals(scrollValue)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * set the title
	 */
	private void setCurrentTitle() {
		// The title carries the number of entries. At the root it shows the server's display name,
		// in a folder the folder's name, for example "docs(12)". With no server it shows the
		// select-server prompt.
		if (hashInfo != null) {
			if (currentFileWebItem == null || currentFileWebItem.getPathFile().equals(FileUtils.rootDirectory())) {
				tv_title.setText(WebUtils.getDisplayName(hashInfo) + "(" + files.size() + ")");
			} else {
				tv_title.setText(currentFileWebItem.getName() + "(" + files.size() + ")");
			}
		} else {
			String server = ((WebBaseApplication) WebBaseApplication.instance()).typeServerFlag();
			tv_title.setText(getString(R.string.SelectWhichServer, server));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		webPrepareOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Outside edit mode the selection commands are hidden. In edit mode download, copy, cut and
	 * delete need at least one selected item and rename needs exactly one. Paste follows
	 * isCopyOrCutAction, and the sort submenu gets its check mark.
	 */
	protected void webPrepareOptionsMenu(Menu menu) {
		// delete and copy and cut commands
		if (!isEditMode()) {
			menu.findItem(R.id.file_download).setVisible(false);
			menu.findItem(R.id.file_copy).setVisible(false);
			menu.findItem(R.id.file_cut).setVisible(false);
			menu.findItem(R.id.file_delete).setVisible(false);
			menu.findItem(R.id.file_rename).setVisible(false);
		} else {
			ArrayList<FileWebItem> selectItems = getSelectedFiles();
			int size = selectItems.size();
			if (size <= 0) {
				menu.findItem(R.id.file_download).setVisible(false);
				menu.findItem(R.id.file_copy).setVisible(false);
				menu.findItem(R.id.file_cut).setVisible(false);
				menu.findItem(R.id.file_delete).setVisible(false);
			} else {
				menu.findItem(R.id.file_download).setVisible(true);
				menu.findItem(R.id.file_copy).setVisible(true);
				menu.findItem(R.id.file_cut).setVisible(true);
				menu.findItem(R.id.file_delete).setVisible(true);
			}

			if (size != 1) {
				menu.findItem(R.id.file_rename).setVisible(false);
			} else {
				menu.findItem(R.id.file_rename).setVisible(true);
			}
		}
		// paste button
		if (!isCopyOrCutAction()) {
			menu.findItem(R.id.file_paste).setVisible(false);
		} else {
			menu.findItem(R.id.file_paste).setVisible(true);
		}

		// to check sort options
		MenuItem moreItem = menu.findItem(R.id.action_sort);
		if (moreItem != null) {
			SubMenu subMenu = moreItem.getSubMenu();
			setSortMenuItemChecked(subMenu);
		}
	}

	/**
	 * Clears all four marks, then checks the one for orderBy; ListByName and any other value fall
	 * to the name item.
	 */
	private void setSortMenuItemChecked(Menu menu) {
		MenuItem nameItem = menu.findItem(R.id.action_sort_name);
		MenuItem sizeItem = menu.findItem(R.id.action_sort_size);
		MenuItem modifiedItem = menu.findItem(R.id.action_sort_modified);
		MenuItem typeItem = menu.findItem(R.id.action_sort_type);
		nameItem.setChecked(false);
		sizeItem.setChecked(false);
		modifiedItem.setChecked(false);
		typeItem.setChecked(false);
		switch (orderBy) {
		case ListBySize:
			sizeItem.setChecked(true);
			break;
		case ListByModifiedDate:
			modifiedItem.setChecked(true);
			break;
		case ListType:
			typeItem.setChecked(true);
			break;
		default:
			nameItem.setChecked(true);
			break;
		}
	}

	/**
	 * Always returns true, so every item counts as handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.item_wifishare) {
			openWifiShareActivity();
		} else if (itemId == R.id.item_settings) {
			openPreferences();
		} else if (itemId == R.id.file_download) {
			// download the selected item
			startDownload();
		} else if (itemId == R.id.file_delete) {
			// must confirm to delete selected items
			deleteFileConfirm();
		} else if (itemId == R.id.file_rename) {
			confirmRename();
		} else if (itemId == R.id.file_copy) {
			// copy and cut and paste actions
			// prepare files to copy
			copy();
		} else if (itemId == R.id.file_cut) {
			cut();
		} else if (itemId == R.id.file_paste) {
			// paste the files
			pasteItem();
		} else if (itemId == R.id.item_history) {
			// With a server it opens that server's log file; without one it opens the list of all
			// logs.
			if (hashInfo != null) {
				File logFile = WebLogUtils.getServerFile(WebUtils.getDisplayName(hashInfo));
				ActivityUtils.startActivityResult(LogItemActivity.class, this,
						LogListActivity.Log_Activity_Flag, logFile.getPath());
			} else {
				ActivityUtils.startActivity(LogListActivity.class, this);
			}
		}
		return true;
	}

	/**
	 * start to delete the file item
	 */
	private void deleteFileConfirm() {
		// The message lists the current selection; the delete then acts on the selection at the
		// moment OK is pressed.
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		deleteDialog.setTitle(R.string.delete)
				.setMessage(WebUtils.getAskToDeleteMessage(getSelectedFiles()));

		deleteDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						startDeleteFiles();
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				});
		deleteDialog.create().show();
	}

	/**
	 * delete the items
	 */
	protected void startDeleteFiles() {
		// Deletes the selection, with the current folder as the task's path.
		FileWebItem[] items = getSelectedFilesArray();
		new WebDeleteTask(this, currentFileWebItem, getCurrentPath()).execute((Object[]) items);
	}

	// Context menu operations
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// For sure we have clicked on a file here
		int id = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
		// Outside edit mode the selection is replaced by the pressed row, so the menu commands act
		// on it. In edit mode the row is added to the existing selection.
		if (!isEditMode()) {
			// clear the select items first
			clearSelectFiles();
			mAdapter.addSelectItem(files.get(id));
		} else {
			mAdapter.addSelectItem(files.get(id));
		}

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webfile_context_menu, menu);

		ArrayList<FileWebItem> fileItems = getSelectedFiles();
		// paste button
		if (isCopyOrCutAction()) {
			MenuItem item = menu.findItem(R.id.file_paste);
			item.setVisible(true);
		}

		// rename allow only one file
		if (fileItems.size() == 1) {
			MenuItem item = menu.findItem(R.id.file_rename);
			item.setVisible(true);
			FileWebItem currentItem = files.get(id);
			if (isTextFile(currentItem)) {
				item = menu.findItem(R.id.file_edit);
				item.setVisible(true);
			}
		}
	}

	/**
	 * Clears the adapter's map only. It neither redraws the list nor updates the toolbar, so
	 * callers reload or refresh afterwards.
	 */
	private void clearSelectFiles() {
		if (mAdapter != null) {
			mAdapter.getSelectFilesHashMap().clear();
		}
	}

	/**
	 * A file counts as text only if it is not a folder, its size is at most
	 * FileUtils.supportOpenMaxSizeForText(), and its extension is a text extension.
	 */
	private boolean isTextFile(FileWebItem item) {
		boolean isTextFile = false;

		if (!item.isDirectory()) {
			boolean isSmallFile = item.getFilesize() <= FileUtils
					.supportOpenMaxSizeForText();
			if (isSmallFile) {
				isTextFile = SupportFileFormat.isTextFileByExtension(item
						.getName());
			}
		}
		return isTextFile;
	}

	/**
	 * The row comes from the menu info id, used as an index into files. Most commands act on the
	 * selection that onCreateContextMenu set up.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int id = (int) info.id;
		FileWebItem fileItem = files.get(id);
		int itemId = item.getItemId();
		if (itemId == R.id.file_download) {
			// download the selected item
			startDownload();
		} else if (itemId == R.id.file_downloadAs) {
			// The picked folder returns under CHOOSE_DIRECTORY_DOWNLOAD_TAG and then downloads the
			// selection there.
			ActivityUtils.startActivityResult(
					PickDirectoryActivity.class, this,
					CHOOSE_DIRECTORY_DOWNLOAD_TAG);
		} else if (itemId == R.id.file_delete) {
			// must confirm to delete selected items
			deleteFileConfirm();
		} else if (itemId == R.id.file_rename) {
			confirmRename(fileItem);
		} else if (itemId == R.id.file_edit) {
			if (isTextFile(fileItem)) {
				startDownloadToTempFolderForEditText(new FileWebItem[] { fileItem });
			}
		} else if (itemId == R.id.file_copy) {
			copy();
		} else if (itemId == R.id.file_cut) {
			cut();
		} else if (itemId == R.id.file_paste) {
			pasteItem();
		}
		return true;
	}

	/**
	 * Clears anything the superclass added before inflating this screen's menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.web_manager_menu, menu);
		return true;
	}

	/**
	 * Releases the receiver registered in initReceiver and nulls it, so a second call does
	 * nothing.
	 */
	@Override
	public void onDestroy() {
		if (fileReceiver != null) {
			unregisterReceiver(fileReceiver);
			fileReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Sets the sort key from the item id. Unknown ids keep the old key.
	 */
	public void onSort(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_sort_name) {
			orderBy = ListByType.ListByName;
		} else if (id == R.id.action_sort_size) {
			orderBy = ListByType.ListBySize;
		} else if (id == R.id.action_sort_modified) {
			orderBy = ListByType.ListByModifiedDate;
		} else if (id == R.id.action_sort_type) {
			orderBy = ListByType.ListType;
		}
		// invalidateOptionsMenu then makes webPrepareOptionsMenu redraw the marks from orderBy.
		// The list is re-sorted only while a server is connected.
		item.setChecked(!item.isChecked());
		invalidateOptionsMenu();
		if (hashInfo != null) {
			sortFiles(files, orderBy, isOrderAsc());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * the options to sort the files
	 * 
	 * @param mFiles
	 * @param orderBy
	 *            the sort key
	 * @param isAsc
	 *            for asc or desc
	 */
	protected void sortFiles(ArrayList<FileWebItem> mFiles, ListByType orderBy,
			final boolean isAsc) {
		// Descending order swaps the two items instead of negating the result. Example for size:
		// 10 and 20 ascending gives -1, so 10 comes first; descending compares 20 with 10, gives
		// 1, so 20 comes first.
		switch (orderBy) {
		case ListBySize:
			// asc for from min to max, desc, from max to min
			Collections.sort(mFiles, new Comparator<FileWebItem>() {
				public int compare(final FileWebItem file1,
						final FileWebItem file2) {
					FileWebItem x = file1, y = file2;
					if (!isAsc) {
						x = file2;
						y = file1;
					}
					if (x.getFilesize() == y.getFilesize()) {
						return 0;
					}
					return (x.getFilesize() <= y.getFilesize()) ? -1 : 1;
				}
			});
			break;
		case ListByModifiedDate:
			// asc for from min to max, desc, from max to min
			Collections.sort(mFiles, new Comparator<FileWebItem>() {
				public int compare(FileWebItem f1,
						final FileWebItem f2) {
					FileWebItem x = f1, y = f2;
					if (!isAsc) {
						x = f2;
						y = f1;
					}
					Date date1 = x.getModifiedDate();
					Date date2 = y.getModifiedDate();
					// An item with no modified date sorts before one with a date, in the current
					// direction; two items with no date are equal.
					if (date1 == null) {
						// An item with no date sorts before any dated item in ascending order and
						// after them in descending order.
						return date2 == null ? 0 : -1;
					} else if (date2 == null) {
						return 1;
					}
					return date1.compareTo(date2);
				}
			});
			break;
		case ListType:
			// asc for from min to max, desc, from max to min
			Collections.sort(mFiles, new Comparator<FileWebItem>() {
				public int compare(FileWebItem f1,
						final FileWebItem f2) {
					FileWebItem x = f1, y = f2;
					if (!isAsc) {
						x = f2;
						y = f1;
					}
					// Sorts by lower-case extension first. For example "b.txt" and "a.jpg" give
					// "jpg" before "txt" ascending; equal extensions fall back to the lower-cased
					// names.
					String s1 = FileUtils.getExtensionLower(x.getName());
					String s2 = FileUtils.getExtensionLower(y.getName());
					if (!s1.equals(s2)) {
						return s1.compareTo(s2);
					} else {
						return x.getName().toLowerCase(Locale.getDefault())
								.compareTo(
										y.getName().toLowerCase(
												Locale.getDefault()));
					}
				}
			});
			break;
		default:
			Collections.sort(mFiles, new Comparator<FileWebItem>() {
				public int compare(FileWebItem f1, final FileWebItem f2) {
					FileWebItem x = f1, y = f2;
					if (!isAsc) {
						x = f2;
						y = f1;
					}
					// Name order is case-insensitive, using the default locale to lower-case.
					return x.getName().toLowerCase(Locale.getDefault())
							.compareTo(y.getName().toLowerCase(Locale.getDefault()));
				}
			});
			break;
		}
	}

	/**
	 * upload the picked files to the current path
	 * 
	 * @param filesData
	 */
	private void pickFilesToUpload(ArrayList<String> filesData) {
		// Each picked batch starts with the default ask policy and apply-all off, whatever an
		// earlier task left in these shared fields.
		fileExistsActionType = getDefaultUplaodFileExistsType();
		isApplyAll = false;
		startUplod(filesData, getCurrentPath());
	}

	/**
	 * Resets the select-all button when it still shows "all selected" but nothing is selected, for
	 * example after a reload cleared the selection.
	 */
	private void refreshViewReload() {
		setCurrentTitle();
		setBottomItemsVisibility();

		// need to clear up if no selected items
		if (isSelectAll() && !isSelectItems()) {
			setSelectAllViewState();
		}
		onListLoad();
	}

	/**
	 * Ends the pull-refresh and load-more animations and stamps the refresh time with the current
	 * date.
	 */
	private void onListLoad() {
		mList.stopRefresh();
		mList.stopLoadMore();
		mList.setRefreshTime(new Date().toString());
	}

	/**
	 * The new list is sorted with the current key and direction, copied into files, and the same
	 * list object is stored in the cache.
	 */
	protected void addNewList(ArrayList<FileWebItem> newFiles) {
		sortFiles(newFiles, orderBy, isOrderAsc());
		files.clear();
		files.addAll(newFiles);
		setFilesToCacheFiles(newFiles);
	}

	/**
	 * The key is taken from currentFileWebItem, which loadServer sets before the list arrives.
	 * Only cache entries for which FileUtils.isFileParent(pathFile, key) holds survive, and the
	 * new listing is added.
	 */
	private void setFilesToCacheFiles(ArrayList<FileWebItem> subFiles) {
		File pathFile = getCurrentPathFile();
		if (pathFile != null) {
			Iterator<Entry<File, ArrayList<FileWebItem>>> iterator = cacheFilesList
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<File, ArrayList<FileWebItem>> entry = iterator.next();
				File key = entry.getKey();
				if (!FileUtils.isFileParent(pathFile, key)) {
					iterator.remove();
				}
			}
			cacheFilesList.put(pathFile, subFiles);
		}
	}

	/**
	 * clear the web's info
	 */
	protected void clearWebInfo() {
		// Clears the clipboard, folder, list and cache before hashInfo, then refreshes the title
		// and list so the screen shows the no-server state.
		clearPasteInfo();
		currentFileWebItem = null;
		files.clear();
		clearCacheList();
		hashInfo = null;
		setCurrentTitle();
		reloadData();
	}

	private void clearCacheList() {
		cacheFilesList.clear();
	}

	/**
	 * forget the pending copy or cut operation
	 */
	private void clearPasteInfo() {
		operation = null;
	}

	/**
	 * scroll to the related file selection
	 * 
	 * @param path
	 */
	private void restorePrevSelection(FileWebItem path) {
		// Restores the scroll state saved for the given folder, if any.
		Parcelable state = previousPostionHash.get(getCurrentPath(path));
		if (state != null) {
			mList.onRestoreInstanceState(state);
		}
	}

	/**
	 * Stores the list state under the path of the folder being left.
	 */
	private void savePrevPosition() {
		if (mList != null) {
			Parcelable state = mList.onSaveInstanceState();
			previousPostionHash.put(getCurrentPath(), state);
		}
	}

	/**
	 * 
	 * @return the path
	 */
	@Override
	public String getCurrentPath() {
		return getCurrentPath(currentFileWebItem);
	}

	/**
	 * A null item means the root and gives "/". loadServer uses "" instead when it builds the list
	 * request.
	 */
	protected String getCurrentPath(FileWebItem path) {
		return path != null ? path.getPath() : "/";
	}

	protected boolean isRootDirectory() {
		return currentFileWebItem == null;
	}

	protected File getCurrentPathFile() {
		return getCurrentPathFile(currentFileWebItem);
	}

	/**
	 * Wraps the path string in a File. It is used as the cache key and for parent checks, not to
	 * touch local storage.
	 */
	protected File getCurrentPathFile(FileWebItem path) {
		String pathStr = getCurrentPath(path);
		return new File(pathStr);
	}

	/**
	 * to load the directory lists
	 * 
	 * @param path
	 */
	protected IWebAction loadServer(Map<String, String> hashinfo,
			final FileWebItem path, BaseWebActionTask task) {
		// Runs on the task's worker thread. currentFileWebItem is set before the action starts,
		// and the action reports to the activity, so its list arrives in onWebLoadListSuccess. The
		// task receives progress and becomes the owner of the action, so the dialog's cancel
		// button reaches it.
		String pathString = path != null ? path.getPath() : "";
		this.currentFileWebItem = path;
		IWebListAction action = createLoadListAction(this, pathString);
		action.setProcessCallBack(task);
		task.setCurrentAction(action);
		action.start(null);
		return action;
	}
	
	/**
	 * to load the directory lists
	 * 
	 * @param path
	 */
	protected void loadServer(final FileWebItem path) {
		// The task's fileWebItem is the folder to load; its path string stays empty.
		new WebLoadListTask(this, path, "").execute();
	}

	/**
	 * upload the file to remote server
	 * 
	 * @param filePath
	 *            local file's path
	 * @param remotePath
	 *            remote file's path
	 * @param totalSize
	 *            local file's total size
	 * @param filename
	 *            remote file's name
	 */
	protected IWebAction uploadFile(String filePath, String remotePath,
			long totalSize, String filename, BaseWebActionTask task) {
		// Every action wrapper follows this order: create, attach the task as progress callback,
		// register it as the task's current action so cancel can reach it, then start. Callers
		// read the result right after start returns. WebUploadTask passes its resume offset as
		// totalSize.
		IWebAction action = createUploadObject(remotePath, totalSize, filename);
		action.setProcessCallBack(task);
		task.setCurrentAction(action);
		action.start(filePath);
		return action;
	}

	protected IWebAction deleteItem(FileWebItem item,
			BaseWebActionTask task) {
		// The action is bound to the item's parent folder, told whether the item is a folder, and
		// started with the item's name.
		IWebAction action = createDeleteObject(item.getFolderPath());
		// when delete files
		action.setDirectory(item.isDirectory());
		action.setProcessCallBack(task);
		task.setCurrentAction(action);
		action.start(item.getName());
		deleteCheckIfFinish(action, item.getName());
		return action;
	}

	/**
	 * Empty hook called after every delete start, with the deleted name.
	 */
	protected void deleteCheckIfFinish(IWebAction action, String itemFileName) {
	}

	/**
	 * download the specified file
	 */
	protected IWebAction downloadFile(FileWebItem item, String folderPath,
			long offset, BaseWebActionTask task) {
		// WebDownloadTask passes the full local file path as folderPath. The remote location goes
		// in through setRelativePath before the start.
		IWebAction action = createDownloadObject(item, offset);
		action.setProcessCallBack(task);
		task.setCurrentAction(action);
		action.setRelativePath(item.getPath());
		action.start(folderPath);
		return action;
	}
	
	protected IWebAction cutItem(FileWebItem item, String toPath,
			String fromPath, BaseWebActionTask task) {
		// The action is created with the source path and started with the destination path. Rename
		// and the last step of an in-place text edit use it too. cutCheckIfFinish is an empty hook
		// called afterwards.
		IWebAction action = createCutObject(item, fromPath);
		action.setProcessCallBack(task);
		task.setCurrentAction(action);
		action.start(toPath);
		cutCheckIfFinish(action, toPath);
		return action;
	}

	protected void cutCheckIfFinish(IWebAction action, String oldPath) {
	}

	protected IWebAction copyItem(FileWebItem item, String toPath,
			String fileString, BaseWebActionTask task) {
		// The action gets the source path and is started with the destination path.
		IWebAction action = createCopyObject(item, fileString);
		action.setProcessCallBack(task);
		task.setCurrentAction(action);
		action.start(toPath);
		return action;
	}

	/**
	 * Captures the list given at the time of the call, so later selection changes do not alter
	 * what OK downloads.
	 */
	protected void downloadPrompt(final ArrayList<FileWebItem> files) {

		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(WebFileManagerActivity.this);
		deleteDialog.setTitle(R.string.Download).setMessage(WebUtils.getAskToDownloadMessage(files));

		deleteDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDownload(files.toArray(new FileWebItem[files.size()]));
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		deleteDialog.create().show();
	}

	/**
	 * Adapter callback: asks to download the single item.
	 */
	@Override
	public void onDownload(FileWebItem item) {
		ArrayList<FileWebItem> list = new ArrayList<FileWebItem>();
		list.add(item);
		downloadPrompt(list);
	}

	/**
	 * At the root there is no parent and it returns null, which loadFileLists treats as the root.
	 * Otherwise the parent is built from the folder path alone, without listing its children.
	 */
	protected FileWebItem getParentItem() {
		if (currentFileWebItem == null) {
			return null;
		} else {
			String parent = currentFileWebItem.getFolderPath();
			FileWebItem item = new FileWebItem(parent);
			// no need to get children to save time
			return item;
		}
	}

	/**
	 * Goes through the cache, so a folder seen before shows at once and restores its saved scroll
	 * position.
	 */
	protected void loadParent() {
		FileWebItem parentItem = getParentItem();
		clearSelectFiles();
		loadFileLists(true, parentItem);
	}

	/**
	 * Back climbs one folder at a time and leaves the activity only from the root.
	 */
	@Override
	public void onBackPressed() {
		if (currentFileWebItem != null) {
			loadParent();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * This factory and the following create*Object methods return null here. Their callers
	 * (cutItem, copyItem, loadServer, getFileList, downloadFile, uploadFile, deleteItem,
	 * createDir) call methods on the result right away.
	 */
	protected IWebAction createCutObject(FileWebItem item, String fromPath) {
		return null;
	}

	protected IWebAction createCopyObject(FileWebItem item, String fileString) {
		return null;
	}

	protected IWebListAction createLoadListAction(IWebLoadList listener,
			String pathString) {
		return null;
	}

	protected IWebAction createDownloadObject(FileWebItem item, long offset) {
		return null;
	}

	protected IWebAction createUploadObject(String remotePath, long totalSize,
			String filename) {
		return null;
	}

	protected IWebAction createDeleteObject(String subPath) {
		return null;
	}

	protected IWebAction createCopyObject(FileWebItem item) {
		return null;
	}

	/**
	 * Listens for one custom broadcast action; the receiver is released in onDestroy.
	 */
	protected void initReceiver() {
		fileReceiver = new WebFileReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvoria.webfile.WebFileManagerActivity.action.start");
		registerReceiver(fileReceiver, filter);
	}

	protected BroadcastReceiver fileReceiver;

	/**
	 * Static, so it holds only the callback interface given to it. Every reaction goes through the
	 * callback's current path and handler.
	 */
	public static class WebFileReceiver extends BroadcastReceiver {
		private IWebFileReceiver callback;

		public WebFileReceiver(IWebFileReceiver fileReceiver) {
			this.callback = fileReceiver;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refresh requests come in three forms: a specific folder, a new item whose parent is
			// checked, or no path at all.
			if (intent.hasExtra("PARAMETER_IS_REFRESH")) {
				if (intent.hasExtra("PARAMETER_FILEPATH_STRING")) {
					String filePath = intent
							.getStringExtra("PARAMETER_FILEPATH_STRING");
					// An exact string compare, so "/a" and "/a/" count as different folders and no
					// refresh follows.
					if (callback.getCurrentPath()
							.equals(filePath)) {
						MessageListTag.handlerSendRefreshMessage(callback
								.getHandler());
					}
				} else if (intent.hasExtra("PARAMETER_SELECTPATH_STRING")) {
					// A new item only matters when its parent is the folder being shown. Then its
					// path is handed to setScrollValue and a refresh is sent.
					String newfilePath = intent
							.getStringExtra("PARAMETER_SELECTPATH_STRING");
					String parentString = FileUtils.getFileParent(newfilePath);
					if (!callback.getCurrentPath().equals(
							parentString)) {
						return;
					}
					callback.setScrollValue(newfilePath);
					MessageListTag.handlerSendRefreshMessage(callback
							.getHandler());
				} else {
					MessageListTag.handlerSendRefreshMessage(callback
							.getHandler());
				}
			} else if (intent.hasExtra("PARAMETER_EDIT_WEB_TEXT")) {
				// Forwards the edited file path, scroll name and old path to the handler as one
				// MESSAGE_EDIT_TEXT_FILE_TAG message.
				String filePath = intent
						.getStringExtra("PARAMETER_FILEPATH_STRING");
				String scrollValue = intent
						.getStringExtra("PARAMETER_SELECTPATH_STRING");
				String oldTextPath = intent
						.getStringExtra("PARAMETER_FILEPATH_OLD_STRING");
				Message message = callback.getHandler().obtainMessage(MessageListTag.MESSAGE_EDIT_TEXT_FILE_TAG);
				Bundle data = new Bundle();
				data.putString("PARAMETER_FILEPATH_STRING", filePath);
				data.putString("PARAMETER_SELECTPATH_STRING", scrollValue);
				data.putString("PARAMETER_FILEPATH_OLD_STRING", oldTextPath);
				message.setData(data);
				callback.getHandler().sendMessage(message);
			}
		}
	}

	/**
	 * to get the current hashinfo value used in the activity
	 * 
	 * @return
	 */
	public Map<String, String> getHashInfo() {
		return hashInfo;
	}

	/**
	 * base task for web actions, shows a progress dialog and writes the action log
	 */
	protected class BaseWebActionTask extends
			AsyncTask<Object, String, Object> implements ProcessCallBack {
		/**
		 * Scale of the horizontal progress bar; onProgressUpdate caps the percentage at this
		 * value.
		 */
		protected final int MAX = 100;

		/**
		 * isSuccess is set per task as each subclass decides. isExistsSuccess is ORed for every
		 * item, so it stays true once any item succeeds and drives the reload afterwards.
		 */
		protected boolean isSuccess = false;
		protected boolean isExistsSuccess = false;
		private ProgressDialog progressDialog;
		protected FileWebItem fileWebItem;
		protected String path;
		protected IWebAction currentAction = null;
		protected String errorMsg = null;
		protected ArrayList<Map<String, String>> logArrayList = new ArrayList<Map<String, String>>();
		/**
		 * The unit depends on the task: item counts for cut, copy and delete, bytes for upload and
		 * download. Only the ratio reaches the progress bar.
		 */
		protected long totalSize = 0, currentSize = 0;
		Context context;

		public BaseWebActionTask(Context context, FileWebItem fileWebItem,
				String path) {
			this.fileWebItem = fileWebItem;
			this.path = path;
			this.context = context;
		}

		protected String actionType() {
			return "";
		}

		public IWebAction getCurrentAction() {
			return currentAction;
		}

		/**
		 * Runs after cancellation. It still writes the log of the items done so far, closes the
		 * dialog and shows a cancel toast.
		 */
		protected void cancelAction() {
			saveLogList();
			stopDialog();
			MessageListTag.showLongToast(context
					.getString(R.string.cancel));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancelAction();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return null;
		}

		/**
		 * Runs on the UI thread in this order: lock, write the log file, close the dialog, then
		 * take the error text from the last action if it failed and show it.
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			lock();
			saveLogList();
			stopDialog();
			setErrorMessage();
			showErrorMessage();
		}

		/**
		 * unlock runs before the dialog opens, on the UI thread before doInBackground.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			unlock();
			startDialog();
		}

		/**
		 * An empty message keeps the previous dialog text. Example: a cut of 3 items after 2 steps
		 * gives 2 / 3 × 100 = 66.6, shown as 66. Exceptions in the update are caught and dropped,
		 * so a progress glitch never stops the task.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			try {
				String message = values[0];
				if (!StringUtils.isNullOrEmpty(message)) {
					progressDialog.setMessage(message);
				}
				if (totalSize != 0) {
					double progress = (((double) currentSize / totalSize) * 100);
					progressDialog.setProgress(Math.min(MAX, (int) progress));
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Shows the action name and the file name being prepared, through the PrepareToParameter2
		 * string.
		 */
		protected void prepareMessage(String fileName) {
			publishProgress(getString(R.string.PrepareToParameter2,
					actionType(), fileName));
		}

		@Override
		public boolean isProcessCanceled() {
			return isCancelled();
		}

		@Override
		public void processCurrentFinished(long currentFinished,
				long totalFinished, Object tag) {
			// Adds a delta to the running total. tag must be a String or null, because it is cast
			// and sent as the message.
			currentSize += currentFinished;
			publishProgress((String) (tag == null ? "" : tag));
		}

		@Override
		public void processUpdateCurrentSize(long currentAllSize,
				long preCurrentSize, Object tag) {
			// Sets an absolute total reported by the action instead of adding to it.
			currentSize = currentAllSize;
			publishProgress((String) (tag == null ? "" : tag));
		}

		protected void showErrorMessage() {
			if (errorMsg != null) {
				MessageListTag.showShortToast(errorMsg);
			}
		}

		/**
		 * Only a failed current action writes errorMsg, so it keeps the latest failure even when
		 * later items succeed.
		 */
		protected void setErrorMessage() {
			if (currentAction != null && !currentAction.isSuccess()) {
				errorMsg = currentAction.getStateString();
			}
		}

		/**
		 * One log row per action: the action name, the action's state text, and Success or
		 * Failure.
		 */
		protected void createLogItem(IWebAction action) {
			if (action != null) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put(WebUtils.actionType, actionType());
				item.put(WebUtils.stateString, action.getStateString());
				item.put(
						WebUtils.actionResult,
						!action.isSuccess() ? getString(R.string.Failure)
								: getString(R.string.Success));
				logArrayList.add(item);
			}
		}

		protected void createLogItem(String filePath, boolean isSuccess) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put(WebUtils.actionType, actionType());
			item.put(WebUtils.stateString,
					StringUtils.isNullSetEmpty(filePath));
			item.put(
					WebUtils.actionResult,
					!isSuccess ? getString(R.string.Failure)
							: getString(R.string.Success));
			logArrayList.add(item);
		}

		protected void createDuplicateNameLogItem() {
			createLogItem(getString(R.string.DuplicateName), true);
		}

		/**
		 * Writes nothing when there are no entries. Otherwise each task run writes one file in
		 * this server's log folder, named by a timestamp down to milliseconds, and the host is
		 * stored only in the first entry.
		 */
		protected void saveLogList() {
			if (logArrayList.size() != 0) {
				File hostDirectory = WebLogUtils.getServerFile(WebUtils.getDisplayName(hashInfo));
				String filename = DateUtils.dateFormatString("yyyy-MM-dd HH mm ss S") + ".txt";
				File resultFile = FileUtils.combineByFileName(hostDirectory, filename);
				logArrayList.get(0).put(WebUtils.host,
						WebUtils.getHost(hashInfo));
				WebLogUtils.listToFile(logArrayList, resultFile);
			}
		}

		public void setCurrentAction(IWebAction currentAction) {
			this.currentAction = currentAction;
		}

		protected void startDialog() {
			startDialog(context, R.string.loading, false);
		}

		protected void startDialog(Context context, int titleId,
				boolean isDeterminate) {
			startDialogDetail(context, titleId, isDeterminate);
		}

		protected void startDialogDetail(Context context, int titleId,
				boolean isDeterminate) {
			startDialogDetail(context, getString(titleId), isDeterminate);
		}

		/**
		 * Transfers use a horizontal bar from 0 to MAX and other tasks a spinner. Back cannot
		 * close the dialog, so only its cancel button can stop the task.
		 */
		protected void startDialogDetail(Context context, String title,
				boolean isDeterminate) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(title);
			if (!isDeterminate) {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(true);
			} else {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setIndeterminate(false);
				progressDialog.setMax(MAX);
			}
			progressDialog.setMessage(" ");
			progressDialog.setCancelable(false);
			// Replaced after show by the listener below. Setting it here is still needed so the
			// neutral button exists.
			progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
					context.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (currentAction != null) {
								currentAction.cancel();
							}
						}
					});
			progressDialog.show();
			// A View listener does not dismiss the dialog on click. It cancels the running action,
			// then cancels the task with interruption; onCancelled then closes the dialog.
			progressDialog.getButton(
					AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (currentAction != null) {
								currentAction.cancel();
							}
							BaseWebActionTask.this.cancel(true);
						}
					});
		}

		/**
		 * Safe to call before the dialog exists, since it checks for null first.
		 */
		protected void stopDialog() {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		}

		/**
		 * The listener is null so this helper listing never replaces the displayed list. It
		 * becomes the current action so cancel reaches it, and failures are logged. It returns
		 * null when the thread is already interrupted.
		 */
		protected ArrayList<FileWebItem> getFileList(String subPath) {
			IWebListAction getListAction = createLoadListAction(null,
					subPath);
			currentAction = getListAction;
			if (!Thread.currentThread().isInterrupted()) {
				getListAction.start(subPath);
				if (!getListAction.isSuccess()) {
					createLogItem(getListAction);
				}
				return getListAction.getContentList();
			} else {
				return null;
			}
		}

		/**
		 * Returns the given items as a list over the same array. Folders get their children
		 * attached recursively, depth first, with a message per folder when isUsed is true.
		 * Cancelling stops the walk and leaves later folders without children.
		 */
		protected List<FileWebItem> getTotalFileList(FileWebItem[] files,
				boolean isUsed) {
			List<FileWebItem> items = Arrays.asList(files);
			for (FileWebItem item : files) {
				if (Thread.currentThread().isInterrupted() || isCancelled()) {
					break;
				}
				if (item.isDirectory()) {
					getTotalFileList(item, isUsed);
				}
			}
			return items;
		}

		protected void getTotalFileList(FileWebItem item, boolean isUsed) {
			if (isUsed) {
				prepareMessage(item.getPath());
			}
			ArrayList<FileWebItem> children = getFileList(item.getPath());
			item.setChildren(children);
			for (FileWebItem webItem : children) {
				if (Thread.currentThread().isInterrupted() || isCancelled()) {
					break;
				}
				if (webItem.isDirectory()) {
					getTotalFileList(webItem, isUsed);
				}
			}
		}

		protected boolean isCurrentActionSuccess() {
			return currentAction != null && currentAction.isSuccess();
		}
	}

	/**
	 * Reports the result through finishedEditText instead of clearing the clipboard and reloading.
	 */
	protected class WebCutEditTextTask extends WebCutTask {
		public WebCutEditTextTask(Context context, FileWebItem webItemTag,
				String path, String[] names) {
			super(context, webItemTag, path, names);
		}

		@Override
		protected void endCut() {
			finishedEditText(isSuccess);
		}
	}

	/**
	 * Moves items into path; with a names array it renames them, item i taking names[i].
	 */
	protected class WebCutTask extends BaseWebActionTask {
		// null for no rename, rename the file
		private String[] names = null;

		public WebCutTask(Context context, FileWebItem webItemTag, String path) {
			super(context, webItemTag, path);
		}

		public WebCutTask(Context context, FileWebItem webItemTag, String path,
				String[] names) {
			super(context, webItemTag, path);
			this.names = names;
		}

		@Override
		protected String actionType() {
			return getString(R.string.cut);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The reload after the cut scrolls to the first item's new name.
			FileWebItem[] files = (FileWebItem[]) params;
			if (names == null || names.length <= 0) {
				scrollValue = files[0].getName();
			} else {
				scrollValue = names[0];
			}
			for (FileWebItem fileItem : files) {
				// Drops the cached listing of each source folder, so navigating back there fetches
				// fresh contents.
				File itemFile = fileItem.getFolderPathFile();
				removeCacheFilesList(itemFile);
			}
			totalSize = files.length;
			cutFilesList(files);
			return null;
		}

		/**
		 * Example for a rename: one item and names {"new.txt"} with path set to the item's own
		 * folder moves it to that folder under "new.txt".
		 */
		private void cutFilesList(FileWebItem[] files) {
			for (int i = 0; i < files.length; i++) {
				if (isCancelled() || Thread.currentThread().isInterrupted()) {
					break;
				}
				FileWebItem item = files[i];
				String originalFilename = item.getName();
				if (names != null) {
					originalFilename = names[i];
				}
				String toFilename = FileUtils.combineByFileName(path, originalFilename);
				currentAction = cutItem(item, toFilename, item.getPath(), this);
				isExistsSuccess |= currentAction.isSuccess();
				createLogItem(currentAction);
				setErrorMessage();
				if (currentAction.isSuccess()) {
					isSuccess = true;
				}
				// Each item adds 1 to the count-based progress, with the target name as the
				// message.
				processCurrentFinished(1, 0, originalFilename);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			endCut();
		}
		
		/**
		 * Runs only if at least one item moved: clears clipboard and selection, then reloads the
		 * current folder.
		 */
		protected void endCut() {
			if (isExistsSuccess) {
				clearPasteInfo();
				clearSelectFiles();
				loadFileLists();
			}
		}

		@Override
		protected void startDialog() {
			startDialog(context, R.string.cut, true);
		}
	}

	/**
	 * The constructor resets the shared conflict policy to its default and sets apply-all on,
	 * which also affects a transfer started later until that one resets them.
	 */
	protected class WebDeleteTask extends BaseWebActionTask {
		public WebDeleteTask(Context context, FileWebItem webItemTag, String path) {
			super(context, webItemTag, path);

			fileExistsActionType = getDefaultUplaodFileExistsType();
			isApplyAll = true;
		}

		/**
		 * Children are deleted before their folder. For example, "a" holding "b.txt" deletes
		 * "b.txt" first, then "a". Each deleted entry adds 1 to progress.
		 */
		private void deleteFilesList(List<FileWebItem> items) {
			for (FileWebItem item : items) {
				if (isCancelled() || Thread.currentThread().isInterrupted()) {
					break;
				}
				// delete the children before their folder
				if (item.isDirectory() && item.getChildren() != null && item.getChildren().size() > 0) {
					deleteFilesList(item.getChildren());
				}
				if (isCancelled() || Thread.currentThread().isInterrupted()) {
					break;
				}
				currentAction = deleteItem(item, this);
				isExistsSuccess |= currentAction.isSuccess();
				createLogItem(currentAction);
				setErrorMessage();
				processCurrentFinished(1, 0, item.getName());
			}
		}

		@Override
		protected String actionType() {
			return getString(R.string.delete);
		}

		@Override
		protected Object doInBackground(Object... params) {
			FileWebItem[] items = (FileWebItem[]) params;
			// Non-recursive mode deletes only the selected items, one step each.
			if (!isRecursive()) {
				totalSize = items.length;
				for (FileWebItem item : items) {
					if (isCancelled() || Thread.currentThread().isInterrupted()) {
						return null;
					}
					currentAction = deleteItem(item, this);
					isExistsSuccess |= currentAction.isSuccess();
					createLogItem(currentAction);
					setErrorMessage();
					processCurrentFinished(1, 0, item.getName());
				}
				return null;
			}
			// Lists the whole tree first; totalSize is its entry count from
			// WebUtils.getTotalNumber.
			List<FileWebItem> totalFileList = getTotalFileList(items, true);
			totalSize = WebUtils.getTotalNumber(totalFileList);
			deleteFilesList(totalFileList);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Edit mode ends only when no error was recorded, and the folder reloads when anything
			// was deleted.
			super.onPostExecute(result);
			if (errorMsg == null && isEditMode()) {
				setEditing(false);
			}
			if (isExistsSuccess) {
				clearSelectFiles();
				loadFileLists();
			}
		}

		@Override
		protected void startDialog() {
			startDialog(context, R.string.delete, true);
		}
	}

	/**
	 * Copies items into path, optionally renaming item i to names[i].
	 */
	protected class WebCopyTask extends BaseWebActionTask {
		// null for no rename, rename the file
		private String[] names = null;

		public WebCopyTask(Context context, FileWebItem webItemTag, String path) {
			super(context, webItemTag, path);
		}

		public WebCopyTask(Context context, FileWebItem webItemTag, String path,
				String[] names) {
			super(context, webItemTag, path);
			this.names = names;
		}

		@Override
		protected String actionType() {
			return getString(R.string.copy);
		}

		@Override
		protected Object doInBackground(Object... params) {
			FileWebItem[] files = (FileWebItem[]) params;
			if (names == null || names.length <= 0) {
				scrollValue = files[0].getName();
			} else {
				scrollValue = names[0];
			}
			totalSize = files.length;
			copyFilesList(files);
			return null;
		}

		private void copyFilesList(FileWebItem[] files) {
			for (int i = 0; i < files.length; i++) {
				if (isCancelled() || Thread.currentThread().isInterrupted()) {
					break;
				}
				FileWebItem item = files[i];
				String originalFilename = item.getName();
				if (names != null) {
					originalFilename = names[i];
				}
				// A clash is checked against the displayed list, which is the destination when
				// pasting into the current folder. For example, copying "a.txt" into a folder that
				// already shows "a.txt" takes the name from WebUtils.getNewFileName.
				if (WebUtils.getSameNameFileWebitem(WebFileManagerActivity.this.files, originalFilename) != null) {
						originalFilename = WebUtils.getNewFileName(WebFileManagerActivity.this.files, originalFilename);
				}
				String topath = FileUtils.combineByFileName(path, originalFilename);
				currentAction = copyItem(item, topath, item.getPath(), this);
				isExistsSuccess |= currentAction.isSuccess();
				createLogItem(currentAction);
				setErrorMessage();
				processCurrentFinished(1, 0, originalFilename);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Any success clears the clipboard and reloads. Unlike a cut, the selection is kept.
			if (isExistsSuccess) {
				clearPasteInfo();
				loadFileLists();
			}
		}

		@Override
		protected void startDialog() {
			startDialog(context, R.string.copy, true);
		}
	}

	/**
	 * The constructor resets the shared conflict policy to the default ask and turns apply-all
	 * off.
	 */
	public class WebDownloadTask extends BaseWebActionTask {
		public WebDownloadTask(Context context, FileWebItem webItemTag, String path) {
			super(context, webItemTag, path);

			fileExistsActionType = getDefaultUplaodFileExistsType();
			isApplyAll = false;
		}

		@Override
		protected String actionType() {
			return getString(R.string.Download);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Lists every selected folder's tree first; totalSize is the byte total of that tree.
			List<FileWebItem> subFiles = getTotalFileList(
					(FileWebItem[]) params, true);
			totalSize = WebUtils.getTotalSize(subFiles);
			if (isCancelled()) {
				return null;
			}
			downloadItems(subFiles, "");
			return null;
		}

		private void downloadItems(List<FileWebItem> files, String downloadPath) {
			// The relative path always starts with "/"; the root call passes "", which becomes
			// "/".
			downloadPath = "/" + StringUtils.trim(downloadPath, '/');
			for (FileWebItem item : files) {
				if (isCancelled() || Thread.currentThread().isInterrupted()) {
					break;
				}
				String pathString = FileUtils.combineByFileName(
						getDownloadDirectory().getPath(), downloadPath);
				String downloadFileString = FileUtils.combineByFileName(pathString, item.getName());
				File subLocalFile = new File(downloadFileString);
				// Canonical paths are compared, so a name that resolves outside the download
				// folder is logged as a failure and skipped.
				if (!isInsideDirectory(getDownloadDirectory(), subLocalFile)) {
					createLogItem(downloadFileString, false);
					continue;
				}
				// Offset 0 means a fresh download. Overwrite keeps it regardless of any local
				// file, and a missing local file also downloads fresh.
				long offset = 0;

				// check if local exists file
				if (fileExistsActionType == FileExistsActionType.FileExistsOverwriteFile) {
					offset = 0;
				} else if (!subLocalFile.exists()) {
					// no local file, download from the start
				} else {
					// With the ask policy, the worker posts the prompt and checks every 200 ms
					// until the dialog changes the policy. An interrupt from cancel(true) ends the
					// wait. Choosing cancel ends the whole task, not just this item.
					if (fileExistsActionType == FileExistsActionType.FileExistsAskForAction) {
						MessageListTag.handlerSendFileExistsSameMessage(WebFileManagerActivity.this.mHandler, false, item.getName());
						while (fileExistsActionType == FileExistsActionType.FileExistsAskForAction) {
							try {
								if (!Thread.currentThread().isInterrupted())
									Thread.sleep(200);
								else
									break;
							} catch (InterruptedException e) {
								break;
							}
						}
						if (fileExistsActionType == FileExistsActionType.FileExistsCancelAction
								|| isCancelled()) {
							return;
						}
					}
					// Policies for an existing local file: SizeDiffer skips equal sizes;
					// SourceFileNewer skips when the local file is newer; SizeDiffOrNewer skips
					// only when it is newer and of equal size; Rename picks another local file
					// through FileUtils.getCreateFile; Resume starts at the local length if
					// smaller, e.g. 400 of 1000 bytes gives offset 400; Skip logs a duplicate.
					if (fileExistsActionType != FileExistsActionType.FileExistsOverwriteFileIfSizeDiffer) {
						if (fileExistsActionType != FileExistsActionType.FileExistsOverwriteFileIfSourceFileNewer) {
							if (fileExistsActionType != FileExistsActionType.FileExistsOverwriteFileIfSizeDiffOrNewer) {
								if (fileExistsActionType != FileExistsActionType.FileExistsRenameFile) {
									if (fileExistsActionType != FileExistsActionType.FileExistsResumeFileTransfer) {
										if (fileExistsActionType == FileExistsActionType.FileExistsSkipFile) {
											createDuplicateNameLogItem();
											continue;
										}
									} else if (subLocalFile.length() < item
											.getFilesize()) {
										offset = subLocalFile.length();
									}
								} else {
									subLocalFile = FileUtils
											.getCreateFile(subLocalFile);
								}
							} else if (subLocalFile.isFile()) {
								boolean isEqualSize = subLocalFile.length() == item
										.getFilesize();
								boolean isNewer = isLocalFileNewer(subLocalFile,
										item);
								if (isNewer && isEqualSize) {
									createDuplicateNameLogItem();
									continue;
								}
							}
						} else if (subLocalFile.isFile()) {
							boolean isNewer = isLocalFileNewer(subLocalFile, item);
							if (isNewer) {
								createDuplicateNameLogItem();
								continue;
							}
						}
					} else if (subLocalFile.isFile()) {
						if (subLocalFile.length() == item.getFilesize()) {
							createDuplicateNameLogItem();
							continue;
						}
					}
				}

				if (!item.isDirectory()) {
					// Progress first adds the offset, so bytes already on disk count as done
					// before the transfer continues.
					processCurrentFinished(offset, 0, subLocalFile.getName());
					currentAction = downloadFile(item, subLocalFile.getPath(),
							offset, this);
					isExistsSuccess |= currentAction.isSuccess();
					setErrorMessage();
					createLogItem(currentAction);
				} else {
					// A folder is created locally and counts as a success even when empty. Its
					// children are fetched into the relative path extended by the folder's name.
					FileUtils.createDirectory(subLocalFile);
					isExistsSuccess = true;
					if (item.getChildren() != null && item.getChildren().size() > 0) {
						String downloadItemPath = FileUtils.combineByFileName(downloadPath,
								subLocalFile.getName());
						downloadItems(item.getChildren(),
								downloadItemPath);
					}
				}
				// Without apply-all the policy goes back to the download default after each item,
				// so the next clash asks again.
				if (!isApplyAll) {
					fileExistsActionType = getDefaultDownloadFileExistsType();
				}
			}
		}

		/**
		 * Adds a trailing separator before the prefix test, so a sibling folder like
		 * "/sdcard/DownloadX" does not pass for "/sdcard/Download". An IOException counts as
		 * outside.
		 */
		private boolean isInsideDirectory(File directory, File file) {
			try {
				String base = directory.getCanonicalPath();
				if (!base.endsWith(File.separator)) {
					base += File.separator;
				}
				return file.getCanonicalPath().startsWith(base);
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			downloadTaskFinished();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			downloadTaskFinished();
		}

		/**
		 * Runs on both normal end and cancellation. Clearing the chosen folder makes the next
		 * download fall back to the upload folder or the default.
		 */
		protected void downloadTaskFinished() {
			downloadDirectoryByChoose = null;
			if (errorMsg == null && isEditMode()) {
				setEditing(false);
			}
		}

		@Override
		protected void startDialog() {
			startDialog(context, R.string.Download, true);
		}
	}

	/**
	 * Downloads into the temp folder set by startDownloadToTempFolder, then opens the first
	 * requested item.
	 */
	protected class WebDownloadToTempFolderTask extends WebDownloadTask {
		private FileWebItem[] actionItems = null;

		public WebDownloadToTempFolderTask(Context context, FileWebItem webItemTag, String path,
				FileWebItem[] actionItems) {
			super(context, webItemTag, path);
			this.actionItems = actionItems;
		}

		public WebDownloadToTempFolderTask(Context context, FileWebItem webItemTag, String path) {
			super(context, webItemTag, path);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Reads the target folder before super.onPostExecute, which clears
			// downloadDirectoryByChoose.
			File folder = downloadDirectoryByChoose;
			File pathFile = FileUtils.combineByFileName(folder, actionItems[0].getName());
			super.onPostExecute(result);
			chooseFile(pathFile, actionItems[0].getPath());
		}
	}

	/**
	 * Downloads into a temp folder, then opens the editor on the first item's local copy.
	 */
	protected class WebDownloadToTempFolderForEditTextTask extends WebDownloadTask {
		private FileWebItem[] actionItems = null;

		public WebDownloadToTempFolderForEditTextTask(Context context, FileWebItem webItemTag,
				String path, FileWebItem[] actionItems) {
			super(context, webItemTag, path);
			this.actionItems = actionItems;
		}

		public WebDownloadToTempFolderForEditTextTask(Context context, FileWebItem webItemTag,
				String path) {
			super(context, webItemTag, path);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Reads the folder before the super call clears it; the editor gets the remote path
			// and the local copy.
			File folder = downloadDirectoryByChoose;
			File pathFile = FileUtils.combineByFileName(folder, actionItems[0].getName());
			super.onPostExecute(result);
			openEditTextActivity(actionItems[0].getPath(), pathFile.getPath());
		}
	}

	/**
	 * Creates one remote folder whose name is the task's parameter, and reloads when the action
	 * succeeded.
	 */
	protected class WebCreateDirectory extends BaseWebActionTask {
		public WebCreateDirectory(Context context, FileWebItem webItemTag, String path) {
			super(context, webItemTag, path);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The folder is created in the folder current when the task runs, not in the task's
			// path field.
			scrollValue = (String) params[0];
			createDir(getCurrentPath(), (String) params[0], this);
			createLogItem(currentAction);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (isCurrentActionSuccess()) {
				loadFileLists();
			}
		}

		@Override
		protected String actionType() {
			return getString(R.string.newfolder);
		}
	}

	/**
	 * Loads a folder listing from the server and shows it. The list view is disabled while the
	 * task runs.
	 */
	protected class WebLoadListTask extends BaseWebActionTask {
		// The folder shown when the load starts; loadServer sets currentFileWebItem in the
		// background before onPostExecute runs.
		private final FileWebItem shownItem = currentFileWebItem;

		public WebLoadListTask(Context context, FileWebItem webItemTag, String path) {
			super(context, webItemTag, path);
		}

		@Override
		protected String actionType() {
			return getString(R.string.list);
		}

		@Override
		protected void cancelAction() {
			super.cancelAction();
			reloadData();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// loadServer sets currentFileWebItem and delivers the list through
			// onWebLoadListSuccess; the encoding is read from the action afterwards.
			loadServer(hashInfo, fileWebItem, this);
			encodingName = currentAction.getEncodingName();
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// This works out whether the new folder is a parent of the one shown before the load.
			// reloadData uses it to choose between the saved scroll state and the top.
			boolean isParent = FileUtils.checkIfParentFile(getCurrentPathFile(shownItem),
					getCurrentPathFile(fileWebItem), true);
			// Set again on the UI thread before reloadData, so the title, path and scroll restore
			// use the loaded folder.
			currentFileWebItem = fileWebItem;
			reloadData(isParent);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list stays disabled until reloadData or the cancel path re-enables it.
			mList.setEnabled(false);
		}

		@Override
		protected void startDialog() {
			// The title shows the path being loaded, or the server name at the root, with a
			// spinner.
			String name = fileWebItem != null ? getCurrentPath(fileWebItem)
					: WebUtils.getDisplayName(hashInfo);
			String title = getString(R.string.loading) + " " + name;
			startDialogDetail(context, title, false);
		}
	}

	/**
	 * Uploads local files and folders into a remote folder, applying the conflict policy to each
	 * existing name.
	 */
	protected class WebUploadTask extends BaseWebActionTask {
		// remote file lists already loaded, by remote path
		private HashMap<String, ArrayList<FileWebItem>> onlineMaps = new HashMap<String, ArrayList<FileWebItem>>();

		public WebUploadTask(Context context, FileWebItem webItemTag, String path) {
			super(context, webItemTag, path);
		}

		/**
		 * Lists each remote folder once per task. A null result is not kept, so the next call
		 * lists that folder again.
		 */
		private ArrayList<FileWebItem> getCurrentFileList(String remotePath) {
			if (onlineMaps.get(remotePath) == null) {
				ArrayList<FileWebItem> fileList = getFileList(remotePath);
				onlineMaps.put(remotePath, fileList);
				return fileList;
			}
			return onlineMaps.get(remotePath);
		}

		/**
		 * Recursive: a local folder creates its remote folder and then uploads its children into
		 * it.
		 */
		private void uploadItems(File[] localFiles, String remotePath) {
			ArrayList<FileWebItem> onlineList = getCurrentFileList(remotePath);
			for (File file : localFiles) {
				long offset = 0;
				if (isCancelled()) {
					break;
				}
				// Files that cannot be read are skipped without a log entry.
				if (FileUtils.isProtectedRead(file)) {
					continue;
				}
				String name = file.getName();
				// Overwrite skips the name lookup entirely and uploads from offset 0.
				if (fileExistsActionType != FileExistsActionType.FileExistsOverwriteFile) {
					FileWebItem sameItem = WebUtils.getSameNameFileWebitem(onlineList, name);
					if (isCancelled()) {
						return;
					}
					if (sameItem != null) {
						// Same wait as in downloads: post the prompt, poll every 200 ms, stop on
						// interrupt, and end the whole task on cancel.
						if (fileExistsActionType == FileExistsActionType.FileExistsAskForAction) {
							MessageListTag.handlerSendFileExistsSameMessage(WebFileManagerActivity.this.mHandler, true, name);
							while (fileExistsActionType == FileExistsActionType.FileExistsAskForAction) {
								try {
									if (!Thread.currentThread().isInterrupted())
										Thread.sleep(200);
									else
										break;
								} catch (InterruptedException e) {
									break;
								}
							}
							if (fileExistsActionType == FileExistsActionType.FileExistsCancelAction
									|| isCancelled()) {
								return;
							}
						}
						// Policies for an existing remote name: SizeDiffer skips equal sizes;
						// SourceFileNewer skips unless the local file is newer; SizeDiffOrNewer
						// skips when it is not newer and of equal size. Rename, Resume and Skip
						// follow below.
						if (fileExistsActionType == FileExistsActionType.FileExistsOverwriteFileIfSizeDiffer) {
							if (file.isFile() && file.length() == sameItem.getFilesize()) {
								createDuplicateNameLogItem();
								continue;
							}
						} else if (fileExistsActionType == FileExistsActionType.FileExistsOverwriteFileIfSourceFileNewer) {
							if (file.isFile() && !isLocalFileNewer(file, sameItem)) {
								createDuplicateNameLogItem();
								continue;
							}
						} else if (fileExistsActionType == FileExistsActionType.FileExistsOverwriteFileIfSizeDiffOrNewer) {
							if (file.isFile()) {
								boolean isNewer = isLocalFileNewer(file, sameItem);
								boolean isEqualSize = file.length() == sameItem.getFilesize();
								if (!isNewer && isEqualSize) {
									createDuplicateNameLogItem();
									continue;
								}
							}
						} else if (fileExistsActionType == FileExistsActionType.FileExistsRenameFile) {
							// The new name is chosen against the remote listing taken at the start
							// of this folder.
							name = WebUtils.getNewFileName(onlineList, name);
						} else if (fileExistsActionType == FileExistsActionType.FileExistsResumeFileTransfer) {
							// Resume continues from the remote size, e.g. a remote file of 400
							// bytes restarts the upload at byte 400.
							offset = sameItem.getFilesize();
						} else if (fileExistsActionType == FileExistsActionType.FileExistsSkipFile) {
							createDuplicateNameLogItem();
							continue;
						}
					}
				}
				if (isCancelled()) {
					return;
				}
				// Anything that is not a regular file is treated as a folder: created remotely,
				// then its children are uploaded into the new remote path.
				if (!file.isFile()) {
					createDir(remotePath, name, this);
					isExistsSuccess |= currentAction.isSuccess();
					setErrorMessage();
					File[] subFiles = file.listFiles();
					if (subFiles.length > 0) {
						uploadItems(subFiles, FileUtils.combineByFileName(remotePath, name));
					}
				} else {
					processCurrentFinished(offset, 0, name);
					uploadFile(file.getPath(), remotePath, offset, name, this);
					isExistsSuccess |= currentAction.isSuccess();
					createLogItem(currentAction);
					setErrorMessage();
				}
				// Without apply-all the policy goes back to the upload default after each item.
				if (!isApplyAll) {
					fileExistsActionType = getDefaultUplaodFileExistsType();
				}
			}
		}

		@Override
		protected String actionType() {
			return getString(R.string.Upload);
		}

		@Override
		protected Object doInBackground(Object... params) {
			File[] localFiles = (File[]) params;
			// The reload after upload scrolls to the first local file's name.
			scrollValue = localFiles[0].getName();
			totalSize = FileUtils.getTotalFileSizeExcludeRead(localFiles);
			uploadItems(localFiles, path);
			// Only the first file decides the cleanup, and the whole folder holding it is deleted.
			File file = localFiles[0];
			// clean up files that were staged in the temp directory
			if (FileUtils.isFileParent(file, CommonApplication.getApplicationTempDirectory())) {
				FileUtils.deleteFile(file.getParentFile());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (isExistsSuccess) {
				loadFileLists();
			}
		}

		@Override
		protected void startDialog() {
			startDialog(context, R.string.Upload, true);
		}
	}

	/**
	 * Creates newName inside createPath using the same create, attach, register, start order as
	 * the other wrappers, then calls the empty createDirCheckIfFinish hook.
	 */
	protected IWebAction createDir(String createPath, String newName,
			BaseWebActionTask task) {
		IWebAction action = createDirObject(createPath);
		action.setProcessCallBack(task);
		task.setCurrentAction(action);
		action.start(newName);
		createDirCheckIfFinish(action, newName);
		return action;
	}

	protected void createDirCheckIfFinish(IWebAction action, String newdir) {
	}

	protected IWebAction createDirObject(String createPath) {
		return null;
	}

	/**
	 * Forgets the cached listing of one folder so the next visit reloads it from the server.
	 */
	private void removeCacheFilesList(File itemFile) {
		if (cacheFilesList.get(itemFile) != null) {
			cacheFilesList.remove(itemFile);
		}
	}

	/**
	 * open the preferences
	 */
	protected void openPreferences() {
	}

	/**
	 * open wifi share page
	 */
	protected void openWifiShareActivity() {
		ActivityUtils.startActivity(ShareActivity.class, this);
	}

	/**
	 * Shows the name-exists toast; a null file leaves the name empty in the message.
	 */
	public void sendSameFileToEditText(File sendFile) {
		String name = "";
		if (sendFile != null) {
			name = sendFile.getName();
		}
		MessageListTag.showLongToast(getString(R.string.NameExists, name));
	}

	public FileExistsActionType getDefaultUplaodFileExistsType() {
		return FileExistsActionType.FileExistsAskForAction;
	}

	public FileExistsActionType getDefaultDownloadFileExistsType() {
		return FileExistsActionType.FileExistsAskForAction;
	}

	/**
	 * True only when the local date is strictly later, so equal timestamps give false. If either
	 * date is missing it returns true: a download with SourceFileNewer then skips, while an upload
	 * goes ahead.
	 */
	private boolean isLocalFileNewer(File subLocalFile,
			FileWebItem item) {
		if (item.getModifiedDate() != null) {
			Date sourceDate = FileUtils.getFileModified(subLocalFile);
			if (sourceDate != null) {
				int result = sourceDate.compareTo(item.getModifiedDate());
				if (result > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	protected File getDefaultFileExplorerFile() {
		return WifiSharePreference.getFileExplorerDefaultDirectory();
	}

	/**
	 * Falls back in order: the chosen folder, then the last upload folder, then the default
	 * explorer folder; each must exist and be writable to be used.
	 */
	protected File getDownloadDirectory() {
		if (downloadDirectoryByChoose == null || !downloadDirectoryByChoose.exists()
				|| FileUtils.isProtectedWrite(downloadDirectoryByChoose)) {
			if (chooseUploadDirectory == null || !chooseUploadDirectory.exists()
					|| FileUtils.isProtectedWrite(chooseUploadDirectory)) {
				return getDefaultFileExplorerFile();
			} else {
				return chooseUploadDirectory;
			}
		}
		return downloadDirectoryByChoose;
	}

	/**
	 * Creates a new folder with a GUID name under the app temp directory, so every
	 * download-to-open or edit gets its own folder.
	 */
	protected File createTempFolder() {
		File tempFloder = CommonApplication
				.getApplicationTempDirectory();
		String foldername = StringUtils.Guid();
		File folder = new File(tempFloder, foldername);
		FileUtils.createDirectory(folder);
		return folder;
	}

	/**
	 * Tracks the list choice of the file-exists dialog and writes the policy on a button, which
	 * releases the worker thread's polling loop.
	 */
	private class ButtonOnClick implements DialogInterface.OnClickListener {
		private int index = 0;
		private boolean isUpload;

		public ButtonOnClick(int index, boolean isUpload) {
			this.index = index;
			this.isUpload = isUpload;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Button clicks
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				// Maps the chosen label back to a policy; index stays 0 unless the user tapped
				// another entry.
				String type = getFileExistsStrings(isUpload)[index];
				fileExistsActionType = FileExistsActionType.valueOf(type,
						WebFileManagerActivity.this);
				dialog.cancel();
				break;
			case Dialog.BUTTON_NEGATIVE:
				// Cancel stops the whole transfer at the worker's next check.
				fileExistsActionType = FileExistsActionType.FileExistsCancelAction;
				dialog.cancel();
				break;
			default:
				// list item chosen
				if (which >= 0) {
					// List taps give indexes 0 and up and only store the choice.
					index = which;
				}
			}
		}
	}

	/**
	 * Upload and download get the same list here; isUpload lets an override offer different
	 * actions.
	 */
	protected String[] getFileExistsStrings(boolean isUpload) {
		return FileExistsActionType.getStrings(this);
	}

	private void showFileExistsAction(boolean isUpload, String name) {
		// The dialog cannot be cancelled, so a button must set the policy and release the waiting
		// worker. The checkbox writes isApplyAll at once, and the preselected entry 0 matches
		// ButtonOnClick's starting index.
		ButtonOnClick btnClick = new ButtonOnClick(0, isUpload);
		String[] actionNames = getFileExistsStrings(isUpload);
		Builder builder = new AlertDialog.Builder(WebFileManagerActivity.this);
		CheckBox applyAllCheck = new CheckBox(WebFileManagerActivity.this);
		applyAllCheck.setBackgroundResource(R.color.white);
		applyAllCheck.setChecked(false);
		applyAllCheck.setText(getString(R.string.ApplyAll));
		applyAllCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isApplyAll = isChecked;
			}
		});
		builder.setTitle(getString(R.string.FileExistsAction) + " " + name)
				.setView(applyAllCheck).setCancelable(false)
				.setSingleChoiceItems(actionNames, 0, btnClick)
				.setPositiveButton(R.string.ok, btnClick)
				.setNegativeButton(R.string.cancel, btnClick).create().show();
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void OnEditTextFile(String filePath, String scrollValue,
			String oldTextPath) {
	}

	/**
	 * Lists the path segments from the deepest to the root, with an empty segment shown as "/".
	 * For example "/a/b" splits to "", "a", "b" and is shown as "b", "a", "/".
	 */
	private void showDirectoryList() {
		ArrayList<String> listItems = new ArrayList<String>();
		if (!isRootDirectory()) {
			String[] pathArray = getCurrentPath().split(File.separator, -1);
			for (int i = pathArray.length - 1; i >= 0; i--) {
				String string = pathArray[i];
				listItems.add(StringUtils.isNullOrEmptySet(string, "/"));
			}
		} else {
			listItems.add(File.separator);
		}

		CharSequence[] values = listItems.toArray(new CharSequence[listItems
				.size()]);
		String title = ((WebBaseApplication) WebBaseApplication.instance()).typeFlag();
		new AlertDialog.Builder(WebFileManagerActivity.this).setTitle(title)
				.setSingleChoiceItems(values, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String[] pathArray = getCurrentPath().split(
								File.separator, -1);
						// Keeps the first length − which segments. With "/a/b", choosing "a"
						// (which 1) keeps "", "a", giving "/a" and after trimming "a". Choosing
						// "/" (which 2) gives "", so the root (null) loads. Picking the current
						// folder does nothing and leaves the dialog open.
						int index = pathArray.length - which;
						StringBuffer buffer = new StringBuffer();
						for (int i = 0; i < index; i++) {
							if (i > 0)
								buffer.append(File.separator);
							buffer.append(pathArray[i]);
						}
						String currentPath = StringUtils
								.trim(buffer.toString(), '/');
						if (!StringUtils.trim(getCurrentPath(), '/')
								.equals(currentPath)) {

							clearSelectFiles();
							FileWebItem path = null;
							if (currentPath.length() > 0) {
								path = new FileWebItem(currentPath);
							}
							loadFileLists(true, path);
							dialog.cancel();
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

}
