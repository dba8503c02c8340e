/*
 * Copies or moves a set of files into one destination directory on a worker thread, showing a
 * progress dialog with a cancel button. The constructor builds the dialog and a Handler; start
 * must then be called, which stores the inputs in shared volatile fields, sizes the progress bar
 * and launches a fresh worker. The worker walks each top-level entry, recursing into directories
 * for copies, and reports through ProcessCallBack. Those callbacks post progress messages to the
 * Handler, and a final finish message closes the dialog and calls ICopy with the outcome. The
 * worker writes the cancel, failure and progress state, and the handler thread reads it.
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
import com.telvoria.system.RootAccess;
import com.telvoria.utils.MessageListTag;

import java.io.File;
import java.io.IOException;

public class CopyThread {
    /**
     * Message codes posted by the worker and dispatched in the Handler callback built in the
     * constructor.
     */
    private final int MESSAGE_FILE_EXIST = 100;
    private final int MESSAGE_PROGRESS = 101;
    private final int MESSAGE_FINISH = 102;
    private Handler mProgressHandler;
    private TextView mText;
    private Dialog mProgressDialog;
    private Dialog mExistWarningDialog;
    private TextView mTextExistWaring;
    private ProgressBar mProgressBar;
    /**
     * Written by start on the calling thread and read by the worker, hence volatile.
     */
    private volatile File[] mFilesToCopy;
    private volatile File mDstDir;
    private Boolean isCopy = true;
    
    /**
     * Progress bar maximum: the total byte size when copying, but the number of top-level entries
     * when moving.
     */
    private volatile long mTotalSize = 0;
    /**
     * Running progress value; processCurrentFinished adds to it, while processUpdateCurrentSize
     * overwrites it.
     */
    private volatile long mNumFilesCopySoFar = 0;
    
    private ICopy callback;
    
    /**
     * Replaced on every start; the finish handler and the cancel button read its flags.
     */
    private CopyFilesThread mThread;
    
    /**
     * The worker reports progress through the ProcessCallBack methods, stops between files once
     * toCancel is set, and sets failed when an entry could not be copied or moved.
     */
    private class CopyFilesThread extends Thread implements ProcessCallBack {
        volatile boolean toCancel = false;
        volatile boolean failed = false;
        boolean toShow = true;
        /**
         * Last top-level copy destination found to exist afterwards; moves never set it, so it
         * stays null for them.
         */
        private File operationFile;
        File currentFile;
        
        /**
         * currentFile is set first so that progress messages name the file being transferred.
         */
        private void copyFile(File src, File dst) throws IOException {
            currentFile = src;
            if (!isCopy) {
                FileUtils.moveFile(src, dst, this);
            } else {
                FileUtils.copyFile(src, dst, this);
            }
        }
        
        private boolean copyFiles(File srcDir, File dstDir) {
            try {
                // Cancellation still returns true. Exceptions are printed, set failed and return
                // false, so one failing entry does not stop the rest.
                if (toCancel) return true;
                
                if (!srcDir.isDirectory()) {
                    copyFile(srcDir, dstDir);
                } else {
                    // copyDirectory calls copyFiles for each child, so the recursion depth follows
                    // the depth of the source tree.
                    copyDirectory(srcDir, dstDir);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                return false;
            }
            return true;
        }
        
        /**
         * Creates the destination directory, then handles each child in turn. If listFiles returns
         * null, the new directory stays empty. A SecurityException ends the loop silently without
         * setting failed.
         */
        private void copyDirectory(File srcDir, File dstDir) {
            try {
                FileUtils.createDirectory(dstDir);
                File[] files = srcDir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (toCancel) break;
                        
                        String filename = f.getName();
                        File src = new File(srcDir, filename);
                        File dst = new File(dstDir, filename);
                        copyFiles(src, dst);
                    }
                }
            } catch (SecurityException se) {
            }
        }
        
        public File getOperationFile() {
            return this.operationFile;
        }
        
        @Override
        public boolean isProcessCanceled() {
            return toCancel;
        }
        
        @Override
        public void processCurrentFinished(long currentSize, long totalSize, Object param) {
            // Accumulates finished sizes: after a 300-byte file and then a 200-byte file, the bar
            // value is 500.
            mNumFilesCopySoFar += currentSize;
            if (toShow && currentFile != null) {
                String filename = currentFile.getName();
                // The long total is narrowed to int for Message.arg1, matching the int maximum
                // given to the ProgressBar.
                Message msg = mProgressHandler.obtainMessage(MESSAGE_PROGRESS, (int) mNumFilesCopySoFar, 0, filename);
                mProgressHandler.sendMessage(msg);
            }
        }
        
        @Override
        public void processUpdateCurrentSize(long currentSize, long totalSize, Object param) {
            mNumFilesCopySoFar = currentSize;
            if (toShow && currentFile != null) {
                String filename = currentFile.getName();
                Message msg = mProgressHandler.obtainMessage(MESSAGE_PROGRESS, (int) mNumFilesCopySoFar, 0, filename);
                mProgressHandler.sendMessage(msg);
            }
        }
        
        /**
         * Cancellation is checked only between top-level entries and inside directory loops. A
         * file already in transfer is stopped only if FileUtils polls isProcessCanceled.
         */
        public void run() {
            for (File file : mFilesToCopy) {
                if (toCancel) break;
                try {
                    String filename = file.getName();
                    File dstFile = new File(mDstDir, filename);
                    
                    if (isCopy) {
                        File dstFileCreated = null;
                        if (!file.isDirectory()) {
                            // For copies, FileUtils chooses the actual destination:
                            // getCreateNewName for files, getCreateDirectory for directories.
                            // Root-permission creation is tried only when the directory is missing
                            // and RootAccess.isAbsoluteExecute() is true.
                            dstFileCreated = FileUtils.getCreateNewName(dstFile);
                        } else {
                            dstFileCreated = FileUtils.getCreateDirectory(dstFile);
                            if (!dstFileCreated.exists()) {
                                if (RootAccess.isAbsoluteExecute()) {
                                    RootAccess.createDirectoryWithPermission(dstFileCreated);
                                }
                            }
                        }
                        
                        // The return value is ignored; failures reach the user through the failed
                        // flag.
                        copyFiles(file, dstFileCreated);
                        if (dstFileCreated.exists()) {
                            operationFile = dstFileCreated;
                        }
                    } else {
                        // Moves skip copyFile, so currentFile is set here to keep progress
                        // messages labelled.
                        currentFile = file;
                        FileUtils.moveFile(file, dstFile, this);
                    }
                } catch (Exception e) {
                    // An error on one entry marks the run as failed but does not stop the
                    // remaining entries.
                    failed = true;
                }
            }
            
            // FINISH is always sent, even after cancel or errors, so the dialog is always closed;
            // an error shows as a failure toast.
            Message msg = mProgressHandler.obtainMessage(MESSAGE_FINISH);
            mProgressHandler.sendMessage(msg);
        }
    }
    
    public CopyThread(final Context context, ICopy callback, Boolean isCopy) {
        this.callback = callback;
        this.isCopy = isCopy;
        setupDialog(context);
        
        // A Handler created without an explicit Looper binds to the constructing thread's Looper,
        // so the constructor must run on a Looper thread, normally the UI thread. All view updates
        // below then run there.
        mProgressHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // Counting file
                int fileCopied = 0;
                
                switch (msg.what) {
                case MESSAGE_FILE_EXIST:
                    String filename = (String) msg.obj;
                    
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    
                    mTextExistWaring.setText(filename);
                    mExistWarningDialog.show();
                    break;
                case MESSAGE_PROGRESS:
                    // arg1 carries the progress value in the same units as the bar maximum that
                    // start set.
                    fileCopied = msg.arg1;
                    String strFilename = (String) msg.obj;
                    
                    mText.setText(strFilename);
                    mProgressBar.setProgress(fileCopied);
                    break;
                case MESSAGE_FINISH:
                    // Cancellation takes precedence: once toCancel is set, the canceled toast and
                    // onCopyCanceled are used even if some entries failed.
                    if (!mThread.toCancel) {
                        MessageListTag.showLongToast(mThread.failed ? R.string.Opertion_failed
                                : R.string.opertion_success);
                        CopyThread.this.callback.onCopyFinished(CopyThread.this.isCopy,
                                mThread.getOperationFile());
                    } else {
                        MessageListTag.showLongToast(R.string.opertion_canceled);
                        CopyThread.this.callback.onCopyCanceled(CopyThread.this.isCopy,
                                mThread.getOperationFile());
                    }
                    
                    // The dialog is closed only after the callback has returned.
                    mProgressDialog.cancel();
                    break;
                }
                
                return true;
            }
        });
    }
    
    private void createProgressDialog(final Context context,
            LayoutInflater mInflater) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = mInflater.inflate(R.layout.copy_progress, null);
        
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        mText = (TextView) view.findViewById(R.id.textView_cpy_file);
        String title = "";
        if (!isCopy) {
            title = context.getString(R.string.moving_files);
        } else {
            title = context.getString(R.string.copying_files);
        }
        
        // The later setCancelable(false) overrides the earlier true, so the back key does not
        // close the dialog; only the Cancel button reacts.
        mProgressDialog = builder
                .setTitle(title)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // toCancel is volatile, so the worker sees it at its next check.
                                synchronized (mThread) {
                                    mThread.toCancel = true;
                                }
                                
                            }
                        }).setCancelable(false).create();
    }
    
    /**
     * Calling this again builds a new dialog and replaces the views the handler updates.
     */
    public void setupDialog(final Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        createProgressDialog(context, mInflater);
    }
    
    /**
     * filesToCopy must not be null, since its length is read here and the worker iterates it.
     * Moving three entries, for example, sets the bar maximum to 3.
     */
    public void start(File dstDir, File[] filesToCopy) {
        mFilesToCopy = filesToCopy;
        mDstDir = dstDir;
        mProgressDialog.show();
        if (!isCopy) {
            mTotalSize = filesToCopy.length;
        } else {
            mTotalSize = FileUtils.getTotalFileSize(filesToCopy);
        }
        mProgressBar.setMax((int) mTotalSize);
        
        // Each call starts a new worker and replaces mThread, so the finish handler reads the
        // flags of the most recent run.
        mThread = new CopyFilesThread();
        mThread.start();
    }
    
    /**
     * Both methods run on the Handler's thread; operationFile may be null, as it always is for
     * moves.
     */
    public interface ICopy {
        public void onCopyFinished(boolean isCopy, File operationFile);
        
        public void onCopyCanceled(boolean isCopy, File operationFile);
    }
}
