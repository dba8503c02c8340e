/*
 * Left-pads a string with '0' characters to the next multiple of a group width, like
 * BinaryUtil.binaryStringPadding but without stripping any suffix. Example: "101" with 4 gives
 * "0101".
 */
package com.telvoria.foundation.hexconvert;

public class DigitsUtil {
    public String paddingFormat(String string, Integer paddingCount) {
        Integer notFillCount = string.length() % paddingCount; //不足paddingCount整数倍的位数
        if(notFillCount == 0) {
            return string;
        }
        else {
            Integer needFillCount = paddingCount - notFillCount;
            StringBuffer fillString = new StringBuffer();
            for(Integer i = 0; i < needFillCount; i++) {
                fillString.append("0");
            }
            fillString.append(string);
            return fillString.toString();
        }
    }

}
