/*
 * Runs a file search off the UI thread while a progress dialog is shown. The constructor builds
 * the dialog, onPreExecute shows it, and doInBackground builds a FileListObject for the directory
 * and query, then lists either the current level or everything. onPostExecute or onCancelled then
 * hands the result list to the callback and closes the dialog. The optional cancel button flags
 * the running FileListObject as canceled and cancels the task, so the listing and the task stop
 * together. Sort direction and the hidden and protected-folder preferences are read when the
 * search starts.
 */
package com.telvoria.filemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import com.telvoria.R;
import com.telvoria.file.FileListObject;
import com.telvoria.preferences.FileBasePreference;
import com.telvoria.preferences.WifiSharePreference;

import java.io.File;
import java.util.ArrayList;

public class SearchFileAsyncTask extends AsyncTask<String, String, Boolean> {
	private File mSearchDir;
	private Dialog mDialog;
	private String mSearchQuery;
	private SearchFileCallBack callBack;
	private FileListObject fileListObject;
	private ArrayList<File> mSearchResults;
	
	private Boolean isListAll = false;		// 是否搜索所有
	private Boolean isShowCancel;			// 是否显示取消按钮
	private Boolean isAsc = true;			// 是否按升序排序
	
	/**
	 * 搜索文件任务
	 * @param context
	 * @param searchDir
	 * @param callback
	 * @param isListall 是否搜索所有相关的文件
	 * @param isShowCancel 是否显示取消搜索按钮
	 */
	public SearchFileAsyncTask(Context context,
			File searchDir,
			SearchFileCallBack callback, 
			Boolean isListall, 
			Boolean isShowCancel) {
		this.mSearchDir = searchDir;
		this.callBack = callback;
		this.isListAll = isListall;
		this.isShowCancel = isShowCancel;
		
		this.createDialog(context);
	}
	
	private void createDialog(Context context) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.search_progress, null);
		// setCancelable(false) stops the back key from dismissing the dialog, so the cancel
		// button, when shown, is the only way for the user to leave it.
		builder.setView(v).setCancelable(false);
		if (isShowCancel) {
			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// fileListObject is only set once doInBackground runs, so a cancel before that
					// cancels the task alone.
					if (fileListObject!=null) {
						fileListObject.setIsCanceled(true);
					}
					cancel(true);
				}
			});
		}
		mDialog = builder.create();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		if (params.length!=0) {
			// Any exception from listing is swallowed: mSearchResults stays unassigned by this
			// call, and the task still returns true.
			try {
				mSearchQuery = params[0];
				// isAsc is read here, so setIsAsc must be called before execute to affect this
				// search.
				fileListObject = new FileListObject(mSearchDir, true, null, mSearchQuery, isAsc, WifiSharePreference.isShowHiddenFiles(), WifiSharePreference.isShowProtectedFolder());
                fileListObject.setOrderBy(FileBasePreference.getOrderBy());
				if (!isListAll) {
					mSearchResults = fileListObject.listCurrentFilesToArrayList();
				}
				else {
					mSearchResults = fileListObject.listAllToArrayList();
				}
			}
			catch(Exception ex) {
			}
		}
		
		return true;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (callBack!=null) {
			// mSearchResults may be null here, since cancellation can arrive before or during
			// listing.
			callBack.searchFileCanceled(mSearchResults);
		}
		if (mDialog!=null) {
			mDialog.cancel();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (callBack!=null) {
			callBack.searchFileFinished(mSearchResults);
		}
		if (mDialog!=null) {
			mDialog.cancel();
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mDialog!=null) {
			mDialog.show();
		}
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
	public void setIsAsc(Boolean isAsc) {
		this.isAsc = isAsc;
	}
	
	public interface SearchFileCallBack {
		public void searchFileFinished(ArrayList<File> searchResults);
		public void searchFileCanceled(ArrayList<File> searchResults);
	}
}
