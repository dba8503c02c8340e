/*
 * Converts hexadecimal digit strings to binary, decimal, octal or a given radix. It first removes
 * a leading 0x through formatHexString and then runs a new DigitsContainer with source radix 16.
 * Letter digits may be upper or lower case, and an empty container result, as for "0x00", becomes
 * "0".
 */
package com.telvoria.foundation.hexconvert;

import com.telvoria.foundation.StringUtils;

public class HexUtil {
    static String formatHexString(String string) {
        // trimLeftOne is given the exact lowercase prefix "0x". Example: "0x1F" is passed on as
        // "1F", which converts to decimal "31".
        string = StringUtils.trimLeftOne(string, "0x");
        return string;
    }

    public static String hexStringToBinaryString(String string) {
        string = formatHexString(string);
        DigitsContainer conterner = new DigitsContainer(16, 2, string);
        String binaryString = conterner.convert();
        if(binaryString.length() != 0) { return  binaryString; }
        else { return "0"; }
    }

    public static String hexStringToDecimalString(String string) {
        string = formatHexString(string);
        DigitsContainer conterner = new DigitsContainer(16, 10, string);
        String decimalString = conterner.convert();
        if(decimalString.length() != 0) { return  decimalString; }
        else { return "0"; }
    }

    public static String hexStringToOctalString(String string) {
        string = formatHexString(string);
        DigitsContainer conterner = new DigitsContainer(16, 8, string);
        String decimalString = conterner.convert();
        if(decimalString.length() != 0) { return  decimalString; }
        else { return "0"; }
    }

    public static String hexStringToOther(String string, int toRadix) {
        string = formatHexString(string);
        DigitsContainer conterner = new DigitsContainer(16, toRadix, string);
        String toRadixString = conterner.convert();
        if(toRadixString.length() != 0) { return  toRadixString; }
        else { return "0"; }
    }
}
