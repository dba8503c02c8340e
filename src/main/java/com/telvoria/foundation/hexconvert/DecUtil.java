/*
 * Converts decimal digit strings to binary, hexadecimal, octal or a given radix by running them
 * through a new DigitsContainer with source radix 10. The input is used as given, with no prefix
 * or suffix removed, and each method turns the container's empty result for zero-valued input into
 * "0".
 */
package com.telvoria.foundation.hexconvert;

public class DecUtil {
    public static String decimalStringToBinaryString(String string) {
        // Example: "255" becomes "11111111".
        DigitsContainer conterner = new DigitsContainer(10, 2, string);
        String binaryString = conterner.convert();
        if(binaryString.length() != 0) { return  binaryString; }
        else { return "0"; }
    }

    public static String decimalStringToHexString(String string) {
        DigitsContainer conterner = new DigitsContainer(10, 16, string);
        String hexString = conterner.convert();
        if(hexString.length() != 0) { return  hexString; }
        else { return "0"; }
    }

    public static String decimalStringToOctalString(String string) {
        DigitsContainer conterner = new DigitsContainer(10, 8, string);
        String octString = conterner.convert();
        if(octString.length() != 0) { return  octString; }
        else { return "0"; }
    }

    public static String decimalStringToOther(String string, int toRadix) {
        DigitsContainer conterner = new DigitsContainer(10, toRadix, string);
        String toRadixString = conterner.convert();
        if(toRadixString.length() != 0) { return  toRadixString; }
        else { return "0"; }
    }
}
