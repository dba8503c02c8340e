/*
 * Zips a set of files in the background behind a cancellable horizontal progress dialog, then
 * reports the result to a ZipFilesCallBack. compressFiles runs on the worker thread: it creates
 * the archive, registers this task as its ProcessCallBack, and writes a randomly named .zip in the
 * first file's folder. The archive reports bytes through the two process methods, which update
 * currentSize and publish messages. onProgressUpdate turns those into a percentage of totalSize on
 * the UI thread. onPostExecute renames the zip after the first input file and hands it to the
 * callback.
 */
package com.telvoria.thread;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.telvoria.R;
import com.telvoria.archive.ZipFilesCallBack;
import com.telvoria.archivelib.ArchiveFactory;
import com.telvoria.archivelib.IArchive;
import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.interfaces.ProcessCallBack;
import com.telvoria.preferences.WifiSharePreference;
import com.telvoria.utils.MessageListTag;

import java.io.File;
import java.util.ArrayList;

public class CompressFileActionTask  extends AsyncTask<Object, String, Object> implements ProcessCallBack {
	
	private ProgressDialog progressDialog;
	protected boolean isSuccess = false;
	protected boolean isExistsSuccess = false;
	/**
	 * Scale of the dialog, so progress is shown as a percentage from 0 to 100.
	 */
	protected final int MAX = 100;
	protected String errorMsg = null;
	protected long totalSize = 0;
	protected long currentSize = 0;
	protected Context context;
	protected String tempExtractPath = null;
	protected IArchive archive = null;
	protected File desFile;
	private Handler mHandler = null;
	private ZipFilesCallBack zipFilesCallBack = null;
	private File[] files;
	
	
	 /**
	  * files must hold at least one entry, since both compressFiles and onPostExecute read
	  * files[0].
	  */
	 public CompressFileActionTask(Context con, Handler handler, ZipFilesCallBack  zipFilesCallBack,File[] files){
		 this.context = con;
		 this.mHandler = handler;
		 this.zipFilesCallBack = zipFilesCallBack;
		 this.files = files;
	 }
	 
	
	 
	@Override
	protected void onCancelled() {
		super.onCancelled();
		cancelAction();
	}

	protected void cancelAction(){
		stopDialog();
		MessageListTag.showLongToast(context.getString(R.string.cancel));
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		startDialog();
	}

	@Override
	protected Object doInBackground(Object... params) {
		compressFiles(files);
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		stopDialog();
		File file=null;
		if(desFile!=null){
			String fileExtension = FileUtils.getExtension(desFile);
			// The new name joins the first input's name, without its extension, with desFile's
			// extension.
			String  defaultName = FileUtils.getFileNameNoExtension(files[0].getName());
			String newName = FileUtils.combineByExtension(defaultName, fileExtension);
	    	file = FileUtils.getCreateFile(new File(desFile.getParentFile(),newName));
	    	try {
				FileUtils.moveFile(desFile,file, null);
			} catch (Exception e) {
			}
		}	
		// file stays null when desFile was never set.
		zipFilesCallBack.onZipFilesFinished(file,true,"");
	}
	
	protected String actionType(){
		return context.getString(R.string.extracting);
	}
	
	protected void startDialog() {
		startDialog(context,R.string.loading,true);
	}
	
	protected void startDialog(Context context, final int title_id,boolean isProgress){
		startDialogDetail(context, title_id,isProgress);
	}
	
	protected void startDialogDetail(Context context, final int title_id,boolean isProgress){
		startDialogDetail(context, context.getString(title_id),isProgress);
	}
	
	protected void startDialogDetail(Context context, String title, boolean isProgress){
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		if(!isProgress){
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
		}else{
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(MAX);
		}
		progressDialog.setMessage(" ");
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		    		cancelArchive();
		        }
		});
		progressDialog.show();
		// getButton returns the button only after show(). Replacing its click listener makes the
		// button both stop the archive and cancel the task, and onCancelled then closes the
		// dialog.
		progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelArchive();
				cancel(true);
			}
		});
	}
	
	protected void cancelArchive(){
		if(archive!=null){
			archive.setCancelAction(true);
		}
	}
	
	protected void stopDialog(){
		if(progressDialog != null)
			progressDialog.cancel();
	}
	
	protected void showErrorMessage(){
		if(errorMsg!=null)
			MessageListTag.showShortToast(errorMsg);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		try {
			String message = values[0];
			if(!StringUtils.isNullOrEmpty(message)){
				progressDialog.setMessage(message);
			}
			if(totalSize!=0)
				progressDialog.setProgress(Math.min(MAX, (int)(currentSize*1.0/totalSize*100)));
		} catch (Exception e) {
		}
	}
	
	protected void prepareMessage(String fileName){
		publishProgress(context.getString(R.string.PrepareToParameter2,actionType(),fileName));
	}

	
	protected void compressFiles(File[] files){
		// cancelArchive can only reach the archive once this field is set.
		archive = ArchiveFactory.createCompressArchive();
		archive.setProcessCallBack(this);
		currentSize = 0;
		totalSize = FileUtils.getTotalFileSize(files);
		if(!isCancelled()){
				// The GUID name keeps the temporary zip from clashing with existing files until
				// onPostExecute renames it.
				desFile = FileUtils.combineFileByFileName(files[0].getParent(), StringUtils.Guid()+".zip");
				ArrayList<String> fillterList = new ArrayList<String>(files.length);
				for(File f: files){
					fillterList.add(f.getPath());	
				}
				boolean showHiddenFile = WifiSharePreference.isShowHiddenFiles();
				// The third argument is the inverse of the show-hidden-files preference.
				archive.archive(fillterList, desFile.getPath(),showHiddenFile?false:true);
		}
	}
	
	 

	
	 private int updateIndex = 0;
	
	@Override
	public void processCurrentFinished(long currentSize, long fileLength, Object obj) {
		this.currentSize += currentSize;
		updateIndex++;
		// Only every tenth finished entry publishes a message, which limits UI updates; the byte
		// count still grows on every call.
		if(updateIndex >= 10){
			updateIndex = 0;
			String message = obj == null?"":(String)obj;
			publishProgress(message);
		}
	}
	
	@Override
	public boolean isProcessCanceled() {
		return isCancelled();
	}

	@Override
	public void processUpdateCurrentSize(final long currentSize,final long fileLength, Object obj) {
		this.currentSize = currentSize;
		String message = obj == null?"":(String)obj;
		publishProgress(message);
	}
}
