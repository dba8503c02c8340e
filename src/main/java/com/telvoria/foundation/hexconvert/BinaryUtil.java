/*
 * Converts binary digit strings to other radixes and left-pads them to a group width. Each
 * conversion strips the trailing b marker and hands the digits to a fresh DigitsContainer with
 * radix 2 as the source. The container gives an empty result for input with no non-zero digit, and
 * each conversion maps that to "0".
 */
package com.telvoria.foundation.hexconvert;

import com.telvoria.foundation.StringUtils;

/**
 * 二进制工具类
 */
public class BinaryUtil {

    /**
     * 二进制字符串填位
     * @param sourceString 二进制字符串，末尾的b会被去掉
     * @param paddingCount 分组位数
     * @return 在左侧补0，使长度为paddingCount整数倍的字符串；长度已是整数倍时原样返回
     */
    public static String binaryStringPadding(String sourceString, Integer paddingCount){
        sourceString = StringUtils.trimRight(sourceString, 'b');
        // paddingCount must be non-zero, since the remainder here throws ArithmeticException for
        // 0. Example: "1011b" with 8 becomes "1011", the remainder is 4, so 8 - 4 = 4 zeros are
        // prepended, giving "00001011".
        Integer notFillCount = sourceString.length() % paddingCount;
        if(notFillCount == 0) {
            return sourceString;
        }
        else {
            Integer needFillCount = paddingCount - notFillCount;
            StringBuffer fillString = new StringBuffer();
            for(Integer i = 0; i < needFillCount; i++) {
                fillString.append("0");
            }
            fillString.append(sourceString);
            return fillString.toString();
        }
    }

    /**
     * 二进制转为十进制
     * @param string 二进制字符串
     * @return 十进制字符串
     */
    public static String binaryStringToDecimalString(String string) {
        string = StringUtils.trimRight(string, 'b');
        DigitsContainer conterner = new DigitsContainer(2, 10, string);
        String decimalString = conterner.convert();
        // Input "000b" leaves the container with no digits, so convert returns "" and this branch
        // gives "0". Leading zeros in other input are dropped, e.g. "0101" yields "5".
        if(decimalString.length() != 0) { return  decimalString; }
        else { return "0"; }
    }

    /**
     * 二进制转为十六进制
     * @param string 二进制字符串
     * @return 十六进制字符串
     */
    public static String binaryStringToHexString(String string) {
        string = StringUtils.trimRight(string, 'b');
        // Hexadecimal output comes out lowercase, because the container builds it with
        // Integer.toHexString.
        DigitsContainer conterner = new DigitsContainer(2, 16, string);
        String hexString = conterner.convert();
        if(hexString.length() != 0) { return  hexString; }
        else { return "0"; }
    }

    /**
     * 二进制转为八进制
     * @param string 二进制字符串
     * @return 八进制字符串
     */
    public static String binaryStringToOctString(String string) {
        string = StringUtils.trimRight(string, 'b');
        DigitsContainer conterner = new DigitsContainer(2, 8, string);
        String hexString = conterner.convert();
        if(hexString.length() != 0) { return  hexString; }
        else { return "0"; }
    }

    /**
     * 二进制转为其他进制
     * @param string 二进制字符串
     * @param toRadix 其他进制
     * @return 其他进制字符串
     */
    public static String binaryStringToOther(String string, int toRadix){
        string = StringUtils.trimRight(string, 'b');
        DigitsContainer conterner = new DigitsContainer(2, toRadix, string);
        String toRadixString = conterner.convert();
        if(toRadixString.length() != 0) { return  toRadixString; }
        else { return "0"; }
    }
}
