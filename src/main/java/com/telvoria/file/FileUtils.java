package com.telvoria.file;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;

import com.baselib.R;
import com.telvoria.application.CommonApplication;
import com.telvoria.application.DeviceInfo;
import com.telvoria.foundation.StringUtils;
import com.telvoria.interfaces.ProcessCallBack;
import com.telvoria.sdcardutil.SDCardUtils;
import com.telvoria.system.RootAccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {
    /**
     * bytes constant value
     */
    public final static long KB = 1024L;
    public final static long MB = KB * KB;
    public final static long GB = KB * KB * KB;

    /**
     * These counters are shared static state written by countFiles and reset by getFolderContents,
     * so concurrent calls corrupt each other's totals.
     */
    private static long folderNum = 0;
    private static long fileNum = 0;
    private static long totalSize = 0;

    /**
     * <b>description</b>: The check file parent.
     */
    public static boolean checkIfParentFile(File dstFile, File srcFile) {
        return checkIfParentFile(dstFile, srcFile, false);
    }

    /**
     * <b>description</b>: The check file parent.
     */
    public static boolean checkIfParentFile(File dstFile, File srcFile, boolean ifEqualRetry) {
        // The do/while(false) block exists only so that break can jump to the shared "return
        // false" at the end.
        do {
            if (dstFile == null || srcFile == null) {
                break;
            }

            // With ifEqualRetry set, a path equal to srcFile counts as not inside it; otherwise
            // dstFile equal to srcFile returns true on the first loop pass.
            if (ifEqualRetry && dstFile.equals(srcFile)) {
                break;
            }

            File tmp = dstFile;
            // Walks from dstFile up through every ancestor, so true means srcFile is dstFile or
            // one of its ancestors; the comparison is on abstract paths, with no canonicalising.
            while (tmp != null) {
                if (tmp.compareTo(srcFile) == 0) {
                    return true;
                }
                tmp = tmp.getParentFile();
            }
        } while (false);

        return false;
    }

    /**
     * <b>description</b>: Combine adding String to File object.
     */
    public static File combineAddingToFile(File srcFile, String addString) {
        String newFileName = combineAddingToString(srcFile, addString);
        return new File(newFileName);
    }

    /**
     * <b>description</b>: Combine adding String to File object.
     */
    public static String combineAddingToString(File srcFile, String addString) {
        String parent = srcFile.getParent();
        String srcName = srcFile.getName();
        String ext = getExtension(srcName);
        String oldFileNameNoExt = getFileNameNoExtension(srcName);
        // For "/a/photo.jpg" with addString " 1" this yields "/a/photo 1.jpg"; a name without a
        // dot gets addString appended and no extension.
        String newFileName = combineByExtension(oldFileNameNoExt + addString, ext);

        return combineByFileName(parent, newFileName);
    }

    /**
     * <b>description</b>: Combine file name with extension.
     */
    public static String combineByExtension(String name, String ext) {
        if (ext == null || ext.length() <= 0) {
            return name;
        }
        // A leading dot is trimmed from ext, so "txt" and ".txt" both give "name.txt".
        return name + "." + StringUtils.trimLeftOne(ext, '.');
    }

    /**
     * <b>description</b>: Combine parent directory with child file name.
     */
    public static File combineByFileName(File directory, String name) {
        return new File(directory, name);
    }

    /**
     * <b>description</b>: Combine parent directory with child file name.
     */
    public static String combineByFileName(String parent, String child) {
        // One separator is trimmed from each side before joining, so "/a/" and "/b" join as "/a/b"
        // rather than "/a//b".
        return StringUtils.trimRightOne(parent, File.separatorChar) + File.separator + StringUtils.trimLeftOne(child, File.separatorChar);
    }

    /**
     * <b>description</b>: Combine file name with extension.
     */
    public static String combineByFileName(String parent, String name, String extension) {
        String newname = combineByExtension(name, extension);
        return combineByFileName(parent, newname);
    }

    /**
     * <b>description</b>: Combine file name with extension.
     */
    public static File combineFileByFileName(String parent, String file) {
        String newname = combineByFileName(parent, file);
        return new File(newname);
    }

    /**
     * <b>description</b>: Convert ArrayList<String> to ArrayList<File>.
     */
    public static ArrayList<File> convertFileStringToFile(ArrayList<String> src) {
        ArrayList<File> dest = null;
        if (src == null) {
            return null;
        } else {
            dest = new ArrayList<File>();
            for (String str : src) {
                dest.add(new File(str));
            }
        }
        return dest;
    }

    /**
     * <b>description</b>: Copy source input stream to output stream.
     */
    public static long copy(InputStream ins, OutputStream outs, ProcessCallBack cb) throws IOException {
        long count = 0;
        int n = 0;
        // Reads and writes in 100 KB chunks (102400 bytes); each chunk is flushed before the
        // callback sees its progress.
        int byteSize = 100 * (int) KB;
        byte[] buffer = new byte[byteSize];
        while (-1 != (n = ins.read(buffer))) {
            outs.write(buffer, 0, n);
            outs.flush();

            count += n;
            if (cb != null) {
                // Cancellation is checked after a chunk is already written, so a cancelled copy
                // leaves a partial target and returns the bytes written so far.
                if (cb.isProcessCanceled()) {
                    break;
                }
                // The callback receives the chunk size and the running total; the total is the
                // same value this method returns.
                cb.processCurrentFinished(n, count, null);
            }
        }
        return count;
    }

    /**
     * <b>description</b>: Copy source file to target file.
     */
    public static void copyFile(File scrFile, File targetFile, ProcessCallBack cb) throws IOException {
        FileInputStream fileIn = null;
        try {
            // Open failures are kept for the root-permission path below to retry; without root,
            // they end the copy at once, before the target is created.
            fileIn = new FileInputStream(scrFile);
        } catch (Exception e) {
            if (!RootAccess.isAbsoluteExecute()) throw e;
        }

        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(targetFile);
        } catch (Exception e) {
            if (!RootAccess.isAbsoluteExecute()) {
                fileIn.close();
                throw e;
            }
        }

        try {
            // The root retry only happens when the normal open failed and absolute execution is
            // available; the stream is then reopened after permissions change, and throws if that
            // open fails again.
            if (fileIn == null && RootAccess.isAbsoluteExecute()) {
                RootAccess.addReadChmodPermission(scrFile);
                fileIn = new FileInputStream(scrFile);
            }
            if (fileOut == null && RootAccess.isAbsoluteExecute()) {
                RootAccess.createFileWithPermission(targetFile);
                fileOut = new FileOutputStream(targetFile);
            }

            if (fileIn != null && fileOut != null) {
                copy(fileIn, fileOut, cb);
            }
        } finally {
            if (fileIn != null) {
                fileIn.close();
            }
            if (fileOut != null) {
                fileOut.flush();
                fileOut.close();
            }
        }
    }

    /**
     * <b>description</b>: Count specified file's total number.
     */
    public static int countFile(File root) {
        int count = 0;

        do {
            // A plain file counts as 1, and a directory counts as 1 plus everything below it; for
            // a folder holding two files the result is 3.
            if (root.isFile()) {
                count = 1;
                break;
            }

            // An unreadable directory still counts itself but none of its contents.
            if (root.canRead()) {
                File[] files = root.listFiles();
                if (files != null) {
                    for (File file : files) {
                        count += countFile(file);
                    }
                }
            }

            count++;
        } while (false);

        return count;
    }

    /**
     * <b>description</b>: Count specified file's total number in list.
     */
    public static int countFile(File[] files) {
        int count = 0;
        for (File f : files) {
            count += countFile(f);
        }
        return count;
    }

    /**
     * <b>description</b>: The count files.
     */
    private static void countFiles(File fileOrDirectory) {
        do {
            if (fileOrDirectory.isFile()) {
                totalSize += fileOrDirectory.length();
                fileNum++;
                break;
            }

            // Anything that is neither a file nor a directory, including a path that does not
            // exist, is counted as a file with no size.
            if (fileOrDirectory.isDirectory() == false) {
                fileNum++;
                break;
            }

            // An interrupted thread stops descending here, so the totals returned are partial
            // rather than an error.
            if (Thread.currentThread().isInterrupted()) {
                break;
            }

            folderNum++;
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File f : files) {
                    countFiles(f);
                }
            }
        } while (false);
    }

    /**
     * <b>description</b>: Create directory even if permission denied.
     */
    public static Boolean createDirectory(File dir) {
        do {
            try {
                if (dir.exists()) {
                    return true;
                }

                // mkdir creates only the last path element, so this fails when the parent is
                // missing; the parent-creating overload handles that case.
                if (dir.mkdir()) {
                    return true;
                }

                if (RootAccess.isAbsoluteExecute()) {
                    // Returns true once the root command has been issued, without checking that
                    // the directory now exists.
                    RootAccess.createDirectoryWithPermission(dir);
                    return true;
                }
            } catch (Exception e) {
            }
        } while (false);

        return false;
    }

    /**
     * <b>description</b>: The create directory.
     */
    public static Boolean createDirectory(File dir, Boolean ifAndParentFiles) {
        do {
            try {
                File file = null;
                if (ifAndParentFiles) {
                    // Collects dir and all its ancestors, then creates them from the root down so
                    // each parent exists before its child.
                    ArrayList<File> files = new ArrayList<File>();

                    files.add(dir);
                    file = dir.getParentFile();
                    while (file != null) {
                        files.add(file);
                        file = file.getParentFile();
                    }

                    for (Integer idx = files.size() - 1; idx >= 0; --idx) {
                        // Ancestors that are already regular files are skipped; a level that
                        // cannot be created ends with false.
                        if (files.get(idx).isFile() == false && !createDirectory(files.get(idx))) {
                            return false;
                        }
                    }
                } else {
                    return createDirectory(dir);
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        } while (false);

        return true;
    }

    /**
     * <b>description</b>: Create directory even if permission denied.
     */
    public static Boolean createDirectory(String path) {
        do {
            if (path != null) {
                try {
                    return createDirectory(new File(path));
                } catch (Exception e) {
                }
            }
        } while (false);

        return false;
    }

    /**
     * <b>description</b>: Create file even if permission denied.
     */
    public static void createFile(File file, String content) throws IOException {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
        } catch (Exception e) {
        }

        try {
            // As in copyFile, the root route is only tried when the normal open failed.
            if (fout == null && RootAccess.isAbsoluteExecute()) {
                RootAccess.createFileWithPermission(file);
                fout = new FileOutputStream(file);
            }

            if (fout != null) {
                // getBytes uses the platform default charset, and a null content throws here.
                fout.write(content.getBytes());
            }
        } catch (IOException e) {
            // IOExceptions are rethrown to the caller, while any other exception is only printed.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.flush();
                    fout.close();
                } catch (IOException e) {
                    throw e;
                }
            }
        }
    }

    /**
     * <b>description</b>: The default directory.
     */
    public static File defaultDirectory() {
        // Prefers primary external storage when mounted, then the external SD card path string,
        // and finally the filesystem root.
        boolean ifMounted = SDCardUtils.checkInternalSDCard();
        do {
            if (ifMounted) {
                return Environment.getExternalStorageDirectory();
            }

            String sdCardPaths = SDCardUtils.getExternalSDCardsString();
            if (sdCardPaths != null) {
                return new File(sdCardPaths);
            } else {
                return rootDirectory();
            }
        } while (false);
    }

    /**
     * <b>description</b>: Delete the application temporary directory.
     */
    public static void deleteApplicationTempDirectory() {
        File tmpDir = new File(FileUtils.getApplicationDirectory(false), "Temp");
        // Passes false so that checking for the directory never creates it first.
        if (tmpDir.exists()) {
            FileUtils.deleteFile(tmpDir);
        }
    }

    /**
     * <b>description</b>: Delete files or directory.
     */
    public static Boolean deleteFile(File file) {
        do {
            try {
                if (file.exists() == false) {
                    return true;
                }
                // Anything that is not a directory is deleted as a single file; directories are
                // emptied recursively first.
                if (file.isDirectory() == false) {
                    return deleteForFile(file);
                } else {
                    return deleteRecursive(file);
                }
            } catch (Exception e) {
                Log.v("deleteFile", e.toString());
            }
        } while (false);

        return false;
    }

    /**
     * <b>description</b>: Delete files or directory.
     */
    public static Boolean deleteFile(String path) {
        do {
            if (path != null) {
                try {
                    return deleteFile(new File(path));
                } catch (Exception e) {
                }
            }
        } while (false);

        return false;
    }

    /**
     * <b>description</b>: Single file delete.
     */
    public static Boolean deleteForFile(File file) {
        do {
            try {
                if (file.exists() == false) {
                    return true;
                }

                // A normal delete is tried first; the root delete is only a fallback.
                if (file.delete()) {
                    return true;
                }

                // root permission delete file
                if (RootAccess.isAbsoluteExecute()) {
                    return RootAccess.deleteFileWithPermission(file);
                }
            } catch (Exception e) {
            }

        } while (false);

        return false;
    }

    /**
     * <b>description</b>: Delete file or directory with sub file or directory.
     */
    public static Boolean deleteRecursive(File file) {
        return deleteRecursive(file, null);
    }

    /**
     * <b>description</b>: Delete file or directory with sub file or directory.
     */
    public static Boolean deleteRecursive(File file, ProcessCallBack cb) {
        do {
            try {
                // count starts at 1 for the directory itself and goes up for each plain file
                // deleted directly; files in subdirectories are reported by their own recursive
                // calls.
                int count = 1;
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            // Cancellation is checked before each entry, so a cancelled delete
                            // leaves the tree partly removed and returns false.
                            if (null != cb && cb.isProcessCanceled()) {
                                return false;
                            }

                            if (f.isDirectory() == false) {
                                count++;
                                // An entry left here keeps the directory itself from being deleted
                                // below, which then returns false.
                                deleteForFile(f);
                            } else {
                                deleteRecursive(f, cb);
                            }
                        }
                    }
                }
                // The directory itself is removed last, after its entries, because a non-empty
                // directory cannot be deleted.
                Boolean deleted = deleteForFile(file);
                if (null != cb) {
                    cb.processCurrentFinished(count, 0, file.getName());
                }
                if (!deleted) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        } while (false);

        return true;
    }

    /**
     * <b>description</b>: Filters any special character from the given string.
     */
    public static String filterSpecialChar(String input) {
        // The pattern is compiled again on every call.
        String regEx = specialString();
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(input);
        return mat.replaceAll("");
    }

    /**
     * <b>description</b>: Formats a file size into a human-readable String.
     *
     * @param size
     *            the file size to format, in bytes.
     * @return a human-readable String
     */
    public static String formatFileSize(long size) {
        return Formatter.formatFileSize(CommonApplication.instance(), size);
    }

    /**
     * <b>description</b>: The format file size.
     */
    public static String formatFileSize(File file) {
        return Formatter.formatFileSize(CommonApplication.instance(), file.length());
    }

    /**
     * <b>description</b>: Get the application directory, the default is on sdcard
     */
    public static File getApplicationDirectory() {
        return getApplicationDirectory(true);
    }

    /**
     * <b>description</b>: Get the application directory, the default is on sdcard
     */
    public static File getApplicationDirectory(Boolean isCreate) {
        File home = defaultDirectory();
        // The directory name is the application title followed by " Files", placed under
        // defaultDirectory().
        File appDir = new File(home, CommonApplication.title() + " Files");
        if (isCreate) {
            FileUtils.createDirectory(appDir);
        }
        return appDir;
    }

    /**
     * <b>description</b>: The application temporary directory.
     */
    public static File getApplicationTempDirectory() {
        File dir = getApplicationDirectory(); // Default on SDCard
        File tmpDir = new File(dir, "Temp");
        FileUtils.createDirectory(tmpDir);
        return tmpDir;
    }

    /**
     * <b>description</b>: The get create directory.
     */
    public static File getCreateDirectory(File file) {
        File retDir = getCreateNewName(file);
        createDirectory(retDir);
        return retDir;
    }

    /**
     * <b>description</b>: The get create file. return File object, not exist.
     */
    public static File getCreateFile(File file) {
        String srcName = file.getName();
        File retFile = file;
        // Numbering starts at 2: "a.txt" is tried as "a 2.txt", then "a 3.txt", until a free name
        // is found.
        int idx = 2;

        while (retFile.exists()) {
            String newFileName = getNewFileName(srcName, idx);
            String destName = combineByFileName(file.getParent(), newFileName);
            retFile = new File(destName);
            if (retFile.exists() == false) {
                break;
            }

            idx++;
        }

        return retFile;
    }

    /**
     * <b>description</b>: The get create new name. return File object, not exist.
     */
    public static File getCreateNewName(File srcFile) {
        File file = srcFile;
        // Unlike getCreateFile, numbering starts at 1: "a.txt" becomes "a 1.txt", "a 2.txt", and
        // so on.
        int n = 1;
        while (file.exists()) {
            file = combineAddingToFile(srcFile, " " + String.valueOf(n));
            ++n;
        }

        return file;
    }

    /**
     * <b>description</b>: The get create new name. return file path, not exist.
     */
    public static String getCreateNewName(String path) {
        File oldFile = new File(path);
        return getCreateNewName(oldFile).getPath();
    }

    /**
     * <b>description</b>: Gets file extension from a File.
     */
    public static String getExtension(File f) {
        return getExtension(f.getName());
    }

    /**
     * <b>description</b>: Gets file extension from a String.
     */
    public static String getExtension(String filename) {
        int dot = filename.lastIndexOf('.');
        // A dot only counts as an extension separator when it comes after the last '/' or '\', so
        // "dir.x/file" has no extension.
        int sep = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));

        if (dot > sep) {
            return filename.substring(dot + 1);
        }

        return "";
    }

    /**
     * <b>description</b>: Gets lower case file extension from a File.
     */
    public static String getExtensionLower(File f) {
        return getExtension(f).toLowerCase(Locale.getDefault());
    }

    /**
     * <b>description</b>: Gets lower case file extension from a String.
     */
    public static String getExtensionLower(String str) {
        return getExtension(str).toLowerCase(Locale.getDefault());
    }

    /**
     * <b>description</b>: The get file modified.
     */
    public static Date getFileModified(File file) {
        return file == null ? null : new Date(file.lastModified());
    }

    /**
     * <b>description</b>: The get file name.
     */
    public static String getFileName(File file) {
        return (file != null) ? file.getName() : "";
    }

    /**
     * <b>description</b>: The get file name.
     */
    public static String getFileName(String path) {
        do {
            if (path != null) {
                try {
                    File file = new File(path);
                    return file.getName();
                } catch (Exception e) {
                }
            }
        } while (false);

        return "";
    }

    /**
     * <b>description</b>: The get file name without extension.
     */
    public static String getFileNameNoExtension(String filename) {
        String name = getFileName(filename);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".profile" whole instead of returning an empty
        // name.
        return (dot > 0) ? name.substring(0, dot) : name;
    }

    /**
     * <b>description</b>: The get file's parent path.
     */
    public static String getFileParent(String path) {
        do {
            try {
                File file = new File(path);
                if (file != null) {
                    String parent = file.getParent();
                    return StringUtils.isNullSetEmpty(parent);
                }
            } catch (Exception e) {
            }
        } while (false);
        return "";
    }

    /**
     * <b>description</b>: Get the file permission drwx.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getFilePermission(File file) {
        // The result has the form "drwx"; the execute letter is left out on devices older than
        // Gingerbread, so the string can be only 3 characters.
        StringBuffer sb = new StringBuffer(4);

        if (file.isDirectory() == false) {
            sb.append("-");
        } else {
            sb.append("d");
        }

        if (file.canRead() == false) {
            sb.append("-");
        } else {
            sb.append("r");
        }

        if (file.canWrite() == false) {
            sb.append("-");
        } else {
            sb.append("w");
        }

        if (DeviceInfo.hasGingerbread()) {
            if (file.canExecute() == false) {
                sb.append("-");
            } else {
                sb.append("x");
            }
        }

        return sb.toString();
    }

    /**
     * <b>description</b>: Get the file permission.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getFilePermissionString(File file) {
        StringBuffer sb = new StringBuffer();

        if (file.canRead()) {
            sb.append(CommonApplication.getContext().getString(R.string.readable));
        }

        if (file.canWrite()) {
            // The space is added even when nothing readable came before, so a write-only file
            // gives a leading space.
            sb.append(" ");
            sb.append(CommonApplication.getContext().getString(R.string.writable));
        }

        if (DeviceInfo.hasGingerbread() && file.canExecute()) {
            sb.append(" ");
            sb.append(CommonApplication.getContext().getString(R.string.executable));
        }
        return sb.toString();
    }

    /**
     * <b>description</b>: The get file size.
     */
    public static long getFileSize(String path) {
        do {
            if (path != null) {
                try {
                    File file = new File(path);
                    return file.length();
                } catch (Exception e) {
                }
            }
        } while (false);
        return 0;
    }

    /**
     * <b>description</b>: The get file size string.
     */
    public static String getFileSizeString(long size) {
        do {
            if (!(size < GB)) {
                // Rounds to two decimals; for 1610612736 bytes this gives "1.5 GB", and sizes
                // below 1024 are returned as raw bytes.
                return (Math.round(size / (double) GB * 100.0) / 100.0) + " GB"; // other sizes
            }
            if (!(size < MB)) {
                return (Math.round(size / (double) MB * 100.0) / 100.0) + " MB"; // other sizes
            }
            if (!(size < KB)) {
                return (Math.round(size / (double) KB * 100.0) / 100.0) + " KB"; // other sizes
            }
            return size + " bytes"; // too little
        } while (false);
    }

    /**
     * <b>description</b>: Get the file permission.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean[] getFilepermission(File file) {
        // Index 0 is read, 1 is write, and 2 is execute, which is always false before Gingerbread.
        boolean[] permission = { false, false, false };
        permission[0] = file.canRead();
        permission[1] = file.canWrite();
        if (!DeviceInfo.hasGingerbread()) {
            permission[2] = false;
        } else {
            permission[2] = file.canExecute();
        }
        return permission;
    }

    /**
     * <b>description</b>: The get folder child number.
     */
    public static String getFolderChildNumber(File folderFile) {
        try {
            // list() returns null for a non-directory or an unreadable one; the resulting
            // exception gives an empty string rather than "0".
            int num = folderFile.list().length;
            return Integer.toString(num);
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * <b>description</b>: Get folder totalling size and amount of files.
     */
    public static Long[] getFolderContents(File fileOrDirectory) {
        // Resetting here is what makes the counters per-call; countFiles only ever adds to them.
        folderNum = 0;
        fileNum = 0;
        totalSize = 0;

        countFiles(fileOrDirectory);

        if (folderNum > 0) {
            // countFiles counts the starting directory itself as a folder, so one is subtracted;
            // for a plain file folderNum stays 0 and nothing is removed.
            folderNum -= 1; // exclude the original folder
        }
        return new Long[] { folderNum, fileNum, totalSize };
    }

    /**
     * <b>description</b>: Makes a new file name for a file.
     */
    public static String getNewFileName(String cName, int cI) {
        String cNewFileName = "";
        String cExt = "";
        String cNameOnly = "";

        cExt = getExtension(cName);
        cNameOnly = getFileNameNoExtension(cName);

        if (cExt.length() <= 0) {
            cNewFileName = cNameOnly + " " + String.valueOf(cI);
        } else {
            cNewFileName = cNameOnly + " " + String.valueOf(cI) + "." + cExt;
        }

        return cNewFileName;
    }

    public static String getShortBasePath(final File[] files) {
        // Returns the shortest parent path among the files, not a common prefix; it needs at least
        // one element, and a file with no parent makes the length check throw.
        String name = files[0].getParent();
        for (int i = 1; i < files.length; i++) {
            final String otherName = files[i].getParent();
            if (name.length() > otherName.length()) {
                name = otherName;
            }
        }
        return name;
    }

    public static long getTotalFileSize(File file) {
        long length = 0;
        try {
            // Unreadable entries, including unreadable directories and all their contents, add 0
            // to the total.
            if (FileUtils.isProtectedRead(file)) {
                return 0;
            }
            // On interruption this level returns 0, which the caller adds in, so an interrupted
            // total is too small rather than marked as failed.
            if (Thread.currentThread().isInterrupted()) {
                return 0;
            }
            if (file.isFile() == false) {
                File[] files = file.listFiles();
                if (null != files) {
                    for (File f : files) {
                        length += getTotalFileSize(f);
                    }
                }
            } else {
                length += file.length();
            }
        } catch (Exception e) {
            Log.v("FileUtils", e.toString());
        }

        return length;
    }

    public static long getTotalFileSize(ArrayList<File> files) {
        long length = 0;
        for (File f : files) {
            length += getTotalFileSize(f);
        }
        return length;
    }

    public static long getTotalFileSize(File[] files) {
        long length = 0;
        for (File f : files) {
            // Interruption here discards everything summed so far and returns 0.
            if (Thread.currentThread().isInterrupted()) {
                return 0;
            }
            length += getTotalFileSize(f);
        }
        return length;
    }

    /**
     * <b>description</b>: Get specified file list total files' size.
     */
    public static long getTotalFileSizeExcludeRead(File[] files) {
        long length = 0;
        for (File f : files) {
            if (Thread.currentThread().isInterrupted()) {
                return 0;
            }
            if (FileUtils.isProtectedRead(f)) {
                continue;
            }

            if (f.isDirectory() == false) {
                length += f.length();
            } else {
                // listFiles can return null for a directory that cannot be listed; it then adds 0.
                File[] children = f.listFiles();
                if (children != null) {
                    length += getTotalFileSizeExcludeRead(children);
                }
            }
        }
        return length;
    }

    /**
     * <b>description</b>: Check whether the file is image.
     */
    public static boolean hasImage(File file) {
        String fileext = FileUtils.getExtensionLower(file.getName());

        if (FileUtils.isImageFile(fileext) || FileUtils.isApkFile(fileext) || FileUtils.isVideoFile(fileext)) {
            return true;
        }

        return false;
    }

    /**
     * <b>description</b>: The input stream to string.
     */
    public static StringBuilder inputStreamToString(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;

        // Uses the platform default charset; line breaks are dropped, so the lines are joined with
        // no separator.
        InputStreamReader isReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(isReader);
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        isReader.close();
        return sb;
    }

    /**
     * <b>description</b>: Check whether the extension is apk.
     */
    public static boolean isApkFile(String fileext) {
        return fileext.equals("apk") ? true : false;
    }

    /**
     * <b>description</b>: Check whether the string contains a special character.
     */
    public static boolean isContainsSpecialChar(String input) {
        String regEx = specialString();
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(input);
        return mat.find();
    }

    /**
     * <b>description</b>: Check whether the path is a directory.
     */
    public static Boolean isDirectory(String path) {
        Boolean isDir = false;
        do {
            try {
                File file = new File(path);
                isDir = file.isDirectory();
            } catch (Exception ex) {
                isDir = false;
            }
        } while (false);

        return isDir;
    }

    /**
     * <b>description</b>: The is exists folder.
     */
    public static Boolean isExistsFolder(ArrayList<File> files) {
        do {
            for (File f : files) {
                if (f.isDirectory()) {
                    return true;
                }
            }
        } while (false);

        return false;
    }

    /**
     * <b>description</b>: The is exists folder.
     */
    public static Boolean isExistsFolder(File[] files) {
        do {
            for (File f : files) {
                if (f.isDirectory()) {
                    return true;
                }
            }
        } while (false);

        return false;
    }

    /**
     * <b>description</b>: The is the child file.
     */
    public static boolean isFileParent(File child, File parent) {
        // Unlike checkIfParentFile, the child itself is never compared, so a file is never its own
        // parent here.
        File test = child;
        for (;;) {
            File t = test.getParentFile();
            if (t == null) {
                return false;
            }
            if (t.equals(parent)) {
                return true;
            }
            test = t;
        }
    }

    /**
     * <b>description</b>: Checks to see whether the file is the home directory.
     */
    public static boolean isHomeDirectory(File file) {
        if (file.compareTo(Environment.getExternalStorageDirectory()) == 0) {
            return true;
        }

        return false;
    }

    /**
     * <b>description</b>: Check whether the extension is an image type.
     */
    public static boolean isImageFile(String fileext) {
        return fileext.equals("jpg") || fileext.equals("png") || fileext.equals("jpeg") || fileext.equals("gif") ? true : false;
    }

    /**
     * <b>description</b>: The is protected.
     */
    public static boolean isProtected(File file) {
        return !(file.canRead() || file.canWrite());
    }

    /**
     * <b>description</b>: The is protected.
     */
    public static boolean isProtected(String path) {
        return isProtected(new File(path));
    }

    /**
     * <b>description</b>: The is protected read.
     */
    public static boolean isProtectedRead(File file) {
        return !(file.canRead());
    }

    /**
     * <b>description</b>: The is protected write.
     */
    public static boolean isProtectedWrite(File file) {
        return !(file.canWrite());
    }

    /**
     * <b>description</b>: The is root directory.
     */
    public static boolean isRootDirectory(File file) {
        if (file.compareTo(new File("/")) == 0) {
            return true;
        }

        return false;
    }

    /**
     * <b>description</b>: Check whether the extension is a video type.
     */
    public static boolean isVideoFile(String fileext) {
        return fileext.equals("mp4") ? true : false;
    }

    /**
     * <b>description</b>: Move file.
     */
    public static void moveFile(File source, File target, ProcessCallBack cb) throws IOException {
        do {
            // renameTo is only attempted when both parent directories are writable, and its result
            // is not used; the paths are checked afterwards instead.
            if (source.getParentFile().canWrite() && target.getParentFile().canWrite()) {
                source.renameTo(target);
            }

            // The root move only runs if the target is still missing, which also covers a target
            // that existed but was not overwritten.
            if (target.exists() == false && RootAccess.isAbsoluteExecute()) {
                RootAccess.moveFileWithPermision(source, target);
            }

            // A source still in place means neither route moved it.
            if (source.exists()) {
                throw new IOException("Cannot move " + source.getPath() + " to " + target.getPath());
            }

            if (cb != null) {
                // Progress is reported as one item done once the move has succeeded.
                cb.processCurrentFinished(1, 1, source.getName());
            }
        } while (false);
    }

    /**
     * <b>description</b>: Read file contents as UTF-8.
     */
    public static String readFile(String path) throws IOException {
        return readFile(path, "UTF-8");
    }

    /**
     * <b>description</b>: Read file contents with the given encoding.
     */
    public static String readFile(String path, String encoding) throws IOException {
        FileInputStream in = null;
        MappedByteBuffer bb = null;
        try {
            in = new FileInputStream(new File(path));
            FileChannel fc = in.getChannel();
            // The whole file is memory-mapped and decoded in one go; the size must fit a mapping,
            // and the mapping is not released by closing the stream.
            bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            return Charset.forName(encoding).decode(bb).toString();
        } finally{
            try {
                // If the open itself failed, in is null; the resulting exception is swallowed so
                // the original IOException still reaches the caller.
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * <b>description</b>: Get file contents to String.
     */
    public static String readerFileToString(File file) {
        BufferedReader bufReader = null;
        FileReader fReader = null;
        StringBuffer sb = new StringBuffer();

        do {
            try {
                fReader = new FileReader(file);
                bufReader = new BufferedReader(fReader);

                String nextLine = "";
                while ((nextLine = bufReader.readLine()) != null) {
                    sb.append(nextLine);
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (bufReader != null) {
                        bufReader.close();
                    }
                } catch (Exception e) {
                }

                try {
                    if (fReader != null) {
                        fReader.close();
                    }
                } catch (Exception e) {
                }
            }
        } while (false);

        return sb.toString();
    }

    /**
     * <b>description</b>: The get root directory.
     */
    public static File rootDirectory() {
        return new File("/");
    }

    /**
     * <b>description</b>: String contains special character.
     */
    public static String specialString() {
        // A character class of ASCII punctuation plus full-width punctuation; it is used both to
        // test for and to strip those characters, and '-', '_' and spaces are not in it.
        String regEx = "[;\"`~!@#$%^&*()+=|{}':',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        return regEx;
    }

    /**
     * The support open max size for text.
     *
     * @return 10M.Byte.
     */
    public static long supportOpenMaxSizeForText() {
        // 10 MB is 10485760 bytes.
        return 10 * MB;
    }

    /**
     * <b>description</b>: Get wifi default directory.
     */
    public static File wifiDefaultDirectory() {
        return defaultDirectory();
    }

}
