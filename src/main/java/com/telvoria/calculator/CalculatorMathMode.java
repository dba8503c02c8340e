package com.telvoria.calculator;

/**
 * Two angle modes, each tied to an integer code. valueOf(int) maps a code back to its mode, and
 * any unknown code falls back to degrees.
 */
public enum CalculatorMathMode {


    CalculatorDegMode( 0 ),

    CalculatorRadMode( 1 ),
    ;

    /** 模式值 */
    private int value;

    /**
     * constructor
     * @param value 模式值
     */
    CalculatorMathMode( int value )
    {
        // The code is not final, and setValue can change it at runtime. That change affects every
        // user of the constant, including valueOf lookups.
        this.value = value;
    }

    /**
     * 根据模式值获取计算模式
     * @param value 模式值
     * @return 计算模式, 未找到时为角度模式
     */
    public static CalculatorMathMode valueOf( int value )
    {
        // 1. 遍历
        for ( CalculatorMathMode calculatorMode : CalculatorMathMode.values() )
        {
            // ( 1 ) 正常值
            if ( calculatorMode.getValue() == value )
            {
                // This is the first match in declaration order, so if setValue makes two codes
                // equal, the earlier constant wins.
                return calculatorMode;
            }
        }

        // 2. 默认值
        return CalculatorMathMode.CalculatorDegMode;
    }

    /**
     * 获取value的值
     *
     * @return value的值
     */
    public int getValue() { return value; }

    /**
     * 设置value的值
     *
     * @param value  value的值
     */
    public void setValue(int value) { this.value = value; }


}
