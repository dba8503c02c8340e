/*
 * Lists the four connection security modes, each with a numeric value and a description key that
 * is shown localized. Lookups go from value to constant, and from localized text to constant and
 * back to a list position, so a picker built from getStrings can map a selection to a type. Each
 * lookup falls back to FTPPlain or position 0 when nothing matches.
 */
package com.telvoria.ftpcommon;

import com.telvoria.application.CommonApplication;

import java.util.ArrayList;

public enum FTPEncryptionType {

    FTPPlain(0, "FTPPlain"),
    FTPExplicitTLS(1, "FTPExplicitTLS"),
    FTPImplicitTLS(2, "FTPImplicitTLS"),
    FTPSSH(3, "FTPSSH");

    private int value;
    private String description;

    FTPEncryptionType(int v, String desc) {
        value = v;
        description = desc;
    }

    /**
     * Linear search on the stored value; an unknown number such as 7 returns FTPPlain rather than
     * null or an exception.
     */
    public static FTPEncryptionType valueOf(int v) {
        FTPEncryptionType[] list = values();
        for (FTPEncryptionType l : list) {
            if (l.getValue() == v) {
                return l;
            }
        }
        return FTPPlain;
    }

    /**
     * Strings follow values() order, so position i here is the position indexOfString returns for
     * the same constant.
     */
    public static ArrayList<String> getStrings() {
        ArrayList<String> results = new ArrayList<String>();

        FTPEncryptionType[] list = values();
        for (FTPEncryptionType l : list) {
            results.add(CommonApplication.getLocalizedString(l.getDescription()));
        }

        return results;
    }

    /**
     * Compares against localized text, so des must come from getStrings under the same locale; no
     * match gives FTPPlain.
     */
    public static FTPEncryptionType valueOfDescription(String des) {

        FTPEncryptionType[] list = values();
        for (FTPEncryptionType l : list) {
            if (CommonApplication.getLocalizedString(l.getDescription()).equals(des)) {
                return l;
            }
        }

        return FTPPlain;
    }

    /**
     * Returns the declaration position, which matches the getStrings index; null or an unmatched
     * type gives 0, the same as FTPPlain.
     */
    public static int indexOfString(FTPEncryptionType type) {

        int index = 0;
        FTPEncryptionType[] list = values();
        for (FTPEncryptionType l : list) {

            if (type == l) {
                return index;
            }

            index += 1;
        }

        return 0;
    }

    public String getDescription() {
        return description;
    }

    public int getValue() {
        return value;
    }

    /**
     * Enum constants are shared, so a setter changes that constant for every caller, and also
     * changes what valueOf and valueOfDescription match.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
