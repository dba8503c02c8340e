/*
 * Base for archive handlers: it holds the archive path, root entry, password, encoding and error
 * state, and relays progress to a ProcessCallBack. Name bytes passed to onCallBackLoadName and
 * onCallBackProgress pile up in bytesList until autoDetect runs a charset detector over them and
 * clears the list. getParameterEncoding then exposes the detected name unless it is UTF-8. Result
 * codes go through checkErrorMsg, which stores the code and picks a localized message. The archive
 * operations here only return fixed defaults such as 0.
 */
package com.telvoria.archivelib;

import android.util.Log;

import com.telvoria.R;
import com.telvoria.application.CommonApplication;
import com.telvoria.file.FileUtils;
import com.telvoria.interfaces.ProcessCallBack;
import com.telvoria.librarys.DetectCharsetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArchiveBase implements IArchive {

    /** 取消操作 */
    public static int ArchiveIsCanceled = 0;
    /** 加密文件 */
    public static int ArchiveIsEncrypted = -101;
    /** 文件名加密 */
    public static int ArchiveIsEncryptedFileName = -102;
    /** 空间不足 */
    public static int ArchiveIsOutOfMemory = -999;
    /** 密码错误 */
    public static int ArchiveIsPasswordError = -1000;

    /** 源压缩文件错误 */
    public static int ArchiveErrorFile = -1;
    /** 目标文件错误 */
    public static int ArchiveErrorDestinationFile = -2;

    protected File tempFile = null;
    protected String filePath = "";// 该参数为系统文件路径
    /**
     * Root of the entry tree that print walks depth-first.
     */
    protected ZipEntry rootEntry = null;// 根节点
    protected String encodingName = "UTF-8";
    protected String password = null;// 解压加密文件的密码
    protected boolean isCheckedPassword = false;// 标识当前文件是否输入正确
    protected boolean isContainsPassword = false;// 标识该压缩文件已经输入过密码,
    /**
     * Raw file-name bytes from every reported entry, kept across calls until autoDetect clears
     * them; each byte is stored boxed.
     */
    protected ArrayList<Byte> bytesList = new ArrayList<Byte>();

    /** 标识操作是否取消 */
    protected boolean isCancelAction = false;
    /** 进程回调接口 */
    protected ProcessCallBack processCallBack = null;

    /** 错误信息 */
    protected String errorMsg = null;
    /**
     * Starts at 1, which matches none of the constants above, so checkErrorMsg(1) leaves errorMsg
     * null.
     */
    protected int errorCode = 1;

    /** 标识该文件是.tar格式的文件 */
    protected boolean isTarFormat = false;
    /**
     * When set, setCancelAction and setProcessCallBack forward to it, so the tar handler shares
     * the same cancel flag and callback.
     */
    protected TarLib tarManager = null;

    public ArchiveBase() {
        super();
    }

    public ArchiveBase(String filePath, ZipEntry rootEntry) {
        this.filePath = filePath;
        this.rootEntry = rootEntry;
    }

    /**
     * Resolves an "unarchive" folder inside the application temp directory and creates it if
     * missing, so each call returns the same path ready for use.
     */
    public static File getFileTempDirectory() {
        File tempDir = FileUtils.combineByFileName(
                CommonApplication.getApplicationTempDirectory(true), "unarchive");
        if (!tempDir.exists()) {
            FileUtils.createDirectory(tempDir);
        }
        return tempDir;
    }

    /**
     * Unboxes the list into a new array of the same length; an empty list gives a zero-length
     * array.
     */
    public static byte[] toBytes(List<Byte> buffers) {
        int length = buffers.size();
        byte[] buff = new byte[length];
        for (int i = 0; i < buffers.size(); i++) {
            byte value = buffers.get(i);
            buff[i] = value;
        }
        return buff;
    }

    @Override
    public int archive(ArrayList<String> srcPath, String destPath,
            boolean isDeflate) {
        return 0;
    }

    /**
     * With no collected bytes the encoding falls back to UTF-8. Otherwise the detector sees every
     * pooled byte at once, and clearing the list afterwards makes the next detection start fresh.
     * The method returns 1 in both cases.
     */
    @Override
    public int autoDetect() {
        if (bytesList.size() <= 0) {
            encodingName = "UTF-8";
        } else {
            DetectCharsetUtil util = new DetectCharsetUtil();
            byte[] buffer = toBytes(bytesList);
            util.detectBytes(buffer);
            encodingName = util.getEncoding();
            bytesList.clear();
        }

        return 1;// 成功
    }

    protected void checkErrorMsg(int errorCode) {
        this.checkErrorMsg((long) errorCode);
    }

    /**
     * Example: -101 and -102 both yield the encrypted-file message, while an unlisted code such as
     * 5 clears errorMsg but is still stored; the int cast keeps only the low 32 bits of larger
     * values.
     */
    protected void checkErrorMsg(long errorCode) {
        if (errorCode == ArchiveIsCanceled) {
            errorMsg = CommonApplication.getContextString(R.string.cancel);
        } else if (errorCode == ArchiveErrorFile) {
            errorMsg = CommonApplication
                    .getContextString(R.string.ArchiveFileIsError);
        } else if (errorCode == ArchiveErrorDestinationFile) {
            errorMsg = CommonApplication
                    .getContextString(R.string.ArchiveCreateFileError);
        } else if (errorCode == ArchiveIsOutOfMemory) {
            errorMsg = CommonApplication
                    .getContextString(R.string.ArchiveIsOutOfMemory);
        } else if (errorCode == ArchiveIsEncrypted
                || errorCode == ArchiveIsEncryptedFileName) {
            errorMsg = CommonApplication
                    .getContextString(R.string.ArchiveFileIsEncrypted);
        } else if (errorCode == ArchiveIsPasswordError) {
            errorMsg = CommonApplication
                    .getContextString(R.string.ArchiveIsPasswordError);
        } else {
            errorMsg = null;
        }

        this.errorCode = (int) errorCode;
    }

    @Override
    public void extractAutoDetect() {
        // isSupportAutoDetectOnExtractFile is false here, so detection runs only for a type that
        // returns true.
        if (isSupportAutoDetectOnExtractFile()) {
            autoDetect();
        }
    }

    @Override
    public boolean generateTempFile() {
        return true;
    }

    @Override
    public String getEncodingName() {
        return encodingName;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    /**
     * Gives a name only for a non-default charset: "GBK" is returned, while "utf-8", "UTF-8" or
     * null give null.
     */
    protected String getParameterEncoding() {
        if (encodingName != null) {
            if (!encodingName.equalsIgnoreCase("UTF-8")) {
                return encodingName;
            }
        }
        return null;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public ProcessCallBack getProcessCallBack() {
        return processCallBack;
    }

    @Override
    public ZipEntry getRootEntry() {
        return rootEntry;
    }

    @Override
    public TarLib getTarManager() {
        return tarManager;
    }

    @Override
    public File getTempFile() {
        return tempFile;
    }

    public boolean isCancelAction() {
        return isCancelAction;
    }

    @Override
    public boolean isCheckedPassword() {
        return isCheckedPassword;
    }

    @Override
    public boolean isContainsPassword() {
        return isContainsPassword;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public boolean isInputPassword() {
        // True as soon as any password is set, whether or not it has been verified.
        return (password != null);
    }

    public boolean isSupportAutoDetectOnExtractFile() {
        return false;
    }

    @Override
    public boolean isTarFormat() {
        return isTarFormat;
    }

    @Override
    public long list() {
        return 0;
    }

    @Override
    public long listTotalSize() {
        return 0;
    }

    /**
     * Reports total as both the current and the total value; true means keep extracting, false
     * means stop because of the local flag or the callback's cancel state.
     */
    public boolean onCallBackExtractProgress(int total, String currentFilename) {
        if (!isCancelAction) {
            if (processCallBack == null) {
                return true;
            } else {
                processCallBack.processCurrentFinished(total, total,
                        currentFilename);
                // 返回值为True才能继续运行
                return !processCallBack.isProcessCanceled();
            }
        } else {
            return false;
        }
    }

    /**
     * Same cancel rule as onCallBackExtractProgress, but it reports the size of the file being
     * written.
     */
    public boolean onCallBackExtractUpdateCurrent(long total, String fileName) {
        if (!isCancelAction) {
            if (processCallBack == null) {
                return true;
            } else {
                processCallBack.processUpdateCurrentSize(total,
                        total, fileName);
                // 返回值为True才能继续运行
                return !processCallBack.isProcessCanceled();
            }
        } else {
            return false;
        }
    }

    public String onCallBackGetNameWithEncoding(byte[] fileNameBytes) {
        return "";
    }

    /**
     * Listing only polls for cancellation and reports no progress.
     */
    public boolean onCallBackListProgress() {
        if (!isCancelAction) {
            if (processCallBack == null) {
                return true;
            } else {
                // 返回值为True才能继续运行
                return !processCallBack.isProcessCanceled();
            }
        } else {
            return false;
        }
    }

    /**
     * Name bytes are appended before the cancel check, so they are collected even on the call that
     * stops. The int result is 1 to go on and 0 to stop.
     */
    public int onCallBackLoadName(byte[] fileNamePtr) {
        if (fileNamePtr.length > 0) {
            for (int i = 0; i < fileNamePtr.length; i++) {
                byte b = fileNamePtr[i];
                bytesList.add(Byte.valueOf(b));
            }
        }

        if (!isCancelAction) {
            if (processCallBack == null) {
                return 1;
            } else {
                // 返回值为True才能继续运行
                return processCallBack.isProcessCanceled() ? 0 : 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * A null name array is skipped instead of failing; the bytes feed the same pool as
     * onCallBackLoadName.
     */
    public boolean onCallBackProgress(int totalSize, byte[] fileNamePtr) {
        if (fileNamePtr != null) {
            try {
                for (int i = 0; i < fileNamePtr.length; i++) {
                    byte b = fileNamePtr[i];
                    bytesList.add(Byte.valueOf(b));
                }
            } catch (Exception e) {
            }
        }

        if (!isCancelAction) {
            if (processCallBack == null) {
                return true;
            } else {
                // 返回值为True才能继续运行
                return !processCallBack.isProcessCanceled();
            }
        } else {
            return false;
        }
    }

    @Override
    public void print(ZipEntry entryNode) {
        Log.v("Leaf=", entryNode.getPath());
        if (!entryNode.isLeaf()) {
            for (ZipEntry entry : entryNode.getChildEntries()) {
                this.print(entry);
            }
        }
    }

    @Override
    public void setCancelAction(boolean isCancelAction) {
        // The flag is also forwarded to tarManager, so its loops see the cancel too.
        this.isCancelAction = isCancelAction;
        if (tarManager != null) {
            tarManager.setCancelAction(isCancelAction);
        }
    }

    @Override
    public void setCheckedPassword(boolean isCheckedPassword) {
        this.isCheckedPassword = isCheckedPassword;
    }

    public void setContainsPassword(boolean isContainsPassword) {
        this.isContainsPassword = isContainsPassword;
    }

    @Override
    public void setEncodingName(String encodingName) {
        this.encodingName = encodingName;
    }

    public void setErrorCode(int code) {
        errorCode = code;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setProcessCallBack(ProcessCallBack processCallBack) {
        this.processCallBack = processCallBack;
        if (this.tarManager != null) {
            tarManager.setProcessCallBack(processCallBack);
        }
    }

    public void setRootEntry(ZipEntry rootEntry) {
        this.rootEntry = rootEntry;
    }

    @Override
    public int unArchive(String path) {
        return 0;
    }

    protected int unArchiveFile(String destination) {
        return 0;
    }

    @Override
    public int unArchivePath(ZipEntry entry, String path) {
        return 0;
    }

}
