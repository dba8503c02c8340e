/*
 * Converts octal digit strings to binary, decimal, hexadecimal or a given radix via a new
 * DigitsContainer with source radix 8. The empty result for all-zero input becomes "0", and no
 * prefix is stripped.
 */
package com.telvoria.foundation.hexconvert;

public class OctalUtil {
    public static String octalStringToBinaryString(String string) {
        DigitsContainer conterner = new DigitsContainer(8, 2, string);
        String binaryString = conterner.convert();
        if(binaryString.length() != 0) { return  binaryString; }
        else { return "0"; }
    }

    public static String octalStringToDecimalString(String string) {
        // Example: "17" is read as 1 * 8 + 7 and returned as "15".
        DigitsContainer conterner = new DigitsContainer(8, 10, string);
        String decimalString = conterner.convert();
        if(decimalString.length() != 0) { return  decimalString; }
        else { return "0"; }
    }

    public static String octalStringToHexString(String string) {
        // Example: "377" gives hex "ff", in lowercase.
        DigitsContainer conterner = new DigitsContainer(8, 16, string);
        String hexString = conterner.convert();
        if(hexString.length() != 0) { return  hexString; }
        else { return "0"; }
    }

    public static String octalStringToOther(String string, int toRadix) {
        DigitsContainer conterner = new DigitsContainer(8, toRadix, string);
        String toRadixString = conterner.convert();
        if(toRadixString.length() != 0) { return  toRadixString; }
        else { return "0"; }
    }
}
