/*
 * Extracts zip archives on a worker thread while a modal dialog on the constructing thread shows
 * progress. start stores the target and archives, shows the dialog and launches UnzipFilesThread.
 * The worker first sums the uncompressed entry sizes, then extracts each archive into a
 * subdirectory named after it, posting messages to progressHandler. At the end the handler shows a
 * toast, calls the callback and closes the dialog. The Cancel button sets a volatile flag that the
 * worker checks between archives, between entries and between buffer reads, and the progress
 * counters are volatile fields shared between the two threads.
 */
package com.telvoria.archive;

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

import com.baselib.R;
import com.telvoria.application.CommonApplication;
import com.telvoria.file.FileUtils;
import com.telvoria.foundation.StringUtils;
import com.telvoria.system.RootAccess;
import com.telvoria.utils.MessageListTag;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipThread 
{
	private TextView mText,mTextExist;
	private Dialog mDialog,mWaringExistDialog;
	/**
	 * The what codes that the worker posts to progressHandler.
	 */
	private final int MESSAGE_FILE_EXIST = 100;
	private final int MESSAGE_PROGRESS = 101;
	private final int MESSAGE_FINISH = 102;
	private final int MESSAGE_TOTAL = 103;

	private ProgressBar mProgressbar;
	private File mToDir;

	private UnzipFilesThread mThread;
	private File[] unzipFiles;
	private final int BUFFER = 1024;
	/**
	 * First estimated in start from the archive file sizes, then replaced by caculateTotalFileSize
	 * with the sum of the uncompressed entry sizes.
	 */
	volatile private long mTotalSize=0;
	volatile private int mBytesExtractedSoFar = 0;
	/**
	 * Counts buffer writes; progress goes out on every 100th write. With a 1024-byte buffer that
	 * is at most once per about 100 KB, so 250 full reads post twice.
	 */
	private int updateMsgNo=0;

	public interface IUnZip
	{
		public void onUnZipFinished( File dir );
		public void onUnZipFailed( File dir );
	}

	private IUnZip callback;


	/**
	 * progressHandler is created during construction and uses the Looper of the constructing
	 * thread, so the object must be built on a thread that has one, usually the UI thread.
	 */
	public UnzipThread ( Context context, IUnZip cb ) 
	{
		callback = cb;
		setupDialog( context );
	}

	private void createProgressDialog(Context context, LayoutInflater inflater)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = inflater.inflate(R.layout.copy_progress, null);
		mProgressbar = view.findViewById(R.id.progressBar1);
		mText = view.findViewById(R.id.textView_cpy_file);
		mDialog = builder.setTitle(R.string.extracting)
		.setView(view)
		.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Only sets the flag. The worker stops at its next check and still posts
				// MESSAGE_FINISH, and the cancel text in errorMsg then routes to onUnZipFailed.
				mThread.toCancel=true;
			}
		}).setCancelable(false).create();
	}



	public void setupDialog(Context context)
	{
		LayoutInflater inflater= LayoutInflater.from(context);
		createProgressDialog( context, inflater );
	}

	public void start( File todir, File[] files, Boolean expanddir )
	{

		mToDir = todir;
		unzipFiles = files;

		mDialog.show();

		mTotalSize = FileUtils.getTotalFileSize( files );
		// Provisional maximum from the archive sizes on disk; MESSAGE_TOTAL replaces it once the
		// entries have been summed.
		mProgressbar.setMax((int) mTotalSize);
		mThread = new UnzipFilesThread();
		mThread.start();
	}


	private Handler progressHandler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			String msgData = "";
			switch ( msg.what ) 
			{
				case MESSAGE_PROGRESS:
					msgData = (String)msg.obj;
					int progress = msg.arg1;
					mText.setText(msgData);
					mProgressbar.setProgress(progress);
					break;
				case MESSAGE_FILE_EXIST:
					msgData = (String)msg.obj;
					if(mDialog.isShowing())
						mDialog.dismiss();
					mTextExist.setText(msgData);
					mWaringExistDialog.show();
					break;
				case MESSAGE_TOTAL:
					int total = msg.arg1;
					mProgressbar.setMax(total);
					break;
				case MESSAGE_FINISH:
					// A non-empty errorMsg means failure. errorMsg is shared by all archives, so
					// an error in one marks the whole run as failed. dstFile is the directory of
					// the last archive processed.
					if ( !StringUtils.isNullOrEmpty( mThread.getErrorMsg()))
					{
						MessageListTag.showShortToast(R.string.Opertion_failed);
						callback.onUnZipFailed(mThread.getDstFile());
					}
					else
					{
						MessageListTag.showShortToast(R.string.opertion_success);
						callback.onUnZipFinished( mThread.getDstFile());
					}
					mDialog.cancel();
					break;
			}
			return true;
		};
	});


	
	private class UnzipFilesThread extends Thread
	{
		volatile boolean toCancel = false;
		private File dstFile;
		String errorMsg = null;

		/**
		 * Adds each entry's getSize, skipping unknown (-1) and zero sizes. An archive that cannot
		 * be read prints a trace and adds nothing, and then zf is null, so the failed close is
		 * swallowed. A cancel only breaks out of the current archive's loop.
		 */
		private void caculateTotalFileSize()
		{
			mTotalSize = 0;
			for (File zip_f : unzipFiles)
			{
				ZipFile zf = null;
				try 
				{
					zf = new ZipFile( zip_f.getPath());
					Enumeration<?> entries = zf.entries();
					while (entries.hasMoreElements())
					{
						if(toCancel)
						{
							errorMsg = CommonApplication.getContext().getString(R.string.opertion_canceled);
							break;
						}
						ZipEntry entry = ((ZipEntry)entries.nextElement());
						long fileSize = entry.getSize();
						if( !(fileSize <= 0))
						{
							mTotalSize+=fileSize;
						}
					}
				}
				catch (IOException ioe) 
				{
					ioe.printStackTrace();
				}
				finally
				{
					try
					{
						zf.close();
					}
					catch ( Exception ex )
					{

					}
				}
			}

			// The long total is narrowed to int to fit in arg1.
			Message msg = progressHandler.obtainMessage( MESSAGE_TOTAL, (int)mTotalSize,0,"" );
			progressHandler.sendMessage(msg);
		}



		public File getDstFile() {
			return dstFile;
		}



		public String getErrorMsg() {
			return errorMsg;
		}

		/**
		 * Extracts the zip file into a directory named after it inside toDir
		 * 
		 * @param zipFile the zip file
		 * @param toDir the directory that receives the extracted directory
		 */
		private boolean unzipFileToDir( File zipFile, File toDir ) 
		{
			@SuppressWarnings("rawtypes")
			Enumeration entries;
			ZipFile zf = null;
			// For example, photos.zip with toDir /sdcard/Out gives /sdcard/Out/photos.
			String unzip_dir_path = FileUtils.combineByFileName( toDir.getPath(), FileUtils.getFileNameNoExtension(zipFile.getName()));
			dstFile = FileUtils.getCreateDirectory( new File( unzip_dir_path ) );
			try
			{
				zf = new ZipFile(zipFile);
			}
			catch ( Exception ex )
			{

			}
			// If the plain open failed and root execution is available, the file is made readable
			// and opened again. Without root zf stays null and the else branch sets a failure
			// message.
			if ( null == zf )
			{
				// Retry after granting read permission through root access
				try
				{
					if ( RootAccess.isAbsoluteExecute())
					{
						RootAccess.setReadChmodPermision(zipFile);
						zf = new ZipFile(zipFile);
					}
				}
				catch ( Exception ex )
				{
					errorMsg = ex.toString();
					// Every path returns true; the outcome is carried in errorMsg instead, and run
					// ignores the return value.
					return true;
				}
			}
			if ( null != zf )
			{
				BufferedOutputStream dest = null;
				BufferedInputStream is = null;
				FileOutputStream osw = null;
				try 
				{  
					byte data[] = null;
					int count;
					entries = zf.entries();
					while(entries.hasMoreElements()) 
					{
						if(toCancel) 
						{
							errorMsg = CommonApplication.getContext().getString(R.string.opertion_canceled);
							break;
						}
						ZipEntry entry = ((ZipEntry)entries.nextElement());
						String entryName = entry.getName();
						File entryFile = new File( dstFile, entryName );
						if ( !entryFile.getCanonicalPath().startsWith( dstFile.getCanonicalPath() + File.separator ) )
						{
							// Skip entries that would be written outside the target directory
							continue;
						}
						// Creates the parent directories for file entries and directory entries
						// alike, so entries may come in any order.
						entryFile.getParentFile().mkdirs();

						if(entry.isDirectory()) 
						{  
							// Parent directories are created above, nothing else to write
							continue;  
						}

						is =  new BufferedInputStream( zf.getInputStream(entry) );  
						// One buffer is allocated per archive and reused for all of its entries.
						if ( null == data )
						{
							data = new byte[BUFFER];
						}
						osw = new FileOutputStream( entryFile );
						dest = new BufferedOutputStream(osw, BUFFER);
						while ((count = is.read(data, 0, BUFFER)) != -1) 
						{  
							
							// Breaking here leaves the current entry partly written; the entry
							// loop then sees the flag and stops too.
							if(toCancel) 
							{
								errorMsg = CommonApplication.getContext().getString(R.string.opertion_canceled);
								break;
							}
							dest.write(data, 0, count);  
							// Counts bytes written; it is never reset, so progress accumulates
							// across archives.
							mBytesExtractedSoFar += count;
							updateMsgNo++;
							if(updateMsgNo >=100)
							{
								updateMsgNo = 0;
								Message msg = progressHandler.obtainMessage(MESSAGE_PROGRESS, mBytesExtractedSoFar,0,entryName);
								progressHandler.sendMessage(msg);
							}
						}
						
						// The streams are closed and nulled after each entry so the next entry can
						// reuse the variables. The finally block closes whatever is still open
						// after an exception.
						if( dest != null )
						{
							try
							{
								dest.flush();
								dest.close();
								dest = null;
							}
							catch ( Exception ex )
							{

							}
						}
						if ( is != null )
						{
							try
							{

								is.close();
								is = null;
							}
							catch ( Exception ex )
							{

							}
						}
						
						if ( osw != null )
						{
							try
							{
								osw.flush();
								osw.close();
								osw = null;
							}
							catch ( Exception ex )
							{

							}
						}
					}  
				}  
				catch(Exception e) 
				{  
					errorMsg = e.toString();
				}  
				finally
				{
					if( dest != null )
					{
						try
						{
							dest.flush();
							dest.close();
							dest = null;
						}
						catch ( Exception ex )
						{

						}
					}
					if ( is != null )
					{
						try
						{

							is.close();
						}
						catch ( Exception ex )
						{

						}

						is = null;
					}
					
					if ( osw != null )
					{
						try
						{
							osw.flush();
							osw.close();
						}
						catch ( Exception ex )
						{

						}

						osw = null;
					}

					if ( zf != null )
					{
						try
						{
							zf.close();
						}
						catch( Exception ex )
						{

						}
					}
				}
			}
			else
			{
				errorMsg = CommonApplication.getContext().getString(R.string.Opertion_failed);
			}
			return true;
		}  


		/** 
		 * The body of thread 
		 */  
		public void run()
		{
			// Runs first, so the MESSAGE_TOTAL maximum reaches the handler before any progress
			// message, because messages to one handler are processed in the order they were sent.
			caculateTotalFileSize();

			// Unzip each selected archive into the target directory
			for ( File zipFile : unzipFiles )
			{
				if (toCancel) 
				{
					errorMsg = CommonApplication.getContext().getString(R.string.opertion_canceled);
					break;
				}

				unzipFileToDir(zipFile, mToDir);

			}

			// Sent on every path, including cancel and error, so the dialog always closes and
			// exactly one callback method runs.
			Message msg = progressHandler.obtainMessage( MESSAGE_FINISH );
			progressHandler.sendMessage(msg);
		}  
	}
}
