/*
 * Lists the choices for what to do when a transfer's destination file already exists. Each
 * constant pairs an int code with a string resource ID. The static helpers turn constants into
 * localized labels for display, and turn a selected label back into its constant.
 * FileExistsAskForAction and FileExistsCancelAction are never offered as labels.
 */
package com.telvoria.enums;

import android.content.Context;

import com.baselib.R;

import java.util.ArrayList;

public enum FileExistsActionType {

    FileExistsAskForAction(0, R.string.AskForAction),
    FileExistsOverwriteFile(1, R.string.OverwriteFile),
    FileExistsResumeFileTransfer(2, R.string.ResumeFileTransfer),
    FileExistsOverwriteFileIfSourceFileNewer(3, R.string.OverwriteFileIfSourceFileNewer),
    FileExistsOverwriteFileIfSizeDiffer(4, R.string.OverwriteFileIfSizeDiffer),
    FileExistsOverwriteFileIfSizeDiffOrNewer(5, R.string.OverwriteFileIfSizeDiffOrNewer),
    FileExistsRenameFile(6, R.string.RenameFile),
    FileExistsSkipFile(7, R.string.SkipFile),
    FileExistsCancelAction(8, R.string.cancel);

    /**
     * Stores the numeric code and the string resource ID. getName returns the resource ID, not a
     * text label.
     */
    private FileExistsActionType(int iValue, int resId) {
        mValue = iValue;
        mName = resId;
    }

    private int mValue;
    private int mName;

    /**
     * Builds labels in declaration order, skipping ask, cancel and any excluded type, and
     * resolving each resource through the context; a null excludeType excludes nothing extra.
     */
    public static String[] getStrings(Context context,
                                      ArrayList<FileExistsActionType> excludeType) {
        ArrayList<String> strs = new ArrayList<String>();
        FileExistsActionType[] values = FileExistsActionType.values();
        for (int i = 0; i < values.length; i++) {
            if ((values[i] == FileExistsActionType.FileExistsAskForAction)
                    || (values[i] == FileExistsActionType.FileExistsCancelAction)) {
                continue;
            }
            if (excludeType != null && excludeType.indexOf(values[i]) >= 0) {
                continue;
            }
            strs.add(context.getString(values[i].getName()));
        }
        return strs.toArray(new String[strs.size()]);
    }

    public static String[] getStrings(Context context) {
        return getStrings(context, null);
    }

    /**
     * Reverse lookup by comparing the localized label of each constant, so name must come from the
     * same locale's strings and must not be null; returns null when no label matches.
     */
    public static FileExistsActionType valueOf(String name, Context context) {
        FileExistsActionType[] values = FileExistsActionType.values();
        for (int i = 0; i < values.length; i++) {
            if (name.equals(context.getString(values[i].getName()))) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * With resume excluded, the result holds six labels: overwrite, overwrite if newer, if size
     * differs, if size differs or newer, rename, and skip.
     */
    public static String[] getStringsExcludeResume(Context context) {
        ArrayList<FileExistsActionType> excludeType = new ArrayList<FileExistsActionType>();
        excludeType.add(FileExistsActionType.FileExistsResumeFileTransfer);
        return getStrings(context, excludeType);
    }

    public int getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Enum constants are single shared instances, so these setters change the code or resource for
     * every user of the constant for the rest of the process.
     */
    public void setName(int iName) {
        mName = iName;
    }

    public void setValue(int iValue) {
        mValue = iValue;
    }
}
