/*
 * Adapts the generic web file manager to FTP. The factory overrides build FTP list, get, cut,
 * upload, delete and create-folder actions from hashInfo, and pass the encoding only in automatic
 * mode. Copying works as a download into a temporary folder followed by an upload of those files
 * into the current path. The CheckIfFinish hooks start an action again with split-character
 * filtering when it asks for it. Server choice, preferences and text editing open the FTP
 * activities.
 */
package com.telvoria.ftpfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvoria.activity.ActivityUtils;
import com.telvoria.enums.FileExistsActionType;
import com.telvoria.ftpbase.R;
import com.telvoria.ftpcommon.FTPCreateDir;
import com.telvoria.ftpcommon.FTPCut;
import com.telvoria.ftpcommon.FTPDelete;
import com.telvoria.ftpcommon.FTPGet;
import com.telvoria.ftpcommon.FTPList;
import com.telvoria.ftpcommon.FTPUpload;
import com.telvoria.webcommon.FileWebItem;
import com.telvoria.webcommon.IWebAction;
import com.telvoria.webcommon.IWebListAction;
import com.telvoria.webcommon.IWebLoadList;
import com.telvoria.webcommon.WebUtils;
import com.telvoria.webfile.WebFileManagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FTPFileManagerActivity extends WebFileManagerActivity {

	/**
	 * 依照HashMap的Value進行反序排序
	 * 
	 * @param map
	 * @return
	 */
	public static Map<String, Integer> sortMap(Map<String, Integer> map) {

		ArrayList<Map.Entry<String, Integer>> entryList = new ArrayList<Map.Entry<String, Integer>>(
				map.entrySet());
		// Sorts by value, highest first, and the LinkedHashMap keeps that order: {a=1, b=3, c=2}
		// gives b, c, a. The sort is stable, so equal values keep their entry-set order. A null
		// value throws when unboxed.
		Collections.sort(entryList,
				new Comparator<Map.Entry<String, Integer>>() {
					@Override
					public int compare(Map.Entry<String, Integer> me1,
							Map.Entry<String, Integer> me2) {
						return me2.getValue() - me1.getValue();
					}
				});

		Map<String, Integer> sortMap = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < entryList.size(); i++) {
			sortMap.put(entryList.get(i).getKey(), entryList.get(i).getValue());
		}

		return sortMap;
	}
 
	@Override
	protected IWebListAction createLoadListAction(IWebLoadList loadList, String savePath) {
		return new FTPList(this.getHashInfo(), savePath, loadList);
	}

	@Override
	protected void loadServerList() {

		// The chosen server comes back as a result under CHOOSE_SERVER_TAG.
		ActivityUtils.startActivityResult(FTPServerActivity.class, this, CHOOSE_SERVER_TAG);
	}
 

	@Override
	protected void initLoadServer() {
		// A file list is loaded as soon as a server is set; FTPEditTextActivity replaces this with
		// an empty body.
		loadFileLists();
	}

	@Override
	protected void openPreferences() {
		ActivityUtils.startActivity(FTPPreferences.class, this);
	}

	/**
	 * 下載到臨時目錄後再上傳, 用於複製
	 * 
	 */
	protected class WebDownloadForCopyTask extends
			WebFileManagerActivity.WebDownloadTask {

		public WebDownloadForCopyTask(Context context, FileWebItem selectFile,
				String saveDirectoryPath) {
			super(context, selectFile, saveDirectoryPath);

			// Set after super, so the download goes to a new temporary folder instead of the
			// folder given.
			downloadDirectoryByChoose = createTempFolder();
		}

		// 動作名稱
		@Override
		protected String actionType() {
			return FTPFileManagerActivity.this.getString(R.string.copy);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// Everything in the temporary folder is uploaded to the current path, and name clashes
			// are renamed for all files without asking.
			File[] resultFiles = downloadDirectoryByChoose.listFiles();

			FTPFileManagerActivity.this.isApplyAll = true;
			FTPFileManagerActivity.this.fileExistsActionType = FileExistsActionType.FileExistsRenameFile;

			startUplod(resultFiles, FTPFileManagerActivity.this
					.getCurrentPath());
		}

		/**
		 * Left empty, so the upload in onPostExecute is the only follow-up.
		 */
		@Override
		protected void downloadTaskFinished() {
		}
	}

	@Override
	protected IWebAction createDownloadObject(FileWebItem selectFile,
			long modifyTime) {

		// A null item downloads from an empty path.
		String path = selectFile != null ? selectFile.getPath() : "";

		FTPGet action = new FTPGet(hashInfo, path, modifyTime);
		// The encoding is passed only when the server uses automatic encoding; otherwise the
		// action keeps its own default.
		if (WebUtils.isEncodingNameAuto(hashInfo)) {
			action.setEncodingName(encodingName);
  	  	}

		return action;

	}

	@Override
	// 剪下
	protected IWebAction createCutObject(FileWebItem fileWebItem,
			String newFileName) {
		FTPCut action = new FTPCut(hashInfo, newFileName);

		if (WebUtils.isEncodingNameAuto(hashInfo)) {
			action.setEncodingName(encodingName);
		}

		return action;
	}

	@Override
	protected IWebAction createUploadObject(String localPath, long modifyTime,
			String webPath) {
		FTPUpload action = new FTPUpload(hashInfo, localPath, modifyTime,
				webPath);

		if (WebUtils.isEncodingNameAuto(hashInfo)) {
			action.setEncodingName(encodingName);
		}
		return action;
	}

	@Override
	// 刪除資料夾
	protected IWebAction createDeleteObject(String sourceFilePath) {
		FTPDelete action = new FTPDelete(hashInfo, sourceFilePath);

		if (WebUtils.isEncodingNameAuto(hashInfo)) {
			action.setEncodingName(encodingName);
		}

		return action;
	}

	@Override
    // 建立資料夾
    protected IWebAction createDirObject(String tempFileName) {
        FTPCreateDir action = new FTPCreateDir(hashInfo, tempFileName);
        
        if (WebUtils.isEncodingNameAuto(hashInfo)) {
            action.setEncodingName(encodingName);
        }
        
        return action;
    }

    @Override
    protected void cutCheckIfFinish(IWebAction baseAction, String savePath) {
        // The action starts again only if it reports that it needs split-character filtering;
        // otherwise nothing happens.
        if (baseAction.isNeedToFilterSplitChar()){
            baseAction.setFilterSplitChar(true);
        
            baseAction.start(savePath);
        }
    }

    @Override
    protected void createDirCheckIfFinish(IWebAction baseAction, String savePath) {
        if (baseAction.isNeedToFilterSplitChar()){
            baseAction.setFilterSplitChar(true);
        
            baseAction.start(savePath);
        }
    }

    @Override
    protected void deleteCheckIfFinish(IWebAction baseAction, String savePath) {
        if (baseAction.isNeedToFilterSplitChar()){
            baseAction.setFilterSplitChar(true);
        
            baseAction.start(savePath);
        }
    }
    
	@Override
	protected void startCopy(FileWebItem[] selectFilePaths,
			String[] filesOnCopy, final String saveDirectoryPath) {
		// The selected items go to execute as task arguments, and filesOnCopy is not used.
		WebDownloadForCopyTask task = new WebDownloadForCopyTask(this,
				currentFileWebItem, saveDirectoryPath);
		task.execute((Object[]) selectFilePaths);
	}
	
	@Override
	protected Intent getEditTextIntent(){
		// Text files open in the FTP editor.
		return new Intent(this, FTPEditTextActivity.class);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
