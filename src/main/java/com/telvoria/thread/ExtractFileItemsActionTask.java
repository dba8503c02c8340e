/*
 * Extracts chosen entries of an already opened archive on a background thread into a unique temp
 * directory, then, unless isTemp is set, moves the result beside the archive file. doInBackground
 * receives the entries as the execute arguments. extractFile unpacks them one by one, pausing for
 * a password from the UI through the IExtractFile callback when the archive is encrypted. Archive
 * progress callbacks update currentSize for the horizontal dialog bar. The callback receives the
 * result, an error or cancel message and the destination path. onPostExecute delivers it, or,
 * after the dialog's cancel button, onCancelled does, which also removes the temp directory.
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
import com.telvoria.archivelib.IArchive;
import com.telvoria.archivelib.ZipEntry;
import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.interfaces.ProcessCallBack;
import com.telvoria.utils.DeleteTempThread;
import com.telvoria.utils.MessageListTag;

import java.io.File;
import java.io.IOException;

public class ExtractFileItemsActionTask extends AsyncTask<Object, String, Object> implements ProcessCallBack
{
	protected Context context;
	protected boolean isSuccess = false;
	protected boolean isExistsSuccess = false;
	protected final int MAX = 100;
	private ProgressDialog progressDialog;
	protected String errorMsg = null;// 不为空，则异常
	protected long totalSize = 0;
	protected long currentSize = 0;
	protected String tempExtractPath = null;
	/**
	 * Final location of the extracted files; it stays null when nothing was extracted or the
	 * archive reported an error.
	 */
	protected String desPath = null;
	protected IArchive archive = null;
	private Handler mHandler = null;
	/**
	 * Receives the result and holds the password that the UI thread sets for the waiting
	 * background thread.
	 */
	private IExtractFile extractFileCallBack = null;
	private boolean isUserInputPwd = true;
	/**
	 * When true the files stay in the temp directory and desPath points there.
	 */
	private boolean isTemp = false;
	protected String path;
	
	/**
	 * archive must not be null, since its file path is read here.
	 */
	public ExtractFileItemsActionTask(Context context, Handler handler, IExtractFile extractFileCallBack, IArchive archive, boolean isTemp)
	{
		this.archive = archive;
		this.context = context;
		this.mHandler = handler;
		this.extractFileCallBack = extractFileCallBack;
		this.path = archive.getFilePath();
		this.isTemp = isTemp;
	}
	
	/**
	 * Deletes the temp extraction directory on a separate DeleteTempThread without blocking the
	 * caller; does nothing if the directory was never created.
	 */
	private void deleteTempPath()
	{
		if (this.tempExtractPath != null)
		{
			new DeleteTempThread(new File(this.tempExtractPath)).start();
		}
	}

	/**
	 * Posts a password request, then polls the callback every 200 ms until a password appears, the
	 * task is cancelled or the thread is interrupted. It returns false for a null or empty answer,
	 * after resetting it to null. Otherwise it sets the password on the archive and returns true.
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
		return context.getString(R.string.extracting);
	}
	
	/**
	 * Temp files are removed here only after a cancel; otherwise extractFile already decided
	 * whether to move, keep or delete them.
	 */
	protected void cancelAction()
	{
		stopDialog();
		if (this.isCancelled())
		{
			deleteTempPath();
		}
	}
	
	protected void cancelArchive()
	{
		if (this.archive != null)
		{
			this.archive.setCancelAction(true);
		}
	}
	
	/**
	 * The cast succeeds only when execute receives a ZipEntry[] as its single argument, such as
	 * execute(entryArray); separate entries would arrive as an Object[].
	 */
	@Override
	protected Object doInBackground(Object... params)
	{
		extractFile((ZipEntry[]) params);
		return null;
	}
	
	protected void extractFile(ZipEntry[] entryArray)
	{
		String path = this.path;
		this.archive.setCancelAction(false);
		this.archive.setProcessCallBack(this);
		// For tar formats a temp file is generated; the size set here is replaced below by the
		// entries' total.
		if (this.archive.isTarFormat())
		{
			this.totalSize = FileUtils.getFileSize(path);
			this.archive.generateTempFile();
		}
		this.currentSize = 0;
		// Progress is measured against the summed entry sizes, e.g. entries of 300 and 700 bytes
		// give totalSize 1000.
		long tempTotalSize = 0;
		for (ZipEntry zipE : entryArray)
		{
			tempTotalSize += zipE.getTotalSize();
		}
		this.totalSize = tempTotalSize;
		String saveDirectory = getExtractTempDirectory();
		for (int i = 0; i < entryArray.length; i++)
		{
			if (isCancelled())
			{
				break;
			}
			// A password is requested only while the archive is encrypted and isInputPassword() is
			// false, so one answer can cover the remaining entries.
			if (this.archive.isEncrypted() && !this.archive.isInputPassword())
			{
				isUserInputPwd = waitingForPassword(path);
			}
			if (!isUserInputPwd)
			{
				break;
			}
			ZipEntry tempEntry = entryArray[i];
			// A result of zero or less stops the loop; the archive's error message is checked
			// afterwards.
			if (this.archive.unArchivePath(tempEntry, saveDirectory) <= 0)
			{
				break;
			}
		}
		if (isCancelled())
		{
			return;
		}
		// Declining the password is reported to the callback as a cancel message.
		if (!isUserInputPwd)
		{
			errorMsg = this.context.getString(R.string.cancel);
			return;
		}
		if (this.archive.getErrorMsg() != null)
		{
			// A negative error code with a password set clears the password in both the callback
			// and the archive, so the next run prompts again.
			if (this.archive.getErrorCode() < 0)
			{
				if (this.archive.getPassword() != null)
				{
					this.extractFileCallBack.setExtractPwd(null);
					this.archive.setPassword(null);
				}
			}
			// Partial output is discarded and desPath stays null.
			this.deleteTempPath();
		}
		else
		{
			File sourceDirectory = new File(saveDirectory);
			File[] sourceFiles = sourceDirectory.listFiles();
			// If nothing was extracted, the method returns with errorMsg and desPath both null.
			if (sourceFiles == null || sourceFiles.length == 0)
			{
				return;
			}
			try
			{
				if (!isTemp)
				{
					File desFile;
					// Several top-level items are moved as a whole temp directory into one created
					// beside the archive from FileUtils.getFileNameNoExtension(path); for
					// /sdcard/a/photos.zip that directory is built from /sdcard/a/photos.
					if (sourceFiles.length != 1)
					{
						File createFile = new File(new File(path).getParentFile(), FileUtils.getFileNameNoExtension(path));
						desFile = FileUtils.getCreateDirectory(createFile);
						FileUtils.moveFile(sourceDirectory, desFile, null);
					}
					else
					{
						// A single item is moved beside the archive under its own name, as a file
						// or a directory to match, and the emptied temp directory is then deleted.
						File createFile = new File(new File(path).getParentFile(), sourceFiles[0].getName());
						if (!sourceFiles[0].isDirectory())
						{
							desFile = FileUtils.getCreateFile(createFile);
						}
						else
						{
							desFile = FileUtils.getCreateDirectory(createFile);
						}
						FileUtils.moveFile(sourceFiles[0], desFile, null);
						FileUtils.deleteForFile(sourceDirectory);
					}
					this.desPath = desFile.getPath();
				}
				else
				{
					// In temp mode nothing moves: desPath is the temp directory for several items
					// or the sole item's path.
					this.desPath = (sourceFiles.length != 1) ? saveDirectory : sourceFiles[0].getPath();
				}
			}
			catch (IOException e)
			{
				// A failed move becomes the message passed to the callback, while desPath stays
				// unset.
				this.errorMsg = e.getLocalizedMessage();
			}
		}
	}
	
	/**
	 * Lazily creates a directory with a GUID name under the archive temp directory and caches it,
	 * so every entry of one run is unpacked into the same place.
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
	 * Runs on the UI thread in place of onPostExecute after cancel(); cancelAction deletes the
	 * temp directory before the callback gets the cancel text.
	 */
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		cancelAction();
		this.extractFileCallBack.onExtractFileItemsFinished(this.archive, this.context.getString(R.string.cancel), this.desPath, this.isTemp);
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		this.stopDialog();
		this.extractFileCallBack.onExtractFileItemsFinished(this.archive, this.errorMsg, this.desPath, this.isTemp);
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// startDialog() uses isMax true, so this task shows a horizontal 0 to 100 bar.
		startDialog();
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
			// Example: 250 of 1000 bytes gives 25; Math.min caps the value at MAX if callbacks
			// report more than the entries' total.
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
	
	protected void prepareMessage(String path)
	{
		publishProgress(this.context.getString(R.string.PrepareToParameter2, actionType(), path));
	}
	
	/**
	 * Adds a per-step amount to currentSize, while processUpdateCurrentSize replaces it with an
	 * absolute value; both publish obj as a String path, or an empty string when obj is null.
	 */
	@Override
	public void processCurrentFinished(long currentFinished, long totalFinished, Object obj)
	{
		this.currentSize += currentFinished;
		String tempPath = "";
		if (obj != null)
		{
			tempPath = (String) obj;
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
			tempPath = (String) obj;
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
	 * isMax true gives a horizontal bar from 0 to MAX; false gives an indeterminate spinner. Back
	 * press and outside touch cannot close it, so cancelling goes through the neutral button.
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
		// getButton returns the view only after show(). A view listener keeps the dialog open on
		// click while it flags the archive and cancels the task with interruption, which wakes
		// waitingForPassword and leads to onCancelled.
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
