package com.telvoria.calculator;

/**
 * The kinds of number constants and literals: none, default, e, pi, and hexadecimal, octal and
 * binary.
 */
public enum NumberConstType {

    /**
     * 数字常量类型：没有 <br>
     */
    NumberConstNone,
    /**
     * 数字常量类型：默认值 <br>
     */
    NumberConstDefault,

    /**
     * 数字常量类型：欧拉数 <br>
     */
    NumberConstEType,

    /**
     * 数字常量类型：PI <br>
     */
    NumberConstPIType,

    /**
     * 数字常量类型：十六进制 <br>
     */
    NumberConstHexType,

    /**
     * 数字常量类型：八进制 <br>
     */
    NumberConstOctType,

    /**
     * 数字常量类型：二进制 <br>
     */
    NumberConstBinType,

    ;
}
