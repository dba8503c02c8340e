/*
 * A file-browser screen that lists one directory, or search hits, in an XListView. The user moves
 * by tapping folders, the path spinner, back and home, and runs copy, cut/paste, delete, rename,
 * create, zip, extract and property actions on the selected rows. Listing and searching both go
 * through SearchFileAsyncTask, whose finished and canceled callbacks rebuild the shared files
 * list, refresh the bottom bar and spinner, and then either scroll to a one-shot target file or
 * restore a parent folder's saved scroll position. Selection and edit mode live in ListAdapter and
 * decide which bottom buttons are shown; background threads and tasks report back through the
 * implemented callback interfaces, which set the scroll target and reload. A broadcast receiver
 * and the Handler turn outside refresh requests and password prompts into UI work, and delete and
 * extract call unlock before starting and lock in their completion callbacks.
 */
package com.telvoria.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvoria.R;
import com.telvoria.activity.ActivityUtils;
import com.telvoria.activity.AdDisplayActivity;
import com.telvoria.archive.UnzipThread;
import com.telvoria.archive.ZipFilesCallBack;
import com.telvoria.archivelib.ArchiveFactory;
import com.telvoria.archivelib.IArchive;
import com.telvoria.file.CopyThread;
import com.telvoria.file.DeleteThread;
import com.telvoria.file.FileProperty;
import com.telvoria.file.FileUtils;
import com.telvoria.file.OpenFileActivity;
import com.telvoria.foundation.StringUtils;
import com.telvoria.interfaces.FilePropertyCallBack;
import com.telvoria.musicplayer.PlayMusicActivity;
import com.telvoria.net.FileMimeTypeUtils;
import com.telvoria.preferences.FileBasePreference;
import com.telvoria.preferences.WifiSharePreference;
import com.telvoria.sdcardutil.SDCardUtils;
import com.telvoria.share.ShareActivity;
import com.telvoria.system.Root;
import com.telvoria.system.RootAccess;
import com.telvoria.thread.CompressFileActionTask;
import com.telvoria.thread.ExtractFileActionTask;
import com.telvoria.thread.IExtractFile;
import com.telvoria.utils.EmailItems;
import com.telvoria.utils.KeyboardUtils;
import com.telvoria.utils.MessageListTag;
import com.telvoria.video.PlayVideoActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import me.maxwin.view.XListView;

