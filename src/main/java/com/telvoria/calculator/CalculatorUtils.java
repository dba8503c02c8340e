/*
 * Holds shared numeric helpers for the calculator. A double machine epsilon is computed once when
 * the class loads, and the tolerance-based comparisons of doubles build on it. There are also
 * fixed option lists for angle modes, decimal places, display styles and rounding modes.
 * CalculatorNumberCollection uses checkDiffSameNumber from here to treat near-zero divisors as
 * zero.
 */
package com.telvoria.calculator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 公式公用工具类
 */
public class CalculatorUtils
{
    /** 最大小数位数 */
    public static final Integer DecimalPlacesDefaultValue = Integer.valueOf( 37 );

    /** DBL_EPSILON */
    public static double DBL_EPSILON =  calculateMachineEpsilonDouble();

    /**
     * 计算机器最小误差
     * @return 机器最小误差
     */
    public static double calculateMachineEpsilonDouble()
    {
       // Halving starts from 1, so every candidate is a power of two.
       double machEps = 1;

       // The loop stops at the first machEps whose half no longer changes 1.0. For IEEE doubles
       // this gives 2^-52, about 2.22e-16.
       do {
              machEps /= 2.0;

       } while ( ( machEps / 2.0 ) + 1.0 != 1.0 );

        return machEps;
    }

    /**
     * 计算机器最小误差
     * @return 机器最小误差
     */
    public static float calculateMachineEpsilonFloat()
    {
        // The float variant does its arithmetic in double and casts the sum to float before
        // comparing. This stops at 2^-23, because 1 + 2^-24 rounds to 1.0f.
        float machEps = 1;

        do {
            machEps /= 2.0;
         } while ( (float) ( ( machEps / 2.0 ) + 1.0 ) != 1.0 );

        return machEps;
    }


    /**
     * 获取计算模式数组
     * @return 计算模式数组
     */
    public static List< CalculatorMathMode > calculatorModes()
    {
        List< CalculatorMathMode > types = new ArrayList< CalculatorMathMode >();

        types.add( CalculatorMathMode.CalculatorDegMode );
        types.add( CalculatorMathMode.CalculatorRadMode );

        return types;
    }

    /**
     * 检测两数是否一致
     * @param left
     * @param right
     * @return
     */
    public static boolean checkDiffSameNumber( double left, double right )
    {
        // This is an absolute tolerance, so tiny magnitudes such as 1e-300 compare equal to 0.
        boolean estimated = Math.abs(  right - left )  < DBL_EPSILON;

        return estimated;
    }

    /**
     * 第1个参数是否大于第2个参数
     * @param left
     * @param right
     * @return
     */
    public static boolean checkGreaterThan( double left, double right )
    {
        // Differences within epsilon count as not greater, so 1.0 against 1.0 + 1e-17 gives false.
        boolean estimated = ( left - right ) > DBL_EPSILON;

        return estimated;
    }
    /**
     * 第1个参数是否大于等于第2个参数
     * @param left
     * @param right
     * @return
     */
    public static boolean checkGreaterThanOrEqual( double left, double right )
    {
        // Values within epsilon of each other count as equal and therefore pass.
        boolean estimated = ( left - right ) > -DBL_EPSILON;

        return estimated;
    }
    /**
     * 第1个参数是否小于第2个参数
     * @param left
     * @param right
     * @return
     */
    public static boolean checkLessThan( double left, double right )
    {
        boolean estimated = ( right - left ) > DBL_EPSILON;

        return estimated;
    }

    /**
     * 第1个参数是否小于等于第2个参数
     * @param left
     * @param right
     * @return
     */
    public static boolean checkLessThanOrEqual( double left, double right )
    {
        boolean estimated = ( right - left ) > -DBL_EPSILON;

        return estimated;
    }

    /**
     * 获取小数位数设置数组
     * @return
     */
    public static List< Integer > decimalPlacesArray()
    {
        List< Integer > list = new ArrayList< Integer >();

        // Integer.MAX_VALUE comes first, ahead of the fixed counts.
        list.add( Integer.MAX_VALUE );

        // Adds 0 through 36, so the list has 38 entries in all.
        for ( int i = 0; i < CalculatorUtils.DecimalPlacesDefaultValue; i++ )
        {
            list.add( i );
        }

        return list;
    }

    /**
     * 获取数字类型显示样式数字类型数组
     * @return
     */
    public static List< NumberDisplayStyle > displayStyles()
    {
        List< NumberDisplayStyle > styles = new ArrayList< NumberDisplayStyle >();

        styles.add( NumberDisplayStyle.NumberDisplayStyleNone );
        styles.add( NumberDisplayStyle.NumberDisplayStyleDecimalStyle );
        styles.add( NumberDisplayStyle.NumberDisplayStyleCurrencyStyle );
        styles.add( NumberDisplayStyle.NumberDisplayStylePercentStyle );
        styles.add( NumberDisplayStyle.NumberDisplayStyleScientificStyle );

        return styles;
    }

    /**
     * 舍入法
     * @return
     */
    public static List< NumberRoundMode > roundModes()
    {
        List< NumberRoundMode > types = new ArrayList< NumberRoundMode >();

        types.add( NumberRoundMode.NumberRoundNone );
        types.add( NumberRoundMode.NumberRoundPlain );
        types.add( NumberRoundMode.NumberRoundUp );
        types.add( NumberRoundMode.NumberRoundDown );
        types.add( NumberRoundMode.NumberRoundBankers );

        return types;
    }


    /**
     * 是否为有效数字(总是返回false)
     * @param number
     * @return
     */
    public boolean isValidDecimalNumber( BigDecimal number )
    {
        return false;
    }
}
