/*
 * Loads the entry listing of an archive on a background thread while a progress dialog is shown,
 * then hands the root entry, a message and the archive to an IExtractFileListItem callback.
 * doInBackground runs extractFile, which either reuses the given archive or opens one and detects
 * its type. It registers this task as the archive's ProcessCallBack and, while the archive reports
 * encrypted file names, blocks until the UI sets a password through the callback. The archive's
 * progress callbacks update currentSize and publish messages that onProgressUpdate shows on the UI
 * thread. The dialog's cancel button both flags the archive and cancels the task, so onCancelled
 * instead of onPostExecute delivers the result.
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
import com.telvoria.archivelib.ZipEntry;
import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.interfaces.ProcessCallBack;
import com.telvoria.utils.MessageListTag;

import java.io.File;

public class ExtractFileBrowserItemsTask extends AsyncTask<Object, String, Object> implements ProcessCallBack
{
	/**
	 * Archive file path; it is opened through ArchiveFactory only when no archive was passed in.
	 */
	protected String path;
	protected Context context;
	protected boolean isSuccess = false;
	protected boolean isExistsSuccess = false;
	protected final int MAX = 100;
	private ProgressDialog progressDialog;
	protected String errorMsg = null;// 不为空，则异常
	/**
	 * Byte counts behind the progress bar; totalSize is set only for tar formats, and while it is
	 * 0 no percentage is drawn.
	 */
	protected long totalSize = 0;
	protected long currentSize = 0;
	protected String tempExtractPath = null;
	/**
	 * Either supplied by the caller for reuse or created in extractFile; it is read on the UI
	 * thread by getCurrentRootEntry and cancelArchive.
	 */
	protected IArchive archive = null;
	private Handler mHandler = null;
	private boolean isUserInputPwd = true;
	/**
	 * Receives the result and holds the password that moves between the UI thread and the
	 * background thread.
	 */
	private IExtractFileListItem extractFileCallBack=null;
	
	public ExtractFileBrowserItemsTask(Context context, final String path, Handler handler, IExtractFileListItem extractFileCallBack)
	{
		this(context, path, handler, extractFileCallBack,null);
	}
	
	/**
	 * Passing an existing archive makes extractFile skip detection and password prompting and only
	 * rebuild the listing.
	 */
	public ExtractFileBrowserItemsTask(Context context, final String path, Handler handler, IExtractFileListItem extractFileCallBack, IArchive archive)
	{
		this.path = path;
		this.context = context;
		this.mHandler=handler;
		this.extractFileCallBack=extractFileCallBack;
		this.archive=archive;
	}
	
	/**
	 * Runs on the background thread. It posts a password request through the handler, then polls
	 * the callback every 200 ms until a password appears, the task is cancelled or the thread is
	 * interrupted. A null or empty password is reset to null and returned as false, meaning the
	 * user declined. Otherwise the password is set on the archive and true is returned.
	 */
	private boolean waitingForPassword(String archiveFileName)
	{
		MessageListTag.handlerInputPasswordMessage(this.mHandler, FileUtils.getFileName(archiveFileName));

		while (extractFileCallBack.getExtractPwd() == null)
		{
			try
			{
				if (Thread.currentThread().isInterrupted() || this.isCancelled())
				{
					break;
				}
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		if (extractFileCallBack.getExtractPwd() == null || extractFileCallBack.getExtractPwd().equals(""))
		{
			extractFileCallBack.setExtractPwd(null);
			return false;
		}
		else
		{
			archive.setPassword((extractFileCallBack.getExtractPwd().equals("") ? " " : extractFileCallBack.getExtractPwd()));
			return true;
		}
	}
	
	protected String actionType()
	{
		return this.context.getString(R.string.extracting);
	}
	
	/**
	 * archive is still null when a task built without one is cancelled before extractFile runs.
	 */
	protected void cancelAction()
	{
		stopDialog();
		if (this.archive != null && this.archive.getTempFile() != null && this.archive.getTempFile().exists())
		{
			this.archive.getTempFile().delete();
		}
	}
	
	/**
	 * Sets the archive's own cancel flag; extractFile resets it to false at the start of each run.
	 */
	protected void cancelArchive()
	{
		if (this.archive != null)
		{
			this.archive.setCancelAction(true);
		}
	}
	
	@Override
	protected Object doInBackground(Object... params)
	{
		extractFile(path);
		return null;
	}
	
	protected void extractFile(String path)
	{
		this.isUserInputPwd = true;
		long detect_result;
		// A reused archive is not detected again: detect_result 0 skips the password loop, and its
		// root entry is cleared so list() does not append to the old listing.
		if (this.archive != null)
		{
			this.archive.setCancelAction(false);
			this.archive.setProcessCallBack(this);
			this.archive.getRootEntry().clear();
			detect_result = 0;
		}
		else
		{
			this.archive = ArchiveFactory.createArchive(path);
			this.archive.setProcessCallBack(this);
			detect_result = this.archive.autoDetect();
			if (isCancelled())
			{
				return;
			}
		}
		// For tar formats progress is measured against the archive file size and a temp file is
		// generated; cancelAction deletes that temp file.
		if (this.archive.isTarFormat())
		{
			this.totalSize = FileUtils.getFileSize(this.archive.getFilePath());
			this.archive.generateTempFile();
			if (isCancelled())
			{
				return;
			}
		}
		this.currentSize = 0;
		// Repeats while detection still reports encrypted file names, so a wrong password leads to
		// another prompt.
		while (detect_result == ArchiveBase.ArchiveIsEncryptedFileName)
		{
			this.isUserInputPwd = waitingForPassword(path);
			if (isCancelled())
			{
				break;
			}
			// Declining sets the error message that onPostExecute passes to the callback.
			if (!this.isUserInputPwd)
			{
				errorMsg = this.context.getString(R.string.cancel) + " " + this.context.getString(R.string.Password);
				break;
			}
			else{
				// The archive holds the password now; cleared so a wrong one is asked for again.
				extractFileCallBack.setExtractPwd(null);
				detect_result=this.archive.autoDetect();
			}
		}
		// Builds the entry tree that getCurrentRootEntry later returns.
		this.archive.list();
	}

	/**
	 * Tar archives keep their entries in a tar manager, so that root is returned when one exists;
	 * returns null while no archive is set.
	 */
	public ZipEntry getCurrentRootEntry()
	{
		if (this.archive != null)
		{
			if (this.archive.getTarManager() == null)
			{
				return this.archive.getRootEntry();
			}
			else
			{
				return this.archive.getTarManager().getRootEntry();
			}
		}
		return null;
	}
	
	/**
	 * Lazily creates a directory with a GUID name under the archive temp directory and caches its
	 * path, so repeated calls within one task share it.
	 */
	protected String getExtractTempDirectory()
	{
		if (tempExtractPath == null)
		{
			File tempPath = new File(ArchiveBase.getFileTempDirectory(), StringUtils.Guid());
			if (!tempPath.exists())
			{
				tempPath.mkdirs();
			}
			tempExtractPath = tempPath.getPath();
		}
		return tempExtractPath;
	}
	
	/**
	 * Lets the archive poll, through ProcessCallBack, whether this task was cancelled.
	 */
	@Override
	public boolean isProcessCanceled()
	{
		return isCancelled();
	}
	
	/**
	 * Runs on the UI thread in place of onPostExecute after cancel(); the callback gets the
	 * localized cancel text as its message.
	 */
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		cancelAction();
		this.extractFileCallBack.onExtractFileListItemFinished(this.getCurrentRootEntry(), this.context.getString(R.string.cancel), this.archive);
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		this.stopDialog();
		// errorMsg is null when no password was declined, which lets the callback tell that case
		// apart.
		this.extractFileCallBack.onExtractFileListItemFinished(this.getCurrentRootEntry(), this.errorMsg, this.archive);
		
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// With isMax false the dialog is an indeterminate spinner, not a 0 to 100 bar.
		startDialog(this.context, R.string.loading, false);
	}
	
	@Override
	protected void onProgressUpdate(String... values)
	{
		super.onProgressUpdate(values);
		try
		{
			String tempMsg = values[0];
			if (!StringUtils.isNullOrEmpty(tempMsg))
			{
				this.progressDialog.setMessage(tempMsg);
			}
			// Example: currentSize 250 of totalSize 1000 gives 25; Math.min caps the value at MAX
			// even if callbacks report more than the total.
			if (this.totalSize != 0)
			{
				double percent = ((double) this.currentSize / this.totalSize) * 100;
				this.progressDialog.setProgress(Math.min(MAX, (int) percent));
			}
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Publishes a formatted line combining actionType() and the path as the dialog message.
	 */
	protected void prepareMessage(String path)
	{
		publishProgress(this.context.getString(R.string.PrepareToParameter2, actionType(), path));
	}
	
	/**
	 * Adds a per-step amount to currentSize, while processUpdateCurrentSize replaces it with an
	 * absolute value; both publish obj cast to a String path, or an empty string when obj is null.
	 */
	@Override
	public void processCurrentFinished(long currentFinished, long totalFinished, Object obj)
	{
		this.currentSize += currentFinished;
		String tempPath = "";
		if (obj != null)
		{
			tempPath = (String)obj;
		}
		publishProgress(tempPath);
	}
	
	@Override
	public void processUpdateCurrentSize(long currentSize, long totalSize, Object obj)
	{
		this.currentSize = currentSize;
		String tempPath = "";
		if (obj != null)
		{
			tempPath = (String)obj;
		}
		publishProgress(tempPath);
	}
	
	protected void showErrorMessage()
	{
		if (this.errorMsg != null)
		{
			MessageListTag.showShortToast(this.errorMsg);
		}
	}
	
	protected void startDialog()
	{
		startDialog(this.context, R.string.loading, true);
	}
	
	protected void startDialog(Context context, int titleId, boolean isMax)
	{
		startDialogDetail(context, titleId, isMax);
	}
	
	protected void startDialogDetail(Context context, int titleId, boolean isMax)
	{
		startDialogDetail(context, context.getString(titleId), isMax);
	}
	
	/**
	 * isMax true gives a horizontal bar from 0 to MAX; false gives an indeterminate spinner.
	 * Because the dialog is not cancelable by back press or outside touch, the neutral button is
	 * the way to cancel.
	 */
	protected void startDialogDetail(Context context, String title, boolean isMax)
	{
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setTitle(title);
		if (!isMax)
		{
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setIndeterminate(true);
		}
		else
		{
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.progressDialog.setIndeterminate(false);
			this.progressDialog.setMax(MAX);
		}
		this.progressDialog.setMessage(" ");
		this.progressDialog.setCancelable(false);
		this.progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				cancelArchive();
			}
		});
		this.progressDialog.show();
		// getButton returns the view only after show(), so the listener is replaced here. A view
		// listener keeps the dialog from closing on click; it flags the archive and cancels the
		// task with interruption, which leads to onCancelled.
		this.progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancelArchive();
				cancel(true);
			}
		});
	}
	
	/**
	 * Does nothing if no dialog was created.
	 */
	protected void stopDialog()
	{
		if (this.progressDialog != null)
		{
			this.progressDialog.cancel();
		}
	}
}
