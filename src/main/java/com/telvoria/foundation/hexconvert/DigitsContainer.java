/*
 * Converts a digit string of any length between two radixes by keeping the number as a list of
 * small digits instead of one integer. convert feeds every source character through addItem, which
 * updates that list in place, and then renders the list from the most significant end. The values
 * list is the only accumulating state and is never cleared, so the conversion wrappers build a
 * fresh instance for each call.
 */
package com.telvoria.foundation.hexconvert;

import java.util.ArrayList;
import java.util.List;

/**
 * 数位容器，按fromTag进制逐位读入源字符串，以toTag进制保存各数位（values[0]为最低位）。
 * 每读入一位：所有数位先乘以fromTag，再把新数位加到最低位，最后按toTag逐位进位。
 */
public class DigitsContainer {
    private List<Integer> values = new ArrayList<>();
    Integer fromTag;
    Integer toTag;
    String sourceString;

    public DigitsContainer(Integer fromTag, Integer toTag, String stringInfo) {
        this.fromTag   = fromTag;
        this.toTag     = toTag;
        this.sourceString = stringInfo;
    }

    //添加一个新的元素
    private void addItem(int value) {
        //每个元素乘以fromTag
        for (int i = 0; i < values.size(); i++) {
            currentObjectMultiply(i);
        }
        //把新数位加到最低位上
        firstObjectAddValue(value);

        Integer abandonNum = 0;
        Integer additionNum = 0;
        // The loop bound reads values.size() on every pass, so digits appended as carries are
        // themselves normalised. Example: in radix 10 a lone digit 11 becomes [1] plus an appended
        // carry 1, the next pass keeps that 1, and the output is "11".
        for (int i = 0; i < values.size(); i++) {
            Integer objectValue = values.get(i);
                additionNum  = objectValue / toTag;//当前位向下一位的进位
            if(i + 1 != values.size()) { //如果后面还有元素，那么和后一的位进行相加
                values.set(i + 1, values.get(i + 1) + additionNum);
            } else { //如果是最后一个数据，进位大于0时新建一个元素append到数组中
                if(additionNum > 0) {
                    values.add(additionNum);
                }
            }
            abandonNum  = objectValue % toTag;//当前位保留的值
            values.set(i, abandonNum);
        }
    }

    private void currentObjectMultiply(Integer top) {
        int value = values.get(top);
        value *= this.fromTag;
        values.set(top, value);
    }

    private void firstObjectAddValue(Integer value) {
        // A zero digit is skipped, so while the list is empty, leading zeros add nothing. Input
        // made only of zeros leaves the list empty.
        if(value > 0) {
            if(values.size() != 0) { //如果之前有元素，那么把最低位加上value
                Integer firstObject = values.get(0);
                firstObject += value;
                values.set(0, firstObject);
            }
            else { //如果还没有元素那么直接添加
                values.add(value);
            }
        }
    }

    //转换为toTag进制的字符串，从最高位开始输出，不用再对其进行reverse
    public String convert(){
        Integer length = sourceString.length();
        for(Integer i = 0; i < length; i++) {
            int value = sourceString.charAt(i);
            // For any source radix other than 16, each char is taken as its offset from '0'. Only
            // radix 16 maps letters, lowercasing them first so 'F' and 'f' both become 15.
            if(fromTag != 16) {
                value -= '0';
                addItem(value);
            }
            else {
                if(value <= '9') {
                    value -= '0';
                }
                else {
                    value = Character.toLowerCase((char)value);
                    value = value - 'a' + 10;
                }
                addItem(value);
            }
        }
        if(values.size() != 0) {
            StringBuffer sb = new StringBuffer();
            for(Integer v = values.size() - 1; v >= 0; v--) {
                Integer value = values.get(v);
                if(toTag != 16) {
                    sb.append(value.toString());
                }
                else {
                    String hexString = Integer.toHexString(value);
                    sb.append(hexString);
                }
            }
            return sb.toString();
        }
        return "";
    }
}
