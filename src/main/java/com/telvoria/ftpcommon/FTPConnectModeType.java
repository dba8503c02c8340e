/*
 * Enumerates the passive and active FTP connect modes, each carrying a stored number and a display
 * description. Lookups by number or description fall back to PassiveMode when nothing matches.
 * getStrings lists the descriptions in declaration order, e.g. ["Passive", "Active"].
 */
package com.telvoria.ftpcommon;

import java.util.ArrayList;
import java.util.List;

public enum FTPConnectModeType {
    PassiveMode(0, "Passive"),  //被动連接
    ActiveMode(1, "Active");  //主動連接

    private int    value;
    private String description;

    private FTPConnectModeType(int value, String description) {
        this.value = value;
        this.description = description;
    }

    public static List<String> getStrings() {
        List<String> array = new ArrayList<String>();
        for (FTPConnectModeType type : FTPConnectModeType.values()) {
            array.add(type.getDescription());
        }
        return array;
    }

    public static int indexOfString(FTPConnectModeType modeType){
        FTPConnectModeType[] values = values();
        for(int i = 0; i < values.length; i++){
            // Returns the declaration position; a null or unmatched mode gives 0, the position of
            // PassiveMode.
            if(modeType == values[i]){
                return i;
            }
        }
        return 0;
    }

    public static FTPConnectModeType valueOf(int number) {
        FTPConnectModeType[] items = values();
        for (FTPConnectModeType type : items) {
            if (type.getValue() == number) {
                return type;
            }
        }
        return PassiveMode;
    }

    public static FTPConnectModeType valueOfDescription(String description) {
        FTPConnectModeType[] items = values();
        for (FTPConnectModeType type : items) {
            if (type.getDescription().equals(description)) {
                return type;
            }
        }
        return PassiveMode;
    }

    public String getDescription() {
        return description;
    }

    public int getValue() {
        return value;
    }

    /**
     * Enum constants are shared, so setValue and setDescription change what valueOf and
     * valueOfDescription match for every caller.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
