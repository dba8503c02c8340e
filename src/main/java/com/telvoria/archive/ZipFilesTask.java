package com.telvoria.archive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baselib.R;
import com.telvoria.application.CommonApplication;
import com.telvoria.file.FileUtils;
import com.telvoria.interfaces.IOpertion;
import com.telvoria.system.RootAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFilesTask extends AsyncTask<File, String, Boolean>implements IOpertion {
	
	private final int      BUFFER	= 1024;
	private File           mDstDir;
	private String         mZipFileName;
	private Dialog         mDialog;
	private ProgressBar    mProgressbar;
	private TextView       mText;
	private long           mTotalSize = 0L;
	private ZipFilesCallBack callBack;
	private int            mBytesZippedSoFar = 0;
	private boolean        mShowing = true;
	private File           destinationFullpath;
	
	private byte[]         data = null;
	
	private int updateMsgNo = 0;
	
	public ZipFilesTask(Context context,File dstDir,String zipFileName,ZipFilesCallBack callBack) {
		this(context,dstDir,zipFileName,callBack,true);
	}
	
	public ZipFilesTask(Context context,File dstDir,String zipFileName,ZipFilesCallBack callBack,Boolean isShowProgressDialog) {
		super();
		mDstDir = dstDir;
		mZipFileName = zipFileName;
		this.callBack = callBack;
		mShowing = isShowProgressDialog;
		if (isShowProgressDialog){
			createProgressDialog(context);
		}
	}

	private void createProgressDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View mView = inflater.inflate(R.layout.copy_progress, null);
		mProgressbar = mView.findViewById(R.id.progressBar1);
		mText = mView.findViewById(R.id.textView_cpy_file);
		mDialog = builder.
		setTitle(R.string.compressing)
		.setView(mView)
		.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ZipFilesTask.this.cancel(true);
			}
		})
		.setCancelable(false)
		.create();
	}
	
	/**
	 * Returns false when opening the output, writing an entry or finishing the archive threw.
	 */
	private boolean createZipFile(File[] files,File dstDir) {
		FileOutputStream dest = null;
		ZipOutputStream out = null;
		try{
			File destinationFullFilePath = new File(dstDir, mZipFileName);
			destinationFullpath = destinationFullFilePath;
			try {
				dest = new FileOutputStream(destinationFullFilePath);
			} catch (Exception ee) {
			}
			// Opening the target failed, so with root access the file is pre-created with
			// permissions and the open is tried once more; a second failure throws and the outer
			// catch reports the zip as failed.
			if (dest == null){
				if (RootAccess.isAbsoluteExecute()){
					RootAccess.createFileWithPermission(destinationFullFilePath);
				}
				dest = new FileOutputStream(destinationFullFilePath);
			}
			
			out = new ZipOutputStream(dest);
			out.setLevel(Deflater.BEST_COMPRESSION);

			// get a list of files from directory, whichever needs to be zipped
			for (File file : files) {
				boolean canread = file.canRead();
				// Unreadable sources get one chmod attempt under root; if still unreadable they
				// are skipped without notice.
				if (!canread){
					if (RootAccess.isAbsoluteExecute()){
						RootAccess.setReadChmodPermision(file);
						canread = file.canRead();
					}
				}
				if (canread){
					if (isCancelled()){
						break;
					}else{
						String folderName = file.getName();
						//文件夹
						if (!file.isFile()){
							// get a list of files from current directory
							File[] fileList = file.listFiles();
							// listFiles() returns null for a directory that cannot be listed; it is
							// skipped like an unreadable source.
							if (fileList != null){
								for (File f : fileList) {
									if (isCancelled()){
										break;
									}else{
										zipFile(f, out, folderName + "/");
									}
								}
							}
						//文件
						}else{
							zipFile(file, out, "");
						}
					}
				}
			}
			// Writes the last entry and the central directory here, so a failure is reported.
			out.finish();
		}catch(Exception e){
			return false;
		}finally{
			if (out != null){
				try {
					out.flush();
					out.close();
				} catch (Exception e) {
				}
			}
			if (dest != null){
				try {
					dest.close();
				} catch (Exception e) {
				}
			}
			// Releases the shared read buffer so the next zip allocates a fresh one in zipFile.
			try {
				data = null;
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * Recursive: a directory becomes an entry named "dir/name/" followed by its children, a file
	 * becomes one deflated entry. Cancellation is checked before each child and each buffer read.
	 */
	private void zipFile(File fileObj, ZipOutputStream out, String dir) throws IOException {
		FileInputStream fi = null;
		if (isCancelled()){
			return;
		}else{
			String name = dir + fileObj.getName();
			// check if the file is indeed a file. If it is a directory, recursively search for a file to zip
			if (!fileObj.isFile()){
				// create a Zip entry
				name = name + "/";
				ZipEntry entry = new ZipEntry(name);
				out.putNextEntry(entry);
				if (fileObj.canRead()){
					// get a list of files from current directory
					File[] list = fileObj.listFiles();
					if (list != null){
						for (File f : list) {
							if (isCancelled()){
								return;
							}else{
								zipFile(f, out,name);
							}
						}
					}
				}
			}else{	// Its a file
				if (data == null){
					data = new byte[BUFFER];
				}
				try {
					fi = new FileInputStream(fileObj);
					ZipEntry entry = new ZipEntry(name);
					entry.setMethod(ZipEntry.DEFLATED);
					// Declared size must match the bytes actually written, or closing the entry
					// fails; a cancel mid-file leaves fewer bytes than declared.
					entry.setSize(fileObj.length()); //before write!!!!
					out.putNextEntry(entry);
					while (true) {
						if (isCancelled()){
							break;
						}
						int nRead;
						nRead = fi.read(data, 0, BUFFER);
						if (nRead == -1){
							  break;
						}
						out.write(data, 0, nRead);
						if (mShowing){
							// The progress bar max is the total byte size.
							mBytesZippedSoFar += nRead;
							
							updateMsgNo ++;
							//200次刷新一次
							if (updateMsgNo >= 200){
								updateMsgNo = 0;
								publishProgress(fileObj.getName(), Integer.toString(mBytesZippedSoFar));
							}
						}
					}
				} catch (Exception e) {
					// A source that cannot be opened is skipped; a failed read or write ends the zip.
					if (fi != null){
						throw e;
					}
				} finally{
					if (fi != null){
						try {
							fi.close();
						} catch (Exception e) {
						}
					}
				}
			}
			
			return;
		}
	}
	
	@Override
	public void cancelOpertion() {
		cancel(true);
	}
	
	@Override
	protected Boolean doInBackground(File... params) {
		if (params.length != 0){
			//源文件总大小
			mTotalSize = FileUtils.getTotalFileSize(params);
			if (mProgressbar != null){
				// Cast to int truncates totals above about 2 GB, so the bar can be wrong for very
				// large inputs.
				mProgressbar.setMax((int) mTotalSize);
			}
			//压缩文件
			return createZipFile(params, mDstDir);
		}
		return false;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mDialog != null){
			mDialog.cancel();
		}
		if (callBack != null){
			callBack.onZipFilesFinished(destinationFullpath, false,"Cancel");
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (mDialog != null){
			mDialog.cancel();
			String msg;
			if (!result) {
			    msg = CommonApplication.getContext().getString(R.string.Opertion_failed);
			 }else{
			    msg = CommonApplication.getContext().getString(R.string.opertion_success);
			 }
			Toast.makeText(CommonApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
		}
		if (callBack != null){
			callBack.onZipFilesFinished(destinationFullpath, result,null);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressbar != null){
			mProgressbar.setProgress(0);
		}
		if (mDialog != null){
			mDialog.show();
		}
	}
		
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (mText != null){
			mText.setText(values[0]);
			
			try {
				// values[1] is the byte count as a decimal string; a malformed value just leaves
				// the bar unchanged.
				mProgressbar.setProgress(Integer.parseInt(values[1]));
			} catch (NumberFormatException e) {
			}
		}
	}
	
}
