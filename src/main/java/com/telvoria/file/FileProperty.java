/*
 * Gathers a file's size, or a folder's subfolder count, file count and total size, on an AsyncTask
 * background thread behind a modal progress dialog. onPreExecute shows the dialog and
 * doInBackground fills the fields. Then onPostExecute, or onCancelled after a cancel, dismisses
 * the dialog on the UI thread and passes the figures to FilePropertyCallBack.
 */
package com.telvoria.file;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.telvoria.R;
import com.telvoria.interfaces.FilePropertyCallBack;

import java.io.File;

public class FileProperty extends AsyncTask<File, Boolean, Boolean> {

    private Dialog dialog;
    private long size = 0L;
    private Long folderNum = 0L;
    private Long fileNum = 0L;
    private File file;
    Context context;
    private FilePropertyCallBack callBack;
    
    public FileProperty(Context context, FilePropertyCallBack callBack) {
    	this.context = context;
    	this.callBack = callBack;
    }
    
    protected void dismissProgress(Dialog dialog)
    {
    	dialog.dismiss();
    }
	@Override
	protected Boolean doInBackground(File... files) {
		
		// Only the first argument is used; a null file returns false, so onPostExecute dismisses
		// the dialog without calling the callback.
		file = files[0];
		
		if (file == null) return false;
		
		try
		{
			if (!file.isDirectory())
			{
				size = FileUtils.getTotalFileSize(file);
				
			}
			else
			{
				// Element 0 is taken as the folder count, 1 as the file count and 2 as the total
				// size.
				Long[] folderContent = FileUtils.getFolderContents(file);
				folderNum = folderContent[0];
				fileNum = folderContent[1];
				size = folderContent[2];
			}
		} catch (Exception e)
		{
			Log.v(getClass().getName(),e.toString());
		}
		
		return true;
	}
	
	/**
	 * Runs instead of onPostExecute after cancel(true) and still reports the figures gathered so
	 * far, which may be partial or zero.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();

		dismissProgress(dialog);
		callBack.showFileProperty(file,size,folderNum,fileNum);
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		dismissProgress(dialog);
		if (result)
		{
			callBack.showFileProperty(file, size, folderNum, fileNum);
		}
		
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		dialog = showProgress();
	}
	
	protected Dialog showProgress()
	{
		ProgressDialog progressDialog = new ProgressDialog(context) {
			    @Override 
			    public boolean onSearchRequested() {
			         return false; 
			    }
		};
		progressDialog.setMessage(context.getString(R.string.loading)); 
		// cancel(true) interrupts the background thread; with setCancelable(false), this button is
		// the only way to close the dialog early.
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				@Override
				 public void onClick(DialogInterface dialog, int which)
	             {
	                  cancel(true);
	             }
			    });
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}

}
