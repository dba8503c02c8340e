/*
 * Deletes a set of files or folders on a background thread while a modal dialog shows progress and
 * offers cancellation, then reports the outcome through IDelete. start stores the array, builds
 * and shows the dialog, and launches DeleteFilesThread. The worker counts the entries, deletes
 * each top-level item recursively, and posts start, progress and finish messages to
 * mProgressHandler. Only the handler touches the views, shows the result toast and closes the
 * dialog. Cancellation is a volatile flag on the worker that the delete loop and the deletion
 * callback both read.
 */
package com.telvoria.file;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvoria.R;
import com.telvoria.interfaces.ProcessCallBack;
import com.telvoria.utils.MessageListTag;

import java.io.File;

public class DeleteThread
{
	/**
	 * After the deletion loop ends, the finish message calls exactly one of these methods, on the
	 * handler's thread, for each start.
	 */
	public interface IDelete
	{
		public void onDeleteFinished();
		public void onDeleteCancel();
	}
	private Context context;
	private volatile File[] mFilesToDelete;
	private final int MESSAGE_PROGRESS_START = 100, MESSAGE_PROGRESS = 101, MESSAGE_FINISH = 102;
	/**
	 * The worker writes mTotalSize before it posts the start message, and the handler reads it;
	 * mNumFilesDeleteSoFar is the running count sent as arg1.
	 */
	private volatile int mTotalSize = 0, mNumFilesDeleteSoFar = 0;
	private ProgressBar mProgressBar;
	private TextView mText;
	private DeleteFilesThread mThread;
	private IDelete callback;
	private Dialog mDialog;
	public DeleteThread(Context context, IDelete callback)
	{
		this.callback = callback;
		this.context = context;
	}
	
	/**
	 * Only raises the worker's flag; the loop stops before the next top-level item, and the finish
	 * message then takes the cancel branch.
	 */
	public void cancelOpertion()
	{
		synchronized(mThread)
		{
			if(mThread!=null && mThread.isAlive())
			{
				mThread.toCancel = true;
			}
		}
	}
	/**
	 * Needs mFilesToDelete set and non-empty, because element 0 names the dialog. With one file
	 * the title is the delete string plus " name"; with three files whose first is a.txt it is the
	 * delete string, " 3 ", the items string and " a.txt...".
	 */
	public void setupDialog(Context context)
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate( R.layout.copy_progress, null);
		mProgressBar = (ProgressBar)view.findViewById(R.id.progressBar1);
		mText = (TextView)view.findViewById(R.id.textView_cpy_file);
		String filename = " " + mFilesToDelete[0].getName();
		if(mFilesToDelete.length != 1)
			filename = " " + mFilesToDelete.length +  " " + context.getString(R.string.items) + " " + mFilesToDelete[0].getName() + "...";
		// The only button cancels the operation rather than just closing; setCancelable(false)
		// stops the back key from closing the dialog, so it closes only when the finish message
		// arrives.
		mDialog = builder.setTitle(context.getString(R.string.delete) + filename)
					.setView(view)
					.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) 
					    {
					       //cancel the delete
					    	cancelOpertion();
					    }
					}).setCancelable(false)
					.create();
	}
	
	/**
	 * Order matters: the files must be stored before setupDialog reads them, and mThread is
	 * assigned before anything can cancel through it.
	 */
	public void start(File[] files)
	{
		mFilesToDelete = files;
		setupDialog(context);
		mDialog.show();
		mThread = new DeleteFilesThread();
		mThread.start();
	}
	
	/**
	 * Passes itself to deleteRecursive as the ProcessCallBack, so progress calls run on the worker
	 * thread and are forwarded as messages instead of touching views.
	 */
	private class DeleteFilesThread extends Thread implements ProcessCallBack
	{
		volatile boolean toCancel = false;
		volatile boolean failed = false;

		@Override
		//this callback should be called after finishing deleting one file / folder
		public void processCurrentFinished(long currentSize, long totalSize, Object object)
		{
			// Adds each finished item's size to the running total, while processUpdateCurrentSize
			// replaces the total. The value is narrowed to int because Message.arg1 is an int.
			mNumFilesDeleteSoFar = (int) (mNumFilesDeleteSoFar + currentSize);
			// The object must be a String or null, since the handler casts it for the label.
			Message msg = mProgressHandler.obtainMessage(MESSAGE_PROGRESS, mNumFilesDeleteSoFar, 0, object);
			mProgressHandler.sendMessage(msg);
		}

		@Override
		public void processUpdateCurrentSize(long currentSize, long totalSize, Object object)
		{
			mNumFilesDeleteSoFar = (int) currentSize;
			Message msg = mProgressHandler.obtainMessage(MESSAGE_PROGRESS, mNumFilesDeleteSoFar, 0, object);
			mProgressHandler.sendMessage(msg);
		}
		
		@Override
		public boolean isProcessCanceled()
		{
			return toCancel;
		}
		@Override
		public void run()
		{
			mTotalSize = FileUtils.countFile(mFilesToDelete);

			Message msg = mProgressHandler.obtainMessage(MESSAGE_PROGRESS_START);
			mProgressHandler.sendMessage(msg);
			for(File file: mFilesToDelete)
			{
				if(toCancel)break;
				// A failed item marks the run as failed, but the loop goes on with the remaining
				// items; only cancellation stops it.
				if(!FileUtils.deleteRecursive(file, this))failed = true;
			}
			// Sent even after cancellation; the handler decides between success and cancel from
			// toCancel, and shows a failure toast when something could not be deleted.
			msg = mProgressHandler.obtainMessage(MESSAGE_FINISH);
			mProgressHandler.sendMessage(msg);
		}
	}
	
	/**
	 * The Handler(Callback) constructor binds to the Looper of the thread that creates
	 * DeleteThread, so that must be the UI thread for these view updates to run there.
	 */
	private Handler mProgressHandler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case MESSAGE_PROGRESS_START:
				mProgressBar.setMax(mTotalSize);
				break;
			case MESSAGE_PROGRESS:
				int arg = msg.arg1;
				String filename = (String) msg.obj;
				mText.setText(filename);
				mProgressBar.setProgress(arg);
				break;
			case MESSAGE_FINISH:
				// Decides from the cancel flag, not from whether items remain, so a cancel that
				// arrives after the last item still reports cancellation.
				if(!mThread.toCancel)
				  {
					  MessageListTag.showLongToast(mThread.failed ? R.string.Opertion_failed : R.string.opertion_success);
					  callback.onDeleteFinished();
				  }
					else
					{
					  MessageListTag.showLongToast(R.string.opertion_canceled);
					  callback.onDeleteCancel();
					}
				mDialog.cancel();
				break;

			}
			return true;
		}
	});
}
