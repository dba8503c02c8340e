/*
 * Extracts one archive in the background into a temporary folder, then moves the result next to
 * the archive and reports it to an IExtractFile callback. extractFile drives the work on the
 * worker thread: it creates or reuses the archive, sizes it, asks for a password through the
 * handler when the listing or the content is encrypted, and unpacks. Password answers pass through
 * the callback's getExtractPwd and setExtractPwd, which the worker polls. The archive's progress
 * methods update currentSize and publish messages that onProgressUpdate shows as a percentage. The
 * temporary folder is deleted on cancellation or on an archive error.
 */
package com.telvoria.thread;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.telvoria.R;
import com.telvoria.archivelib.ArchiveBase;
import com.telvoria.archivelib.ArchiveFactory;
import com.telvoria.archivelib.IArchive;
import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.interfaces.ProcessCallBack;
import com.telvoria.utils.DeleteTempThread;
import com.telvoria.utils.MessageListTag;

import java.io.File;
import java.io.IOException;

public class ExtractFileActionTask extends AsyncTask<Object, String, Object> implements ProcessCallBack {
	
	private ProgressDialog progressDialog;
	protected boolean isSuccess = false;
	protected boolean isExistsSuccess = false;
	protected final int MAX = 100;
	protected String errorMsg = null;
	protected long totalSize = 0;
	protected long currentSize = 0;
	protected Context context;
	protected String tempExtractPath = null;
	protected String desPath = null;
	protected String name;
	protected String path;
	protected IArchive archive = null;
	private Handler mHandler = null;
	private IExtractFile extractFileCallBack = null;
	private boolean isUserInputPwd = true;
	
	
	 public ExtractFileActionTask(Context con, String path, Handler handler, IExtractFile  extractFileCallBack){
		 // With no archive given, extractFile builds one from path and runs extractAutoDetect.
		 this(con,path,handler,extractFileCallBack,null);
	 }
	 
	 /**
	  * A supplied archive is reused: extractFile clears its cancel flag and attaches this task as
	  * its callback, without auto-detecting again.
	  */
	 public ExtractFileActionTask(Context con, String path, Handler handler, IExtractFile  extractFileCallBack, IArchive archive){
		 this.path = path;
		 this.name = FileUtils.getFileName(this.path);
		 this.context = con;
		 this.mHandler = handler;
		 this.extractFileCallBack = extractFileCallBack;
		 this.archive = archive;
	 }
	 