public class FileManagerBase extends AdDisplayActivity implements
		FilePropertyCallBack, SearchFileAsyncTask.SearchFileCallBack, ZipFilesCallBack,
		ListAdapter.IListAdapter, DeleteThread.IDelete, CopyThread.ICopy, UnzipThread.IUnZip, IFileReceiver,
		XListView.IXListViewListener, IExtractFile {
	/**
	 * Rows of the shown directory or search result, in display order. The same list object is
	 * given to ListAdapter in initAdapter and setData, refilled in place by convertSearchResults,
	 * reversed by revertFilesAndUpdateUI, and indexed by row id in the click and context-menu
	 * handlers.
	 */
	protected ArrayList<FileListItem> files = new ArrayList<FileListItem>();
	/**
	 * Directory being listed; it starts at the preference default, may be replaced by the start
	 * parameter in currentSetContentView, and afterwards changes only through loadFileLists(File).
	 */
	protected File currentDirectory = WifiSharePreference
			.getFileExplorerDefaultDirectory();
	/**
	 * One-shot scroll target, set before a reload by create, rename, copy, extract, zip and the
	 * broadcast receiver, then read and cleared by isScrollToPath once the new list arrives.
	 */
	protected File scrollValueFile = null;
	protected XListView mList;
	protected Button editBtn;
	protected ListAdapter mAdapter;
	private EditText searchEditText;
	private ImageButton backBtn;
	private SearchFileAsyncTask searchFileAsyncTask;
	/**
	 * True while the list shows search hits instead of a plain listing; chooseFile uses it to pass
	 * the video playlist, and the cancel-search button uses it to decide whether to reload.
	 */
	private boolean isSearched = false;
	/**
	 * Set when navigation goes up a level; after the next load it makes
	 * convertSearchResultsAndUpdateUI restore the parent's saved scroll state, unless a scroll
	 * target was found first.
	 */
	private boolean isGoParent = false;
	/**
	 * Set by copy (true) or cut (false) and passed to CopyThread at paste time, so whichever of
	 * the two ran last decides whether the paste copies or moves.
	 */
	private boolean isCopy;
	/**
	 * Files waiting to be pasted; while non-empty, isCopyOrCutAction keeps the paste button
	 * visible, and the paste handler sets it back to null after starting the thread.
	 */
	private File[] copyFiles;
	private ImageButton pasteBtn;
	private ImageButton selectBtn;
	private ImageButton renameBtn;
	private ImageButton cutBtn;
	private ImageButton copyBtn;
	private ImageButton deleteBtn;
	private ImageButton iconsBtn;
	private ImageButton newFolderBtn;
	private ImageButton newfileBtn;
	private ImageButton archiveBtn;
	private ImageButton ascDescBtn;
	private ImageButton homeBtn;
	private FileReceiver fileReceiver;
	private Spinner titleSpinner;
	private ArrayAdapter<String> adapterDir;
	private ArrayList<String> dirNameArrayList;
	/**
	 * Saved list scroll state keyed by directory path, filled by savePrevPosition before entering
	 * a subfolder and read by restorePrevSelection after going back up.
	 */
	private HashMap<String, Parcelable> previousPostionHash = new HashMap<String, Parcelable>();
	protected PickerType pickerType = PickerType.PickerNone;
	/**
	 * Archive password exposed through getExtractPwd and setExtractPwd: null before a new
	 * extraction, the typed text after OK, and an empty string after Cancel in the password
	 * dialog.
	 */
	private String extractPwd = null;// sharedVar.

	/**
	 * Built with the no-argument Handler constructor during activity construction, so messages are
	 * handled on the UI thread; it is also given to the compress and extract tasks and returned by
	 * getHandler to the broadcast receiver.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MessageListTag.MESSAGE_REFRESH_LIST:
				loadFileLists();
				break;
			case MessageListTag.MESSAGE_INPUT_PASSWORD: {
				// The archive name comes from the message bundle under the key filename and is
				// passed through StringUtils.isNullSetEmpty before it goes into the dialog title.
				String fileName = StringUtils.isNullSetEmpty(msg.getData()
						.getString("filename"));
				confirmInputExtractPassword(FileManagerBase.this, fileName, FileManagerBase.this);
				break;
			}
			default:
				break;
			}
			return true;
		}
	});

	// The spinner lists the path segments from the deepest one up to the root
	private AdapterView.OnItemSelectedListener spinChangeItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Example: for /mnt/sdcard/Download the split gives ["", "mnt", "sdcard", "Download"].
			// Position p keeps the first 4−p segments, so p=1 rebuilds "/mnt/sdcard" and p=3
			// leaves "", which becomes the root separator. The -1 limit keeps empty segments so
			// the count matches the list built in resetDirNameArrayList.
			String[] segments = currentDirectory.getPath().split(
					File.separator, -1);
			int count = segments.length - position;
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < count; i++) {
				if (i > 0)
					buffer.append(File.separator);
				buffer.append(segments[i]);
			}
			String path = buffer.toString();
			File selectedDir = new File(
					StringUtils.isNullOrEmpty(path) ? File.separator : path);
			// Position 0 rebuilds the current path itself; resetDirNameArrayList selects position
			// 0 after every load, and this check keeps such a selection from starting another
			// load.
			if (!selectedDir.equals(currentDirectory)) {
				loadFileLists(selectedDir);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Modes held in pickerType, which starts as PickerNone.
	 */
	public static enum PickerType {
		PickerNone, PickerFile, PickerFolder, PickerFileOrFolder, PickerFileManager
	};

	/**
	 * Registered in currentSetContentView; it decides from the intent extras whether the listed
	 * directory must be reloaded and hands that request to the callback's handler through
	 * MessageListTag.
	 */
	public static class FileReceiver extends BroadcastReceiver {
		private IFileReceiver callback;

		public FileReceiver(IFileReceiver callback) {
			this.callback = callback;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without PARAMETER_IS_REFRESH are ignored; only the presence of that extra is
			// checked, never its value.
			if (!intent.hasExtra("PARAMETER_IS_REFRESH"))
				return;
			// With no file path: if there is no selected path either, any listing is refreshed;
			// with a selected path, only a listing of that path's parent is refreshed, and the
			// list then scrolls to the path.
			if (!intent.hasExtra("PARAMETER_FILEPATH_STRING")) {
				if (!intent
						.hasExtra("PARAMETER_SELECTPATH_STRING")) {
					MessageListTag.handlerSendRefreshMessage(callback
							.getHandler());
					return;
				}

				String strfilePath = intent
						.getStringExtra("PARAMETER_SELECTPATH_STRING");
				File tmpFile = new File(strfilePath);
				if (!callback.getCurrentDirectory().equals(
						tmpFile.getParentFile()))
					return;

				// The scroll target must be set before the refresh is queued, because
				// isScrollToPath reads it when the reload completes.
				callback.setScrollValueFile(tmpFile);
				MessageListTag.handlerSendRefreshMessage(callback.getHandler());
				return;
			}
			// A file path refreshes only when it names the directory currently shown, e.g.
			// /sdcard/Music while /sdcard/Music is listed; a file inside that directory does not
			// match.
			String strfilePath = intent
					.getStringExtra("PARAMETER_FILEPATH_STRING");
			File tmpFile = new File(strfilePath);
			if (callback.getCurrentDirectory().equals(tmpFile)) {
				MessageListTag.handlerSendRefreshMessage(callback.getHandler());
			}
		}

	}

	/**
	 * Adds one row to the adapter's selection without touching the bottom bar; chooseFile uses it
	 * to make a tapped archive the only selection.
	 */
	private void addItem(FileListItem item) {
		mAdapter.addSelectItem(item);
	}

	/**
	 * Builds the path spinner from currentDirectory, so it must run after any start directory is
	 * applied; the list is filled before adapterDir exists, which is why resetDirNameArrayList
	 * gets false here.
	 */
	private void bindTitleSpinner() {
		dirNameArrayList = new ArrayList<String>();
		resetDirNameArrayList(false);
		adapterDir = new ArrayAdapter<String>(this, R.layout.spinner_item,
				dirNameArrayList);
		adapterDir.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		titleSpinner.setAdapter(adapterDir);
		titleSpinner.setSelection(0);
		titleSpinner.setOnItemSelectedListener(spinChangeItemSelectedListener);
	}

	// Creates a folder
	private void confirmCreateFolder() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.newfolder));
		final EditText input = new EditText(this);
		input.setHint(getString(R.string.enter_folder_name));
		input.setSingleLine();
		alert.setView(input);
		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						KeyboardUtils.hideSoftKeyboard(input);
						// Without absolute root execution the listed directory must be writable;
						// the check runs on OK, so the typed name is dropped when it fails.
						if (!RootAccess.isAbsoluteExecute()
								&& !currentDirectory.canWrite()) {
							MessageListTag.showLongToast(getString(
									R.string.access_denied_write_parameter,
									FileUtils.getFileName(currentDirectory)));
							return;
						}
						String userInput = input.getText().toString();
						// An empty name closes the dialog without creating anything or showing a
						// message.
						if (userInput.length() == 0)
							return;
						File folderName = new File(currentDirectory, userInput);
						// An existing file or folder of that name is reported, not reused; after a
						// successful create the new folder becomes the scroll target so the
						// reloaded list jumps to it.
						if (!folderName.exists()) {
							boolean result = FileUtils
									.createDirectory(folderName);

							if (result) {
								setScrollValueFile(folderName);
								loadFileLists();
							}
						} else {
							MessageListTag
									.showShortToast(R.string.file_exist_warning);
						}
					}
				});
		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						KeyboardUtils.hideSoftKeyboard(input);
						dialog.dismiss();
					}
				});

		Dialog dialog = alert.create();
		KeyboardUtils.showSoftKeyboardForDialog(dialog);
		dialog.show();
	}

	/**
	 * Rename dialog for a folder, prefilled with its current name. On OK the folder is moved to
	 * the new name inside the same parent with FileUtils.moveFile, the selection is cleared and
	 * the reloaded list scrolls to the renamed folder.
	 */
	private void confirmCreateFolder(final File oldName) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.edit));
		final EditText input = new EditText(this);
		input.setText(oldName.getName());
		input.setSingleLine();
		alert.setView(input);
		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						KeyboardUtils.hideSoftKeyboard(input);
						// Renaming needs write access to the parent, not to the folder itself,
						// unless root execution is on.
						if (!RootAccess.isAbsoluteExecute()
								&& !oldName.getParentFile().canWrite()) {
							MessageListTag.showLongToast(getString(
									R.string.access_denied_write_parameter,
									FileUtils.getFileName(oldName)));
							return;
						}

						String userInput = input.getText().toString();
						if (userInput.length() == 0)
							return;
						File newFolderName = FileUtils.combineByFileName(
								oldName.getParentFile(), userInput);
						// The new path is built by FileUtils.combineByFileName in the old parent;
						// if it already exists nothing is moved and a warning toast is shown.
						if (!newFolderName.exists()) {
							try {
								FileUtils.moveFile(oldName,
										newFolderName, null);
								clearSelectFiles();
								setScrollValueFile(newFolderName);
								loadFileLists();
							} catch (IOException e) {
								MessageListTag.showShortToast(R.string.Opertion_failed);
							}
						} else {
							MessageListTag
									.showShortToast(R.string.file_exist_warning);
						}
					}
				});
		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						KeyboardUtils.hideSoftKeyboard(input);
						dialog.dismiss();
					}
				});

		Dialog dialog = alert.create();
		KeyboardUtils.showSoftKeyboardForDialog(dialog);
		dialog.show();
	}

	/**
	 * Opened on handler message 2004 (here and in ArchiveBrowserActivity); it only stores the answer
	 * in the receiver's password and starts nothing itself.
	 */
	static void confirmInputExtractPassword(Activity activity, String fileName, final IExtractFile receiver) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(activity.getString(R.string.extracting) + " " + fileName);
		final EditText input = new EditText(activity);
		input.setHint(activity.getString(R.string.Password));
		input.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		alert.setView(input);
		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						KeyboardUtils.hideSoftKeyboard(input);
						String userInput = input.getText().toString();
						// The text is stored even when empty; Cancel stores an empty string, so
						// both outcomes differ from null, the value unzipFiles sets before an
						// extraction starts.
						receiver.setExtractPwd(userInput);
					}
				});
		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						receiver.setExtractPwd(""); // init
						KeyboardUtils.hideSoftKeyboard(input);
						dialog.dismiss();
					}
				});

		Dialog dialog = alert.create();
		KeyboardUtils.showSoftKeyboardForDialog(dialog);
		dialog.show();
	}

	/**
	 * Rebuilds files in place from plain File objects; a null argument leaves it empty.
	 */
	private void convertSearchResults(ArrayList<File> filesFileArrayList) {
		files.clear();
		if (filesFileArrayList != null)
			for (File file : filesFileArrayList) {
				int iconResId;
				// Icon choice: regular files by lower-case extension through IconPicker, protected
				// folders get folder_sys, all other folders the plain folder icon.
				if (!file.isDirectory())
					iconResId = IconPicker
							.getIcon(FileUtils.getExtensionLower(file));
				else if (FileUtils.isProtected(file))
					iconResId = R.drawable.folder_sys;
				else
					iconResId = R.drawable.folder;
				files.add(new FileListItem(file, iconResId));
			}
	}

	/**
	 * Converts the loaded or searched files to FileListItem and updates the UI
	 * 
	 * @param filesFileArrayList
	 *            may be null, which leaves the list empty
	 */
	private void convertSearchResultsAndUpdateUI(ArrayList<File> filesFileArrayList) {
		// 1.convert to filelistitem
		convertSearchResults(filesFileArrayList);

		// 2.updateUI
		mAdapter.setData(files);
		setBottomItemsVisibility();
		setCurrentTitle();

		// Scroll priority: a scroll target found in the new list wins; only when none applies and
		// the load came from going up is the parent's saved position restored. isScrollToPath
		// clears the target either way.
		boolean isScrollToPath = isScrollToPath();
		if (!isScrollToPath && isGoParent) {
			isGoParent = false;
			restorePrevSelection(currentDirectory);
		}
	}

	/**
	 * Remembers the selected files for a later paste as a copy
	 * <p>
	 * Writes to private <b>isCopy</b>
	 */
	private void copy() {
		File[] selectFiles = getSelectedFilesArray();

		// Without absolute root execution, a non-empty warning from
		// OpertionUtils.getProtectedReadWarningMessage for the selection aborts the copy and is
		// shown as a toast.
		if (!RootAccess.isAbsoluteExecute()) {
			String protectedReadRtmp = OpertionUtils
					.getProtectedReadWarningMessage(selectFiles);
			if (!StringUtils.isNullOrEmpty(protectedReadRtmp)) {
				MessageListTag.showLongToast(protectedReadRtmp);
				return;
			}
		}

		// isCopy must be set together with copyFiles, since paste reads both; leaving edit mode
		// clears the selection, but copyFiles keeps its own array, so the paste button stays
		// visible.
		isCopy = true;
		setCopyFiles();

		if (isEditMode())
			setEditing(false, true);
		setBottomItemsVisibility();

		MessageListTag.showShortToast(R.string.copy);
	}

	/**
	 * Remembers the selected files for a later paste as a move
	 * <p>
	 * Writes to private <b>isCopy</b>
	 */
	private void cut() {
		File[] selectFiles = getSelectedFilesArray();

		// Cut uses the same protection check as startDeleteThread, not the read check used by
		// copy, since a move also removes the originals.
		if (!RootAccess.isAbsoluteExecute()) {
			String protectedDeleteTmp = OpertionUtils
					.getProtectedWarningMessage(selectFiles);
			if (!StringUtils.isNullOrEmpty(protectedDeleteTmp)) {
				MessageListTag.showLongToast(protectedDeleteTmp);
				return;
			}
		}

		isCopy = false;
		setCopyFiles();
		if (isEditMode())
			setEditing(false, true);
		setBottomItemsVisibility();

		MessageListTag.showShortToast(R.string.cut);
	}

	/**
	 * Opens AlertDialog and asks the User to confirm delete. Deletes all
	 * selected Files from the List.
	 * */
	private void deleteFileConfirm() {
		AlertDialog.Builder d = new AlertDialog.Builder(this);

		// The message is built from the selection when the dialog opens; startDeleteThread reads
		// the selection again when OK is pressed.
		d.setTitle(R.string.delete).setMessage(
				OpertionUtils.getAskToDeleteMessage(getSelectedFiles()));
		d.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// This unlock is matched by lock in onDeleteFinished and onDeleteCancel.
				unlock();
				startDeleteThread();
			}
		}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = d.create();
		alert.show();
	}

	/**
	 * Edits a file or renames a folder
	 * 
	 * @param oldName
	 * */
	private void editFile(File oldName) {
		// Regular files open in EditTextActivity with the ModifyFile type passed as its ordinal;
		// directories get the rename dialog instead.
		if (!oldName.isDirectory()) {
			ActivityUtils.sendMessageWithType(
					"PARAMETER_FILEPATH_STRING",
					oldName.getPath(),
					"PARAMETER_TYPE",
					EditFileType.ModifyFile.ordinal(), EditTextActivity.class,
					this);
		} else {
			confirmCreateFolder(oldName);
		}
	}

	// Finds scroll position value
	private int findFileInFiles(ArrayList<FileListItem> files) {
		// Linear scan by File.equals; with rows [a, b, c] and target b it returns 1, while a
		// missing target or one not in the list gives -1.
		if (scrollValueFile != null) {
			int i = 0;
			for (i = 0; i < files.size(); i++) {
			    File path = files.get(i).getFile();
			    if (path.equals(scrollValueFile)) {
			    	break;
			    }
			}
			if (i < files.size())
				return i;
			return -1;
		}
		return -1;
	}

	private ArrayList<String> getAppSupportWebViewFileList() {
		ArrayList<String> supportWebViewFileArrayList = new ArrayList<String>();
		// Collects paths of viewable non-directory rows in display order, so the viewer opened by
		// chooseFile can step through the same files the list shows.
		for (FileListItem fileListItem : files) {
			if (!fileListItem.getFile().isDirectory()) {
				String fileName = fileListItem.getFile().getName();
				if (SupportFileFormat.isSupportView(fileName,
						FileMimeTypeUtils.getMimeTypeFromFileName(fileName)))
					supportWebViewFileArrayList.add(fileListItem.getFile()
							.getPath());
			}
		}
		return supportWebViewFileArrayList;
	}

	// Returns the array of copied/cut files
	private File[] getCopyFiles() {
		return copyFiles;
	}

	/** Returns true if the displayed List is the search result */
	private boolean getIsSearched() {
		return isSearched;
	}

	private File getPropertyFile() {
		File ret = currentDirectory;
		// With exactly one row selected in edit mode the target is that file; otherwise, including
		// multi-selection, it is the listed directory.
		if (isEditMode() && mAdapter.getSelectFilesHashMap().size() == 1) {
			ArrayList<File> selected = getSelectedFiles();
			ret = selected.get(0);
		}
		return ret;
	}

	private File[] getSelectedFilesArray() {
		ArrayList<File> selectFilesArrayList = getSelectedFiles();
		// Array copy of getSelectedFiles; empty, never null, when nothing is selected.
		File[] selectFiles = new File[selectFilesArrayList.size()];
		selectFilesArrayList.toArray(selectFiles);
		return selectFiles;
	}

	private ArrayList<String> getVideoFileList() {
		// Video paths of the shown rows in display order, used as the playlist when a video is
		// opened from search results.
		ArrayList<String> videoFileArrayList = new ArrayList<String>();
		for (FileListItem fileListItem : files) {
			if (!fileListItem.getFile().isDirectory()) {
				String fileName = fileListItem.getFile().getName();
				if (SupportFileFormat.isSupportVideo(fileName))
					videoFileArrayList.add(fileListItem.getFile().getPath());
			}
		}
		return videoFileArrayList;
	}

	/** Returns true if the action is related to copy */
	private boolean isCopyOrCutAction() {
		// True while a copy or cut is pending; the paste handler sets copyFiles to null, so this
		// turns false after each paste.
		return null != copyFiles && copyFiles.length > 0;
	}

	// Returns ascend or descend
	private boolean isOrderAsc() {
		// The button's tag holds true for descending; a null tag, never toggled, or a missing
		// button counts as ascending. The first load in currentSetContentView runs before
		// initButtomBarUI, so it always sorts ascending.
		if (null != ascDescBtn) {
			Boolean current = (Boolean) ascDescBtn.getTag();
			return current == null || !current;
		} else {
			return true;
		}
	}

	// Scroll the list to a certain position
	private boolean isScrollToPath() {
		// Returns true only when the target was found and the list scrolled to it; a null target
		// returns false without searching.
		if(scrollValueFile == null) {
			return false;
		}
		int pos = findFileInFiles(files);
		scrollValueFile = null;// the scroll target is used only once
		if (pos >= 0) {
			mList.setSelection(pos);
			return true;
		}
		return false;				
	}

	private boolean isSelectAll() {
		// The select-all button's tag is the select-all flag: true after selectedAll selected
		// every row, false or null otherwise.
		Boolean current = (Boolean) selectBtn.getTag();
		if (current != null && current)
			return true;
		else
			return false;
	}

	private void onListLoad() {
		// Ends the pull-to-refresh and load-more animations and stamps the refresh time with the
		// current date text; only searchFileFinished calls it, not the cancel path.
		mList.stopRefresh();
		mList.stopLoadMore();
		String date = new Date().toString();
		mList.setRefreshTime(date);
	}

	/**
	 * open fileAccess activity to set adminRoot
	 * 
	 * @param currentFile
	 *            :might be altered
	 */
	private void openFileAccess(File currentFile) {
		// A null file, as passed from the options menu, means the target chosen by
		// getPropertyFile.
		if (currentFile == null)
			currentFile = getPropertyFile();
		// isRefresh is true when the file differs from the listed directory, e.g. a selected child
		// folder; changing access of the listed directory itself sends false.
		boolean isRefresh = !currentFile.equals(currentDirectory);
		ActivityUtils.sendMessageWithBool(
				"PARAMETER_FILEPATH_STRING",
				currentFile.getPath(), "PARAMETER_IS_REFRESH",
				isRefresh, FileAccessActivity.class, this);
	}

	private void openHome() {
		// The default directory is read fresh from preferences and loaded through the normal
		// navigation path, so selection clearing and parent detection apply.
		File home = WifiSharePreference.getFileExplorerDefaultDirectory();
		loadFileLists(home);
	}

	private void resetDirNameArrayList(boolean isSetSelection) {
		int i;
		dirNameArrayList.clear();
		// Labels run from the last path segment back to the first; e.g. /mnt/sdcard gives [sdcard,
		// mnt, /], the empty leading segment standing for the root. A root directory yields just
		// the separator.
		if (!FileUtils.isRootDirectory(currentDirectory)) {
			String tmpCurPath[] = currentDirectory.getPath().split(File.separator,-1);
			for (i = tmpCurPath.length - 1; i >= 0; i--) {
				dirNameArrayList.add(StringUtils.isNullOrEmptySet(
						tmpCurPath[i], "/"));
			}
		} else {
			dirNameArrayList.add(File.separator);
		}
		// The adapter exists only after bindTitleSpinner has created it, so the first fill passes
		// false; later fills notify it and jump back to the deepest segment.
		if (isSetSelection) {
			adapterDir.notifyDataSetChanged();
			titleSpinner.setSelection(0);
		}
	}

	private void resotreSelectState() {
		// When leaving edit mode the select-all button goes back to its unselected image and flag,
		// so the next tap selects all again.
		if (isSelectAll()) {
			selectBtn.setImageResource(R.drawable.select_all_style);
			selectBtn.setTag(false);
		}
	}

	private void restorePrevSelection(File file) {
		// Positions are keyed by the path string; a directory never saved, or removed by
		// loadParent, keeps whatever position the list has.
		Parcelable prevPosition = previousPostionHash.get(file.getPath());
		if (prevPosition != null)
			mList.onRestoreInstanceState(prevPosition);
	}

	/**
	 * Reverses the order of the shown files and updates the UI.
	 */
	private void revertFilesAndUpdateUI() {
		// Reverses the rows in place instead of reloading, relying on files already being sorted
		// one way; the adapter was given this same list, so a notify is enough.
		Collections.reverse(files);
		mAdapter.notifyDataSetChanged();
	}

	private void savePrevPosition() {
		// Saves the list's scroll state under the directory being left, before navigation changes
		// currentDirectory; skipped while the list view is not yet set.
		if (mList != null) {
			Parcelable previousPostion = mList.onSaveInstanceState();
			previousPostionHash.put(currentDirectory.getPath(),
					previousPostion);
		}
	}

	/** Sets the selection state of all the items */
	private void selectedAll(View view) {
		ImageButton ib = (ImageButton) view;
		// Select all: clears then adds every row so nothing is counted twice, and enters edit mode
		// keeping the selection with a forced redraw; deselect stays in edit mode but clears the
		// selection.
		if (!isSelectAll()) {
			ib.setImageResource(R.drawable.deselete_all_style);
			ib.setTag(true);
			clearSelectFiles();
			mAdapter.addSelectedItems(files);
			// make sure the list is in edit Mode
			setEditing(true, false, true);
		} else {
			ib.setImageResource(R.drawable.select_all_style);
			ib.setTag(false);
			setEditing(true, true, true);// de-select all
		}
	}

	private void selectedModeItemsState(boolean isShow, boolean isSelected) {
		// isSelected switches two groups in opposite ways: browse buttons (list-by, new folder,
		// new file, sort, home) show only without a selection, action buttons only with one; the
		// browse group copies iconsBtn's visibility so they always match.
		int selectedVisibility = isSelected ? View.VISIBLE : View.GONE;
		iconsBtn.setVisibility(!isSelected ? View.VISIBLE : View.GONE);
		newFolderBtn.setVisibility((iconsBtn.getVisibility()));
		newfileBtn.setVisibility((iconsBtn.getVisibility()));
		ascDescBtn.setVisibility((iconsBtn.getVisibility()));
		homeBtn.setVisibility(iconsBtn.getVisibility());

		deleteBtn.setVisibility(selectedVisibility);
		copyBtn.setVisibility(selectedVisibility);
		cutBtn.setVisibility(selectedVisibility);
		archiveBtn.setVisibility(selectedVisibility);
		pasteBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);

		// Rename needs exactly one selected row; with two selected files it hides while delete and
		// copy stay visible.
		if (isSelected && mAdapter.getSelectFilesHashMap().size() == 1)
			renameBtn.setVisibility(View.VISIBLE);
		else
			renameBtn.setVisibility(View.GONE);
	}

	/**
	 * Outside edit mode: browse buttons shown, selection actions hidden, paste shown only while
	 * files wait to be pasted.
	 */
	private void setBootomItemsNoEditModeStates(boolean isShow) {
		homeBtn.setVisibility(View.VISIBLE);
		iconsBtn.setVisibility(View.VISIBLE);
		ascDescBtn.setVisibility(View.VISIBLE);
		deleteBtn.setVisibility(View.GONE);
		copyBtn.setVisibility(View.GONE);
		cutBtn.setVisibility(View.GONE);
		pasteBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
		renameBtn.setVisibility(View.GONE);
		newFolderBtn.setVisibility(View.VISIBLE);
		newfileBtn.setVisibility(View.VISIBLE);
		archiveBtn.setVisibility(View.GONE);
	}

	private void setCopyFiles() {
		// Takes a fresh array from the current selection, so later selection changes don't alter
		// what will be pasted.
		copyFiles = getSelectedFilesArray();
	}

	/**
	 * Refreshes the directory title spinner
	 */
	private void setCurrentTitle() {
		resetDirNameArrayList(true);
	}

	/**
	 * Sets isSearched depending on whether a search text is given
	 * 
	 * @param name
	 *            the search text
	 */
	private void setIsSearched(String name) {
		// Null or empty text means no search; e.g. clearing the box and pressing search reloads
		// the plain listing.
		if (name == null || name.equals(""))
			isSearched = false;
		else
			isSearched = true;
	}

	private void share() {
		// Sends the currently selected files; with nothing selected EmailItems gets an empty
		// array.
		new EmailItems(getSelectedFilesArray(), this).sendFiles();
	}

	/**
	 * Displays a Dialog containing various details about the file.
	 * <p>
	 * 
	 * file: The file from which information should be obtained
	 */
	private void showFileProperty(File file) {
		// This activity is passed both as the context and as the FilePropertyCallBack, whose
		// showFileProperty(File, long, Long, Long) builds the dialog.
		FileProperty getInfo = new FileProperty(this, this);

		File[] files = { file };
		getInfo.execute(files);
	}

	/**
	 * Shows the list-by choices.
	 */
	private void showListBy() {
		// The checked item is the stored order index from FileBasePreference; picking one saves
		// that index and reloads the directory.
		AlertDialog alert = new AlertDialog.Builder(this)
				.setTitle(R.string.list_by)
				.setSingleChoiceItems(R.array.list_by,
						FileBasePreference.getOrderBy(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Which is the checked name
								FileBasePreference.saveOrderBy(which);
								loadFileLists();
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		alert.show();
	}

	private void showUnzipOptionsDialog() {
		// Index 0 extracts and the last index views; with two entries the default branch always
		// views.
		final String[] s = new String[] { this.getString(R.string.extract_here),
				this.getString(R.string.ViewFile) };
		String extraString = "";
		ArrayList<File> selectedFiles = getSelectedFiles();
		// The title names the first selected file, the one unzipFiles and viewArchiveFile act on.
		if(selectedFiles.size() > 0)
			extraString =  " " + selectedFiles.get(0).getName() ;
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.choose) + extraString)
				.setItems(s, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:// "解压到此处"
							unzipFiles();
							break;
						default:
							if (which == s.length - 1)// "浏览压缩文件"
								viewArchiveFile();
							break;
						}
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Starts the delete Thread, which deletes all selected files
	 * */
	private void startDeleteThread() {
		// Returns early on an empty selection; without root execution, any protected item cancels
		// the whole delete with a warning toast.
		File[] selectFiles = getSelectedFilesArray();
		if (selectFiles != null) {
			if (selectFiles.length == 0)
				return;
		} else {
			return;
		}

		if (!RootAccess.isAbsoluteExecute()) {
			String protectedDeleteTmp = OpertionUtils
					.getProtectedWarningMessage(selectFiles);
			if (!StringUtils.isNullOrEmpty(protectedDeleteTmp)) {
				MessageListTag.showLongToast(protectedDeleteTmp);
				return;
			}
		}

		// DeleteThread gets this activity as context and as its IDelete callback, whose methods
		// below reload the list.
		new DeleteThread(this, this).start(selectFiles);
	}

	private void startSearch() {
		// The current text decides the mode: empty text reloads the directory listing, anything
		// else searches it.
		KeyboardUtils.hideSoftkeyboard(this);
		setIsSearched(searchEditText.getText().toString());
		if (!getIsSearched()) {// search after search clear
			loadFileLists();
		} else {// search after search
			searchFile(searchEditText.getText().toString());
		}

	}

	private void zipFile() {
		File[] selFiles = getSelectedFilesArray();
		// Compresses the selection, passing the handler and this activity as the ZipFilesCallBack;
		// onZipFilesFinished scrolls to the new archive.
		new CompressFileActionTask(this, mHandler, this, selFiles).execute();
	}

	@Override
	public void addItemToSelect(FileListItem item, boolean checked) {
		// Called through IListAdapter and by the row click handler in edit mode; the bottom bar is
		// refreshed because rename and the action buttons depend on the selection count.
		mAdapter.selectedItemOperation(item, checked);
		setBottomItemsVisibility();
	}

	/**
	 * Opens the chosen file with the player, viewer or archive dialog that
	 * supports it, otherwise with another app.
	 * */
	protected void chooseFile(FileListItem item) {
		// Type checks run in a fixed order: video, music, extractable archive, viewable file, then
		// another app, so a name matching several is handled by the first.
		String fileNameStr = item.getFile().getName();
		String mimetypes = FileMimeTypeUtils
				.getMimeTypeFromFileName(fileNameStr);
		if (SupportFileFormat.isSupportVideo(fileNameStr)) {
			// Outside search the player gets only this path; in search results it also gets every
			// shown video as a playlist.
			if (!getIsSearched()) {
				ActivityUtils.sendMessage(
						"PARAMETER_FILEPATH_STRING", item
								.getFile().getPath(), PlayVideoActivity.class,
						this);
			} else {// 在搜索时，支持播放下一部
				ActivityUtils.sendArrayListString(
						"PARAMETER_LIST", getVideoFileList(),
						"PARAMETER_FILEPATH_STRING", item
								.getFile().getPath(), PlayVideoActivity.class,
						this);
			}
		} else if (SupportFileFormat.isSupportMusic(fileNameStr)) {
			ActivityUtils.sendMessage(
					"PARAMETER_FILEPATH_STRING", item.getFile()
							.getPath(), PlayMusicActivity.class, this);
		} else if (ArchiveFactory.isSupportExtract(fileNameStr)) {
			// The archive becomes the only selected row, because the unzip dialog, unzipFiles and
			// viewArchiveFile all read the selection rather than this item.
			clearSelectFiles();
			addItem(item);
			showUnzipOptionsDialog();
		} else if (SupportFileFormat.isSupportView(fileNameStr, mimetypes)) {
			ActivityUtils.sendArrayListString(
					"PARAMETER_LIST",
					getAppSupportWebViewFileList(),
					"PARAMETER_FILEPATH_STRING", item.getFile()
							.getPath(), OpenFileActivity.class,this);
		} else {
			ActivityUtils.openFileFromOtherApp(item.getFile(), this);
		}
	}

	/**
	 * * Clears all selected files
	 * */
	protected void clearSelectFiles() {
		// Clears the adapter's selection map directly, without redrawing rows or updating the
		// bottom bar.
		mAdapter.getSelectFilesHashMap().clear();
	}

	public Class<?> currentClass() {
		return this.getClass();
	}

	public FileManagerBase currentObject() {
		return this;
	}

	/**
	 * Setup order matters: the receiver is registered before the first load, the start directory
	 * is applied before the spinner is built from it, and the adapter exists before loadFileLists
	 * resets its selection. Bottom buttons are wired after the first load, so that load sorts
	 * ascending.
	 */
	protected void currentSetContentView() {
		loadContentView();
		fileReceiver = new FileReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvoria.filemanager.FileManagerBase.action.start");
		registerReceiver(fileReceiver, filter);
		// A non-empty start parameter replaces the default directory taken from preferences.
		String startDir = getParameter1();
		if (!StringUtils.isNullOrEmpty(startDir)) {
			currentDirectory = new File(startDir);
		}
		loadAds();
		backBtn = (ImageButton) findViewById(R.id.file_navigation_bar)
				.findViewById(R.id.button_back);
		editBtn = (Button) findViewById(R.id.file_navigation_bar).findViewById(
				R.id.editButton);
		processEditButton();
		searchEditText = (EditText) findViewById(R.id.file_navigation_bar)
				.findViewById(R.id.search);
		ImageButton cancelSearch = (ImageButton) findViewById(R.id.file_navigation_bar)
				.findViewById(R.id.cancelSearch);
		cancelSearch.setOnClickListener(cancelSearchBtnClickListener);
		backBtn.setOnClickListener(backBtnClickListener);
		titleSpinner = (Spinner) findViewById(R.id.spinnerTitle);
		bindTitleSpinner();
		mList = (XListView) findViewById(R.id.listView1);
		mList.setOnCreateContextMenuListener(this);
		mList.setXListViewListener(this);
		// Only pull-to-refresh is used; onLoadMore does nothing.
		mList.setPullLoadEnable(false);
		initAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mListItemListener);
		loadFileLists();
		initButtomBarUI();
		// Runs on every creation of this activity, after the first listing has been started.
		FileUtils.deleteApplicationTempDirectory();
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Unspecified, none, go and search actions all start a search, so the Enter key
				// works whatever action the keyboard reports; any other action returns false to
				// default handling.
				switch (actionId) {
				case EditorInfo.IME_ACTION_UNSPECIFIED:
				case EditorInfo.IME_ACTION_NONE:
				case EditorInfo.IME_ACTION_GO:
				case EditorInfo.IME_ACTION_SEARCH: {
					startSearch();
					return true;
				}
				}
				return false;
			}
		});
	}

	@Override
	public File getCurrentDirectory() {
		return currentDirectory;
	}

	@Override
	public String getExtractPwd() {
		return extractPwd;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	protected ArrayList<File> getSelectedFiles() {
		// A fresh list of the selection map's values, so callers may change it without touching
		// the adapter's selection.
		return new ArrayList<File>(mAdapter.getSelectFilesHashMap().values());
	}

	/** Creates the list adapter */
	protected void initAdapter() {
		mAdapter = new ListAdapter(this, files, this);
	}

	public void initButtomBarUI() {
		ascDescBtn = (ImageButton) findViewById(R.id.asc_desc_sort);
		ascDescBtn.setOnClickListener(ascDescBtnClickListener);
		pasteBtn = (ImageButton) findViewById(R.id.pasteBtn);
		selectBtn = (ImageButton) findViewById(R.id.selectAllBtn);
		copyBtn = (ImageButton) findViewById(R.id.copyBtn);
		cutBtn = (ImageButton) findViewById(R.id.cutBtn);
		deleteBtn = (ImageButton) findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(deleteBtnClickListener);
		iconsBtn = (ImageButton) findViewById(R.id.iconsBtn);
		iconsBtn.setOnClickListener(iconsBtnClickListener);
		pasteBtn.setOnClickListener(pasteBtnClickListener);
		selectBtn.setOnClickListener(selectBtnClickListener);
		copyBtn.setOnClickListener(copyBtnClickListener);
		cutBtn.setOnClickListener(cutBtnClickListener);
		newFolderBtn = (ImageButton) findViewById(R.id.newfolderBtn);
		newfileBtn = (ImageButton) findViewById(R.id.newtextBtn);
		newFolderBtn.setOnClickListener(newFolderBtnClickListener);
		newfileBtn.setOnClickListener(newFileBtnClickListener);
		renameBtn = (ImageButton) findViewById(R.id.renameBtn);
		renameBtn.setOnClickListener(renameBtnClickListener);
		archiveBtn = (ImageButton) findViewById(R.id.archiveBtn);
		archiveBtn.setOnClickListener(archiveBtnClickListener);
		homeBtn = (ImageButton) findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(homeClickListener);
	}

	/** Returns true if the List is in MultiSelect Mode */
	protected boolean isEditMode() {
		// Edit mode is held by the adapter; in this class only setEditing changes it.
		return mAdapter.getEditMode();
	}

	protected boolean isSelectedMode() {
		return mAdapter.isSelectedItem();
	}

	protected boolean isSupportUpload() {
		// Returning true from an override shows the upload item in the context menu, which calls
		// pickFiles.
		return false;
	}

	protected void loadContentView() {
		setContentView(R.layout.filemanager);
	}

	@Override
	public void loadFileLists() {
		checkLoadAds();
		// A load or search task that is still running is canceled, so the new request (whose
		// folder may already be currentDirectory) is the one shown; checkLoadAds runs first
		// regardless.
		if(null != searchFileAsyncTask && searchFileAsyncTask.getStatus() != AsyncTask.Status.FINISHED){
			searchFileAsyncTask.cancel(true);
		}
		// The selection is reset before each load because the rows are rebuilt and their indexes
		// change.
		resetSelectedArray();
		// A plain load passes an empty search string with both flags false, while searchFile
		// passes true for both.
		searchFileAsyncTask = new SearchFileAsyncTask(this, currentDirectory,this, false,false);
		searchFileAsyncTask.setIsAsc(isOrderAsc());
		searchFileAsyncTask.execute("");
		// The back button hides at the filesystem root, where loadParent has no parent to go to.
		backBtn.setVisibility((!FileUtils.isRootDirectory(currentDirectory)) ? Button.VISIBLE
				: Button.INVISIBLE);
	}

	/**
	 * List all files in the given folder, which becomes the current folder
	 */
	protected void loadFileLists(final File folderName) {
		checkLoadAds();
		// The selection is kept only when reloading the same directory.
		if (!folderName.equals(currentDirectory))
			clearSelectFiles();
		// A flag already set by loadParent is kept; otherwise the move counts as going up when
		// FileUtils.checkIfParentFile says so, e.g. the spinner jumping from /a/b/c to /a.
		if (!isGoParent)
			isGoParent = FileUtils.checkIfParentFile(currentDirectory,
					folderName);
		currentDirectory = folderName;
		loadFileLists();
	}

	protected void loadParent() {
		// Set before the load so the parent's saved scroll state is restored; the child's saved
		// state is dropped, so entering it again starts at the top.
		isGoParent = true;
		File parent = currentDirectory.getParentFile();
		if (parent != null) {
			previousPostionHash.remove(currentDirectory.getPath());
			loadFileLists(parent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Consts.ARCHIVE_BROWSER_OPEN: {
			// 501 is the request code viewArchiveFile uses; the browser's PARAMETER_IS_REFRESH
			// result decides whether the listing reloads.
			if (resultCode == RESULT_OK) {
				boolean isRefresh = data.getBooleanExtra(
						"PARAMETER_IS_REFRESH", false);
				if (isRefresh)
					loadFileLists();
			}
			break;
		}
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// At the root back does nothing, and super is never called, so the back key never closes
		// this activity.
		if (!FileUtils.isRootDirectory(currentDirectory)) {
			loadParent();
		}
	}

	// Handle the ContextMenu actions by resource Name
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// info.id indexes files. onCreateContextMenu already added this row to the selection, so
		// delete, copy, cut, zip, unzip and share act on the selection, while rename, access,
		// property and open-as use this file.
		FileListItem selectItem = files.get((int) info.id);
		File selFile = selectItem.getFile();
		int itemId = item.getItemId();
		if (itemId == R.id.file_access) {
			openFileAccess(selFile);
		} else if (itemId == R.id.file_rename) {
			editFile(selFile);
		} else if (itemId == R.id.file_delete) {
			deleteFileConfirm();
		} else if (itemId == R.id.file_copy) {
			copy();
		} else if (itemId == R.id.file_cut) {
			cut();
		} else if (itemId == R.id.file_upload) {
			pickFiles();
		} else if (itemId == R.id.file_share) {
			share();
		} else if (itemId == R.id.file_property) {
			showFileProperty(selFile);
		} else if (itemId == R.id.open_as) {
			ActivityUtils
					.openFileFromOtherApp(selFile, this);
		} else if (itemId == R.id.file_zip) {
			zipFile();
		} else if (itemId == R.id.file_unzip) {
			showUnzipOptionsDialog();
		}
		return true;
	}

	private View.OnClickListener archiveBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			zipFile();
		}
	};

	private View.OnClickListener ascDescBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Flips the tag that isOrderAsc reads and shows the opposite icon, then reverses the
			// visible rows without reloading.
			ImageButton ib = (ImageButton) v;
			if (!isOrderAsc()) {
				ib.setImageResource(R.drawable.order_asc_style);
				ib.setTag(false);
			} else {
				ib.setImageResource(R.drawable.order_desc_style);
				ib.setTag(true);
			}
			revertFilesAndUpdateUI();
		}
	};

	private View.OnClickListener backBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			loadParent();
		}
	};
	protected AdapterView.OnItemClickListener mListItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view,
				int position, long id) {
			// The row id indexes files, as in the context-menu handlers.
			FileListItem currentFile = files.get((int) id);
			// Protected files or folders open only on a rooted device; otherwise a dialog says
			// access is denied.
			if (FileUtils.isProtected(currentFile.getFile()) && !Root.isDeviceRooted()) {
				new AlertDialog.Builder(FileManagerBase.this)
						.setTitle(getString(R.string.access_denied))
						.setMessage(
								getString(R.string.cant_open_dir,
										currentFile.getFile().getName()))
						.show();
			} else {
				if (mAdapter.getEditMode()) { // edit mode
					// In edit mode a tap toggles the row's checkbox and updates the selection
					// instead of opening the item.
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.CheckBox01); // could be
															// null...
					checkBox.setChecked(!checkBox.isChecked());
					addItemToSelect(currentFile,checkBox.isChecked());		
					return;
				}
				// Here the selected File is not a Directory
				if (!currentFile.getFile().isDirectory()) {
					chooseFile(currentFile);
				} else {
					// The current position is saved before entering the folder, so going back
					// restores it.
					savePrevPosition();
					loadFileLists(currentFile.getFile());
				}
			}
		}
	};

	private View.OnClickListener newFileBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Opens the text editor in CreateFile mode with the listed directory as its path.
			ActivityUtils.sendMessageWithType(
					"PARAMETER_FILEPATH_STRING",
					currentDirectory.getPath(),
					"PARAMETER_TYPE",
					EditFileType.CreateFile.ordinal(), EditTextActivity.class,
					FileManagerBase.this);
		}
	};

	private View.OnClickListener newFolderBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			confirmCreateFolder();
		}
	};

	private View.OnClickListener deleteBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			deleteFileConfirm();
		}
	};

	private View.OnClickListener pasteBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Needs root execution or a writable listed directory, which is always the paste
			// destination.
			if (RootAccess.isAbsoluteExecute() || currentDirectory.canWrite()) {
				File[] cpyFiles = getCopyFiles();
				// 父目录中不能复制子目录到自己,复制到自己
				for (File copy : cpyFiles) {
					if (FileUtils.checkIfParentFile(currentDirectory, copy)) {
						MessageListTag.showLongToast(R.string.cannot_cpy_to_child);
						return;
					}
				}
				// isCopy from the last copy or cut decides between copy and move.
				CopyThread cpyThread = new CopyThread(FileManagerBase.this,
						currentObject(), isCopy);
				cpyThread.start(currentDirectory, cpyFiles);
				copyFiles = null;// avoid copy twice (copy cancel)
				// Hides the paste button now that copyFiles is null.
				setBottomItemsVisibility();
			} else {
				MessageListTag
						.showLongToast(getString(
								R.string.access_denied_write_parameter,
								FileUtils.getFileName(currentDirectory)));
			}
		}
	};

	private View.OnClickListener renameBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			ArrayList<File> seletedFiles = getSelectedFiles();
			// Runs only for exactly one selection; the button is hidden in every other case.
			if (seletedFiles != null) {
				if (seletedFiles.size() == 1)
					editFile(seletedFiles.get(0));
			}
		}
	};

	private View.OnClickListener selectBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			selectedAll(view);
		}
	};

	protected View.OnClickListener editBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Toggles edit mode and clears the selection.
			setEditing(!mAdapter.getEditMode());
			findViewById(R.id.file_navigation_bar).invalidate();
		}
	};

	private View.OnClickListener cancelSearchBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			LinearLayout searchLayout = (LinearLayout) findViewById(R.id.file_navigation_bar)
					.findViewById(R.id.searchLayout);
			// Acts only while the search bar is shown: if a search was active it leaves search
			// mode and reloads the plain listing, then hides the bar and the keyboard.
			if (searchLayout.getVisibility() == View.VISIBLE) {
				if (getIsSearched()) {
					setIsSearched(null);
					searchEditText.setText("");
					loadFileLists();
				}
				searchEditText.clearFocus();
				searchLayout.setVisibility(View.GONE);
				KeyboardUtils.hideSoftkeyboard(currentObject());
			}
		}
	};

	private View.OnClickListener copyBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			copy();
		}
	};

	private View.OnClickListener cutBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			cut();
		}
	};

	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			openHome();
		}
	};

	private View.OnClickListener iconsBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			showListBy();
		}
	};

	@Override
	public void onCopyCanceled(boolean isCopy, File operationFile) {
		// A cancel is handled like a finish: the file reported by the thread becomes the scroll
		// target and the list reloads.
		onCopyFinished(isCopy, operationFile);
	}

	@Override
	public void onCopyFinished(boolean isCopy, File operationFile) {
		// The file reported by the copy thread becomes the scroll target of the reload.
		setScrollValueFile(operationFile);
		loadFileLists();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentSetContentView();		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Outside edit mode the long-pressed row replaces the selection; in edit mode it is added
		// to it, so the menu acts on every selected row.
		int pos = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
		if (!isEditMode()) {
			clearSelectFiles();
			mAdapter.addSelectItem(files.get(pos));
		} else {
			mAdapter.addSelectItem(files.get(pos));
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.file_context_menu, menu);
		ArrayList<File> selFiles = getSelectedFiles();
		// Unzip shows when SupportFileFormat.isZipFiles accepts the selection, upload when
		// isSupportUpload returns true, and the single-file items only for exactly one selected
		// file.
		if (SupportFileFormat.isZipFiles(selFiles))
			menu.findItem(R.id.file_unzip).setVisible(true);
		if (isSupportUpload())
			menu.findItem(R.id.file_upload).setVisible(true);
		// Items that only apply to a single selected file
		if (selFiles.size() == 1) {
			menu.findItem(R.id.file_property).setVisible(true);
			menu.findItem(R.id.file_rename).setVisible(true);
			if (!selFiles.get(0).isDirectory())
				menu.findItem(R.id.open_as).setVisible(true);
			// The access item also needs root execution.
			if (RootAccess.isAbsoluteExecute())
				menu.findItem(R.id.file_access).setVisible(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Removes any items the superclass added, leaving only file_manager_menu.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.file_manager_menu, menu);
		return true;
	}

	@Override
	public void onDeleteCancel() {
		// Reloads to show what was deleted before the cancel; lock matches the unlock in
		// deleteFileConfirm.
		loadFileLists();
		lock();
	}

	@Override
	public void onDeleteFinished() {
		// Leaves edit mode and clears the selection, since the deleted rows are gone.
		setEditing(false, true);
		loadFileLists();
		lock();
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in currentSetContentView before the field references
		// are dropped.
		unregisterReceiver(fileReceiver);
		fileReceiver = null;
		// A running load or search is canceled; searchFileCanceled then finds no task and
		// leaves the cleared fields alone.
		if (searchFileAsyncTask != null)
			searchFileAsyncTask.cancel(true);
		searchFileAsyncTask = null;
		files = null;
		mAdapter = null;
		adapterDir = null;
		dirNameArrayList = null;
		copyFiles = null;
		previousPostionHash = null;
		super.onDestroy();
	}

	@Override
	public void onDownloadItem(FileListItem item) {
	}

	@Override
	public void onExtractFileFinished(IArchive archive, String exception,
			String destFolderName) {
		// Success means no exception text and no archive error message; either message is shown as
		// a toast instead of the success message.
		boolean isOk = true;
		if (exception == null) {
			if (archive != null && archive.getErrorMsg() != null) {
				MessageListTag.showLongToast(archive.getErrorMsg());
				isOk = false;
			}
		} else {
			MessageListTag.showLongToast(exception);
			isOk = false;
		}
		if (isOk) {
			MessageListTag.showLongToast(R.string.Success);
		}
		// Edit mode is left only on success, so after a failure the selection stays; outside edit
		// mode the selection is cleared either way.
		if (isEditMode()) {
			if (isOk) {
				setEditing(false);
			}
		} else {
			clearSelectFiles();
		}
		// Resets the password so the next extraction asks again.
		setExtractPwd(null); // reset.
		// The destination folder, when known, becomes the scroll target.
		if (destFolderName != null) {
			setScrollValueFile(new File(destFolderName));
		}
		loadFileLists();
		lock();
	}

	@Override
	public void onExtractFileItemsFinished(IArchive archive, String exception,
			String destFolderName, boolean canceled) {
		
	}

	@Override
	public void onLoadMore() {

	}

	// Handle the Option Menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.list_by) {
			showListBy();
		} else if (itemId == R.id.change_file_access) {
			// Null lets getPropertyFile choose: the single selected file in edit mode, else the
			// listed directory.
			openFileAccess(null);
		} else if (itemId == R.id.home) {
			openHome();
		} else if (itemId == R.id.sdcard_item) {
			// Jumps to the external card path when SDCardUtils reports one; a null result keeps
			// the current directory.
			String sdcardDir = SDCardUtils.getExternalSDCardsString();
			if (sdcardDir != null) {
				loadFileLists(new File(sdcardDir));
			}
		} else if (itemId == R.id.settings_item) {
			openSettings();
		} else if (itemId == R.id.exit) {
			MessageListTag.exitConfirm(this);
		} else if (itemId == R.id.sharefile) {
			share();
		} else if (itemId == R.id.wifisharefile) {
			openWifiShareActivity();
		} else if (itemId == R.id.propertyInfo) {
			showFileProperty(getPropertyFile());
		} else if (itemId == R.id.search_files) {
			LinearLayout searchLayout = (LinearLayout) findViewById(R.id.file_navigation_bar)
					.findViewById(R.id.searchLayout);
			// Toggles the search bar, moving focus and the keyboard with it.
			if (searchLayout.getVisibility() != View.GONE) {
				searchLayout.setVisibility(View.GONE);
				searchEditText.clearFocus();
				KeyboardUtils.hideSoftkeyboard(this);
			} else {
				searchLayout.setVisibility(View.VISIBLE);
				searchEditText.requestFocus();
				KeyboardUtils.showSoftkeyboardForEditText(this);
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
			// Share is offered only in edit mode, where a selection can exist.
			if (menu.findItem(R.id.sharefile) != null)
				if (!isEditMode()) {
					menu.findItem(R.id.sharefile).setVisible(false);
				} else {
					menu.findItem(R.id.sharefile).setVisible(true);
				}

		// Root execution swaps two items: change-file-access is shown and home hidden; without
		// root it is the other way round.
		if (!RootAccess.isAbsoluteExecute()) {
			MenuItem itemChangeFileAccess = menu
					.findItem(R.id.change_file_access);
			if (itemChangeFileAccess != null)
				itemChangeFileAccess.setVisible(false);

			MenuItem itemHome = menu.findItem(R.id.home);
			if (itemHome != null)
				itemHome.setVisible(true);
		} else {
			MenuItem itemChangeFileAccess = menu
					.findItem(R.id.change_file_access);
			if (itemChangeFileAccess != null)
				itemChangeFileAccess.setVisible(true);

			MenuItem itemHome = menu.findItem(R.id.home);
			if (itemHome != null)
				itemHome.setVisible(false);
		}

		MenuItem itemSDCard = menu.findItem(R.id.sdcard_item);
		if (itemSDCard != null) {
			// The SD card item shows only when at least one external card is found; list_by is
			// hidden whenever the menu contains the SD card item.
			if (SDCardUtils.getExternalSDCards().size() <= 0) {
				itemSDCard.setVisible(false);
			} else {
				itemSDCard.setVisible(true);
			}
			menu.findItem(R.id.list_by).setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads after 100 ms through the handler; searchFileFinished then stops
		// the refresh animation through onListLoad.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadFileLists();
			}
		}, 100);
	}

	/** Called when the activity is resumed. */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/** Called when the activity is stopped. */
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onUnZipFailed(File dir) {
		// Failure and success both reload and scroll to the file reported by the unzip thread.
		setScrollValueFile(dir);
		loadFileLists();
	}

	@Override
	public void onUnZipFinished(File dir) {
		setScrollValueFile(dir);
		loadFileLists();
	}

	@Override
	public void onZipFilesFinished(File zipFile, boolean cancel, String cancelMsg) {
		// The new archive becomes the scroll target, edit mode ends with the selection cleared,
		// and its name is shown as a toast; cancel and cancelMsg are not read here.
		setScrollValueFile(zipFile);
		setEditing(false, true);
		loadFileLists();
		MessageListTag.showShortToast(zipFile.getName());
	}
	   
	protected void openWifiShareActivity(){
		ActivityUtils.startActivity(ShareActivity.class, this);
	}
	
	protected void openSettings(){
		
	}

	protected void pickFile(File pickPath) {
		Intent intent = getIntent();
		if (pickPath == null)
			setResult(RESULT_CANCELED, intent);
		else {
			intent.setData(Uri.fromFile(pickPath));
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	protected void pickFiles() {

	}

	protected void processEditButton() {
		editBtn.setOnClickListener(editBtnClickListener);
	}

	/** Resets the list of selected Files */
	protected void resetSelectedArray() {
		mAdapter.resetSelectedItem();
	}

	/**
	 * Searches the current directory for the given text.
	 * 
	 * @param searchString
	 */
	protected void searchFile(String searchString) {
		// Unlike loadFileLists, which cancels a running task, a search is ignored while a load or
		// search task is still running.
		if (null != searchFileAsyncTask
				&& searchFileAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		searchFileAsyncTask = new SearchFileAsyncTask(this, currentDirectory,
				this, true, true);
		searchFileAsyncTask.setIsAsc(isOrderAsc());
		searchFileAsyncTask.execute(searchString);
	}

	@Override
	public void searchFileCanceled(ArrayList<File> filesFileArrayList) {
		// A canceled search still shows the list it returns, but unlike searchFileFinished it does
		// not stop the refresh animation. A task canceled by a newer load, or by onDestroy, is no
		// longer the current one and shows nothing.
		if (searchFileAsyncTask != null && searchFileAsyncTask.isCancelled())
			convertSearchResultsAndUpdateUI(filesFileArrayList);
	}

	@Override
	public void searchFileFinished(ArrayList<File> filesFileArrayList) {
		convertSearchResultsAndUpdateUI(filesFileArrayList);
		onListLoad();
	}

	/**
	 * set bottom layout to hide all items except iconsBtn and homeBtn
	 */
	protected void setBootomItemsOnlyShowListBy() {
		// Walks every child of linearLayout_paste and shows only the list-by and home buttons,
		// hiding all others.
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout_paste);
		int count = layout.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = layout.getChildAt(i);
			if (view.getId() == R.id.iconsBtn || view.getId() == R.id.homeBtn) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the bottom buttons that fit the current state: outside edit mode
	 * the normal buttons, in edit mode the delete/copy/cut/archive buttons
	 * when items are selected. The paste button is shown while files are
	 * waiting to be pasted.
	 */
	protected void setBottomItemsVisibility() {
		boolean isCopyAction = isCopyOrCutAction();
		if (!isEditMode()) {
			setBootomItemsNoEditModeStates(isCopyAction);

		} else {
			if (isSelectedMode()) {// selectedMode && Items selected
				selectedModeItemsState(isCopyAction, true);
			} else {// selected mode && no items selected
				selectedModeItemsState(isCopyAction, false);
			}
		}
	}

	protected boolean setEditing(boolean isEdit) {
		// Shortcut that also clears the selection; rows are redrawn only if the mode changes.
		return setEditing(isEdit, true, false);
	}

	protected boolean setEditing(boolean isEdit, boolean clearSelectFiles) {
		return setEditing(isEdit, clearSelectFiles, false);
	}

	/** set edit mode for the listadapter. */
	protected boolean setEditing(boolean isEdit, boolean clearSelectFiles,
			boolean refreshForce) {
		boolean editeChanged = false;
		// editeChanged records whether the mode really flipped, and the label and redraw depend on
		// it; e.g. setEditing(true) while already editing keeps the label and only clears the
		// selection.
		if (mAdapter.getEditMode() == isEdit) {
			editeChanged = false;
		} else {
			mAdapter.setEditMode(!mAdapter.getEditMode());
			editeChanged = true;
		}

		if (!mAdapter.getEditMode()) { // out edit mode
            if(editeChanged)
            	editBtn.setText(getString(R.string.edit));			
			resotreSelectState();
		} else { // editing mode
	           if(editeChanged)
	               editBtn.setText(getString(R.string.done));
			// Entering edit mode makes the list multiple-choice with non-focusable items, so row
			// taps reach the click handler.
			mList.setItemsCanFocus(false);
			mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}

		if (clearSelectFiles) {
			clearSelectFiles();
		}

		if (editeChanged || refreshForce)
			mAdapter.notifyDataSetChanged();
		setBottomItemsVisibility();
		// Always returns true.
		return true;
	}

	@Override
	public void setExtractPwd(String password) {
		extractPwd = password;
	}

	@Override
	public void setScrollValueFile(File pathObj) {
		scrollValueFile = pathObj;
	}

	@Override
	public void showFileProperty(File propertyFile, long fileSize, Long fileDirCountLong, Long fileCountLong) {
		View layout;
		TextView txtPropertyFileName;
		TextView txtPropertyFileModify;
		TextView txtFileCount;
		TextView txtFileSize;
		TextView txtFolderCount;
		TextView textView_permissionValue;
		// A null file shows no dialog.
		if (propertyFile != null) {
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			LayoutInflater li = LayoutInflater.from(this);
			layout = li.inflate(R.layout.file_property, null);
			// Find all the TextViews and fill them with info.
			txtPropertyFileName = (TextView) layout
					.findViewById(R.id.textView_name);
			txtPropertyFileModify = (TextView) layout
					.findViewById(R.id.textView_last_modi);
			txtFileSize = (TextView) layout.findViewById(R.id.textView_size);
			txtFolderCount = (TextView) layout
					.findViewById(R.id.textView_folder);
			txtFileCount = (TextView) layout.findViewById(R.id.textView_contents);
			textView_permissionValue = (TextView) layout
					.findViewById(R.id.textView_permissionValue);

			// The kk pattern gives the hour as 1 to 24.
			CharSequence dateModified = DateFormat.format(
					"MM/dd/yyyy kk:mm:ss", propertyFile.lastModified());
			txtPropertyFileName.setText(propertyFile.getPath());
			txtPropertyFileModify.setText(dateModified);
			// The size line shows the formatted size followed by the exact count, e.g. the
			// formatted text then (2048 bytes).
			txtFileSize.setText(FileUtils.formatFileSize(fileSize) + "("
					+ fileSize + " bytes" + ")");
			textView_permissionValue.setText(FileUtils
					.getFilePermissionString(propertyFile));
			// Counts appear only for directories, as a line such as 3 folders, 12 files;
			// txtFolderCount is never filled and is only hidden for files.
			if (!propertyFile.isDirectory()) {
				// folderName
				txtFolderCount.setVisibility(View.GONE);
				// fileName
				txtFileCount.setVisibility(View.GONE);
			} else {
				txtFileCount.setText(fileDirCountLong + " folders, "
						+ fileCountLong + " files");
			}
			// Create and show the AlertDialog.
			d.setTitle(R.string.property)
					.setView(layout)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	/**
	 * extract selected zip files.
	 * 
	 */
	protected void unzipFiles() {
		File[] selFiles = getSelectedFilesArray();
		// Only the first selected archive is extracted; with no selection nothing happens.
		if (selFiles.length == 0)
			return;
		// This unlock is matched by lock in onExtractFileFinished.
		unlock();
		setExtractPwd(null); // notice... reset to be null to get Password.
		new ExtractFileActionTask(this, selFiles[0].getPath(), mHandler, this).execute();
	}

	/**
	 * view selected zip files.
	 * 
	 */
	protected void viewArchiveFile() {
		File[] selFiles = getSelectedFilesArray();
		if (selFiles.length == 0)
			return;
		// Opens the browser for the first selected archive with request code 501, which
		// onActivityResult handles.
		ActivityUtils.startActivityResult(ArchiveBrowserActivity.class, this,
				Consts.ARCHIVE_BROWSER_OPEN,
				selFiles[0].getPath());
	}

}