	 protected void cancelArchive(){
			if(archive!=null){
				archive.setCancelAction(true);
			}
	 }
	 
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// The temporary folder is removed on a separate thread so the UI thread is not blocked by
		// the deletion.
		if(isCancelled())
			deleteTempPath();
		cancelAction();
	}

	protected void cancelAction(){
		stopDialog();
		MessageListTag.showLongToast(context.getString(R.string.cancel));
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		startDialog(context,R.string.extract_here,true);
	}

	@Override
	protected Object doInBackground(Object... params) {
		extractFile(path);
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		stopDialog();
		 
		// errorMsg is null on success, and desPath is null whenever nothing was moved out of the
		// temporary folder.
		extractFileCallBack.onExtractFileFinished(archive,errorMsg,desPath);
		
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
		progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelArchive();
				cancel(true);
			}
		});
	}
	
	
	
	protected void stopDialog(){
		if(progressDialog != null)
			progressDialog.cancel();
	}
	
	protected void showErrorMessage(){
		if(errorMsg!=null)
			MessageListTag.showShortToast(errorMsg);
	}
	
	private void deleteTempPath(){
		if(tempExtractPath!=null)
			new DeleteTempThread(new File(tempExtractPath)).start();
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		try {
			String message = values[0];
			// An empty message falls back to the archive's own file name.
			if(StringUtils.isNullOrEmpty(message))
				progressDialog.setMessage(name);
			else
				progressDialog.setMessage(message);
			if(totalSize!=0)
				progressDialog.setProgress(Math.min(MAX, (int)(currentSize*1.0/totalSize*100)));
		} catch (Exception e) {

		}
	}
	
	protected void prepareMessage(String fileName){
		publishProgress(context.getString(R.string.PrepareToParameter2,actionType(),fileName));
	}
	
	// Polls until the user has answered the password prompt; an empty or missing answer means cancel.
	private boolean waitingForPassword(String path){
		// Sends the prompt to the UI through the handler, naming the archive file.
		MessageListTag.handlerInputPasswordMessage(mHandler,FileUtils.getFileName(path));
		while (extractFileCallBack.getExtractPwd() == null) {
			try {
				// cancel(true) interrupts this worker thread, so the wait ends through either this
				// check or the InterruptedException from sleep.
				if (Thread.currentThread().isInterrupted() || isCancelled()) {
					break;
				}
				Thread.sleep(200);
			} catch (InterruptedException e) {
				break;
			}
		}
		if(extractFileCallBack.getExtractPwd()!=null && !extractFileCallBack.getExtractPwd().equals("")){
			archive.setPassword(extractFileCallBack.getExtractPwd());
			return true;
		}else{
			// Cleared so the next prompt waits for a fresh answer.
			extractFileCallBack.setExtractPwd(null);
			return false;
		}
	}
	
	protected void extractFile(String path){
		isUserInputPwd = true;
		if(archive!=null){
			archive.setCancelAction(false);
			archive.setProcessCallBack(this);
		}else{
			archive = ArchiveFactory.createArchive(path);
			archive.setProcessCallBack(this);
			archive.extractAutoDetect();
		}
		if(!isCancelled()){
			// For tar formats, totalSize is first the archive file's size while generateTempFile
			// runs; listTotalSize replaces it afterwards.
			if(archive.isTarFormat()){
				totalSize = FileUtils.getFileSize(archive.getFilePath());
				archive.generateTempFile();
				if(isCancelled()) return;
			}
			currentSize = 0;
			long tempSize = archive.listTotalSize();
			if(!isCancelled()){
				// listTotalSize returns this marker when the entry names themselves are encrypted.
				// The loop keeps prompting until listing succeeds, the user gives no password, or
				// the task is cancelled.
				if(tempSize == ArchiveBase.ArchiveIsEncryptedFileName){
					while (tempSize == ArchiveBase.ArchiveIsEncryptedFileName) {
						isUserInputPwd = waitingForPassword(path);
						if(isCancelled() || !isUserInputPwd)
							break;
						// The archive holds the password now; cleared so a wrong one is asked for again.
						extractFileCallBack.setExtractPwd(null);
						tempSize = archive.listTotalSize();
					}
					totalSize = tempSize;
				}else{
					totalSize = tempSize;
					// Content can be encrypted while the names are readable; in that case the user
					// is asked once, before unpacking.
					if(!archive.isInputPassword() && archive.isEncrypted())
						isUserInputPwd = waitingForPassword(path);
				}
				if(isUserInputPwd){
					// A negative size ends the work here, with neither errorMsg nor desPath set.
					if(tempSize<0)
						return;
					// This local variable shadows the field; the field only receives the final
					// location.
					String desPath = getExtractTempDirectory();
					archive.unArchive(desPath);
					if(!isCancelled()){
						if(archive.getErrorMsg()==null){
							File file = new File(desPath);
						    File[] list = file.listFiles();
						    // An empty temporary folder ends the work with desPath still null.
						    if(list==null||list.length ==0 ){
						    	return;
						    }
						    try{
							    	File desFile = null;
							    	// With several top-level entries, the whole temporary folder
							    	// is moved into a folder named after the archive, so
							    	// "docs.zip" yields "docs". A single entry is moved beside the
							    	// archive under its own name, and the emptied temporary folder
							    	// is deleted.
							    	if(list.length!=1){
							    		desFile = FileUtils.getCreateDirectory(new File(new File(path).getParentFile(),FileUtils.getFileNameNoExtension(path)));
							    		FileUtils.moveFile(file, desFile,null);
							    	}else{
							    		File  f = list[0];
							    		File temp = new File(new File(path).getParentFile(), f.getName());
							    		if(!f.isDirectory()){
							    			temp = FileUtils.getCreateFile(temp);
								    	}else{
								    		temp = FileUtils.getCreateDirectory(temp);
								    	}
							    		FileUtils.moveFile(f, temp,null);
							    		FileUtils.deleteForFile(file);
							    		desFile = temp;
							    	}
							    	this.desPath = desFile.getPath();
						    	} catch (IOException e) {
						    		errorMsg = e.getLocalizedMessage();
						    	}
						}else{
							// A negative error code with a password set clears both copies of the
							// password, so the next attempt asks again.
							if(archive.getErrorCode()<0){
								if(archive.getPassword()!=null){
									extractFileCallBack.setExtractPwd(null);
									archive.setPassword(null);
								}
							}
							deleteTempPath();
						}
					}
				}else{
					// Reached when the user gave no password.
					errorMsg = context.getString(R.string.cancel);
				}
			}
		}
	}
	
	/**
	 * Creates the folder once per task under the archive temp directory with a GUID name; later
	 * calls return the same path, which is what deleteTempPath removes.
	 */
	protected String getExtractTempDirectory(){
		if(tempExtractPath==null){
			  File tempFile = new File(ArchiveBase.getFileTempDirectory(),StringUtils.Guid());
			   if(!tempFile.exists()){
				   tempFile.mkdirs();
			   }
			  tempExtractPath = tempFile.getPath();
		}
		return tempExtractPath;
	}

	@Override
	public boolean isProcessCanceled() {
		return isCancelled();
	}

	@Override
	public void processCurrentFinished(long currentSize, long fileLength, Object obj) {
		// Adds a finished entry's byte count to the running total.
		this.currentSize += currentSize;
		String message = obj == null?"":(String)obj;
		publishProgress(message);
	}

	@Override
	public void processUpdateCurrentSize(final long currentSize,final long fileLength, Object obj) {
		// Receives an absolute position, so it overwrites currentSize instead of adding to it.
		this.currentSize = currentSize;
		String message = obj == null?"":(String)obj;
		publishProgress(message);
	}
}
