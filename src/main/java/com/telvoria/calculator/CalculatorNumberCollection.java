/*
 * Wraps the arithmetic helpers of NumbericUtil for double, BigDecimal and String operands, and
 * records failures instead of throwing them. Every failure becomes a CalculatorError that is
 * appended to the list passed to the constructor, tagged with the syntax tree node or a text
 * position. The caller owns that list and may share it across many calls, so isError reports
 * errors from any earlier call as well. Most double methods return 0 on failure after checking for
 * NaN or infinity, and most BigDecimal and String methods return null. The gcd and lcm methods
 * chain the other operations and stop at the first recorded error.
 */
package com.telvoria.calculator;

import com.telvoria.foundation.NumbericUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 *  数字错误集合类
 */
public class CalculatorNumberCollection
{
    /** 错误数组 */
    private List< CalculatorError > errayArray = null;

    /**
     * Constructor
     * @param errayArray 错误数组
     */
    public CalculatorNumberCollection(List< CalculatorError > errayArray )
    {
        // Only the reference is kept, so errors land directly in the caller's list. A null list
        // fails with NullPointerException at the first recorded error or the first isError call.
        this.errayArray = errayArray;
    }

    /**
     * 处理异常
     * 
     * @param exception
     *            异常对象
     * @param numberTree
     *            语法树
     */
    private void dealWithExcetpion( Exception exception, NumberTreeNode numberTree )
    {
        // ===============================================================================================================================
        //
        // 1.0 生成错误对象
        // 
        // ===============================================================================================================================
        CalculatorError error = CalculatorError.errorWithCode( numberTree, exception.getLocalizedMessage() );

        // ===============================================================================================================================
        //
        // 2.0 将错误信息添加到数组之中
        //
        // ===============================================================================================================================
        this.errayArray.add( error );
    }

    /**
     * 处理异常
     *
     * @param errorCode
     *            错误代码
     * @param elementIndex
     *            开始位置
     * @param elementLength
     *            长度
     */
    private void dealWithExcetpion( String errorCode, int elementIndex, int elementLength)
    {
        // ===============================================================================================================================
        //
        // 1.0 生成错误对象
        //
        // ===============================================================================================================================
        CalculatorError error = CalculatorError.errorWithCode( elementIndex, elementLength, errorCode );

        // ===============================================================================================================================
        //
        // 2.0 将错误信息添加到数组之中
        //
        // ===============================================================================================================================
        this.errayArray.add( error );
    }

    /**
     * 绝对值
     *
     * @param value
     *            数字
     * @param numberTree
     *            语法树
     * @return 绝对值
     */
    public double absoluteDecimal( double value, NumberTreeNode numberTree )
    {
        // Stays 0 on every failure path, so a caller must use isError to tell a real zero from a
        // failed call.
        double result = 0;

        // The try covers both the helper call and the validity check, so an exception thrown by
        // either is recorded the same way.
        try
        {
            // ====================================================================================================
            //
            // 1.0 计算绝对值
            //
            // ====================================================================================================
            result = NumbericUtil.absoluteDecimal( value );

            // ====================================================================================================
            //
            // 2.0 检测是否有得表示的数字
            //
            // ====================================================================================================
            boolean isNumber = this.isValidDecimalNumber( result, numberTree );
            // isValidDecimalNumber has already appended the NaN or overflow error, so this branch
            // only has to return the fallback 0.
            if ( !isNumber )
            {
                return 0;
            }
        }
        catch ( Exception exception )
        {
            // The exception's localized message is used as the error code on the tree node.
            this.dealWithExcetpion( exception, numberTree );
            return 0;
        }

        // 3. 返回计算结果
        return result;
    }

    /**
     * 绝对值
     *
     * @param value
     *            数字
     * @param numberTree
     *            语法树
     * @return 绝对值
     */
    public BigDecimal absoluteDecimal( BigDecimal value, NumberTreeNode numberTree )
    {
        // Stays null if the helper throws, which is how the BigDecimal variants report failure
        // alongside the recorded error.
        BigDecimal result = null;

        try
        {
            // ====================================================================================================
            //
            // 1.0 计算绝对值
            //
            // ====================================================================================================
            result = NumbericUtil.absoluteDecimal( value );
        }
        catch ( Exception exception )
        {
            // No validity check follows for BigDecimal, because the BigDecimal overload of
            // isValidDecimalNumber always returns true.
            this.dealWithExcetpion( exception, numberTree );
        }

        // 2. 返回计算结果
        return result;
    }


    /**
     * 加法精确计算
     * @param number1 被加数
     * @param number2 加数
     * @param numberTree 语法树
     * @return 和
     */
    public BigDecimal addDecimal( String number1, String number2, NumberTreeNode numberTree )
    {
        // Null is the failure value. The String operands are handed to the helper unparsed.
        BigDecimal result = null;

        // Any exception from the helper, whatever its cause, is turned into a recorded error here.
        try
        {
            // ====================================================================================================
            //
            // 1.0 执行加法
            //
            // ====================================================================================================
            result = NumbericUtil.addDecimal( number1, number2 );
        }
        catch ( Exception exception )
        {
            // After recording, execution falls through and returns the still-null result.
            this.dealWithExcetpion( exception, numberTree );
        }

        // Either the sum or null. When it is null, the error list has grown by one.
        return result;
    }

    /**
     * 加法精确计算
     * @param number1 被加数
     * @param number2 加数
     * @param numberTree 语法树
     * @return 和
     */
    public BigDecimal addDecimal( BigDecimal number1, BigDecimal number2, NumberTreeNode numberTree )
    {
        BigDecimal result = null;

        try
        {
            // ====================================================================================================
            //
            // 1.0 执行加法
            //
            // ====================================================================================================
            result = NumbericUtil.addDecimal( number1, number2 );
        }
        catch ( Exception exception )
        {
            this.dealWithExcetpion( exception, numberTree );
        }

        return result;
    }


    /**
     * 加法
     * @param number1 被加数
     * @param number2 加数
     * @param numberTree 语法树
     * @return 和
     */
    public double addDouble( double number1, double number2, NumberTreeNode numberTree )
    {
        // Stays 0 for both an invalid result and a thrown exception.
        double result = 0;

        try
        {
            // ====================================================================================================
            //
            // 1.0 执行加法
            //
            // ====================================================================================================
            result = NumbericUtil.addDouble( number1, number2 );
            //
            // 2.0 检测是否为有效结果
            //
            boolean isNumber = this.isValidDecimalNumber( result, numberTree );
            // The result is checked, not the operands. For example, adding Double.MAX_VALUE to
            // itself gives positive infinity, which records CalculateNumberOverflow and returns 0.
            if ( !isNumber )
            {
                return 0;
            }
        }
        catch ( Exception exception )
        {
            // Records the exception message and returns 0 rather than any partial result.
            this.dealWithExcetpion( exception, numberTree );
            return 0;
        }

        return result;
    }

    /**
     * 加法精确计算
     * @param number1 被加数
     * @param number2 加数
     * @param numberTree 语法树
     * @return 和
     */
    public BigDecimal addDoubleReturnDeicmal(double number1, double number2, NumberTreeNode numberTree )
    {
        // Remains null when either operand is rejected or the helper throws.
        BigDecimal number = null;

        try
        {
            // ====================================================================================================
            //
            // 0.1 检测是否为有效数字
            //
            // ====================================================================================================
            boolean isNumber1 = this.isValidDecimalNumber( number1, numberTree );
            // Unlike addDouble, this checks the operands before adding. The first invalid operand
            // stops the method, so at most one validity error is recorded. For example, number1 =
            // NaN gives one CalculateNotAValidNumber error and a null result.
            if ( !isNumber1 )
            {
                return number;
            }
            // Reached only if number1 passed. An infinite number2 records an overflow error with
            // the matching sign symbol.
            boolean isNumber2 = this.isValidDecimalNumber( number2, numberTree );
            if ( !isNumber2 )
            {
                return number;
            }

            // ====================================================================================================
            //
            // 1.0 执行运算
            //
            // ====================================================================================================
            number = NumbericUtil.addDoubleReturnDeicmal( number1, number2 );
        }
        catch ( Exception exception )
        {
            // The result stays null after the exception message is recorded.
            this.dealWithExcetpion( exception, numberTree );
        }

        return number;
    }


    /**
     * 角度转为弧度
     * @param degree 角度
     * @param numberTree 语法树
     * @return 弧度
     */
    public double converDegreeToRadians( double degree, NumberTreeNode numberTree )
    {
        // There is no try block here, so an exception from the helper propagates to the caller
        // instead of being recorded.
        double radians = NumbericUtil.convertDegreeToRadians( degree );

        // The boolean is ignored. A NaN or infinite value is recorded as an error but still
        // returned unchanged, not replaced by 0.
        this.isValidDecimalNumber( radians, numberTree );

        return radians;
    }

    /**
     * 角度转为弧度
     * @param degree 角度
     * @param numberTree 语法树
     * @return 弧度
     */
    public BigDecimal converDegreeToRadians( BigDecimal degree, NumberTreeNode numberTree )
    {
        // Null on failure. There is no validity step, since BigDecimal values are always accepted.
        BigDecimal radians = null;

        try
        {
            // The helper may throw. The conversion is covered by the catch below.
            radians = NumbericUtil.convertDegreeToRadians( degree );
        }
        catch ( Exception exception )
        {
            // Records the exception message. The null radians value is then returned.
            this.dealWithExcetpion( exception, numberTree );
        }

        return radians;
    }

    /**
     * 弧度转为角度
     * @param radians 弧度
     * @param numberTree 语法树
     * @return 角度
     */
    public double converRadiansToDegree( double radians, NumberTreeNode numberTree )
    {
        // Not wrapped in try, so exceptions from the helper reach the caller unrecorded.
        double degree = NumbericUtil.convertRadiansToDegree( radians );

        // Like the degree-to-radian case, a NaN or infinite degree value is recorded but still
        // returned as it is.
        this.isValidDecimalNumber( degree, numberTree );

        return degree;
    }

    /**
     * 弧度转为角度
     * @param radians 弧度
     * @param numberTree 语法树
     * @return 角度
     */
    public BigDecimal converRadiansToDegree(BigDecimal radians, NumberTreeNode numberTree )
    {
        // Null on failure.
        BigDecimal degree = null;

        try
        {
            // The helper's exception, if any, is recorded below.
            degree = NumbericUtil.convertRadiansToDegree( radians );
        }
        catch ( Exception exception )
        {
            // The recorded code is the exception's localized message.
            this.dealWithExcetpion( exception, numberTree );
        }

        return degree;
    }

    /**
     * 除法
     * @param number1 被除数
     * @param number2 除数
     * @param numberTree 语法树
     * @return 商
     */
    public BigDecimal divideDecimal( String number1, String number2, NumberTreeNode numberTree )
    {
        // This String overload does no zero-divisor check of its own. Whatever the helper does
        // with a zero divisor, any exception it throws is recorded as its message.
        BigDecimal quotient = null;
        try
        {
            // ====================================================================================================
            //
            // 1.0 执行除法
            //
            // ====================================================================================================
            quotient = NumbericUtil.divideDecimal( number1, number2 );
        }
        catch ( Exception exception )
        {
            // The quotient stays null after the exception is recorded.
            this.dealWithExcetpion( exception, numberTree );
        }

        return quotient;
    }

    /**
     * 除法
     * @param number1 被除数
     * @param number2 除数
     * @param numberTree 语法树
     * @return 商
     */
    public BigDecimal divideDecimal( BigDecimal number1, BigDecimal number2, NumberTreeNode numberTree )
    {
        // Null either when the divisor is zero or when the helper throws.
        BigDecimal quotient = null;
        try
        {
            // ========================================================================================================
            //
            // 1.0 是否为除0错误
            //
            // ========================================================================================================
            boolean isZeroError = this.isDivisionZeroError( number2, numberTree );
            // isDivisionZeroError has already appended CalculateDivideZeroError, so the helper is
            // never called with a zero divisor.
            if ( isZeroError )
            {
                return null;
            }

            // ====================================================================================================
            //
            // 2.0 执行除法
            //
            // ====================================================================================================
            quotient = NumbericUtil.divideDecimal( number1, number2 );
        }
        catch ( Exception exception )
        {
            // Reached only for exceptions raised after the zero check, which are recorded by their
            // message.
            this.dealWithExcetpion( exception, numberTree );
        }

        return quotient;
    }


    /**
     * 除法
     * @param number1 被除数
     * @param number2 除数
     * @param numberTree 语法树
     * @return 商
     */
    public double divideDouble( double number1, double number2, NumberTreeNode numberTree )
    {
        // Falls back to 0 on every failure path.
        double quotient = 0;
        try
        {
            // ====================================================================================================
            //
            // 1.0 执行除法
            //
            // ====================================================================================================
            quotient = NumbericUtil.divideDouble( number1, number2 );

            // ====================================================================================================
            //
            // 2.0 检测是否为有效数字
            //
            // ====================================================================================================
            boolean isNumber1 = this.isValidDecimalNumber( quotient, numberTree );
            // There is no zero-divisor check before dividing, so only the quotient is tested. If
            // the helper returns infinity or NaN, that value is recorded as overflow or
            // not-a-number and 0 is returned.
            if ( !isNumber1 )
            {
                return 0;
            }
        }
        catch ( Exception exception )
        {
            // An exception is recorded and 0 returned, the same value as an invalid quotient.
            this.dealWithExcetpion( exception, numberTree );
            return 0;
        }

        return quotient;
    }

    /**
     * 最大公约数：辗转相除法
     * @param number1 操作数1
     * @param number2 操作数2
     * @param numberTree 语法树
     * @return 最大公约数
     */
    public BigDecimal gcdDecimalNumber( BigDecimal number1, BigDecimal number2, NumberTreeNode numberTree )
    {

        // 如果其中有一个数为0就直接返回1
        if ( NumbericUtil.isSameDecimalZero( number1 ) || NumbericUtil.isSameDecimalZero( number2 ) )
        {
            // 除数不能为0
            this.errayArray.add( CalculatorError.errorWithCode( numberTree, "CalculateDivideZeroError" ) );

            // A zero operand records CalculateDivideZeroError and gives 1. The loop below never
            // runs with a zero starting value.
            return BigDecimal.ONE;
        }

        // This is the Euclidean algorithm on copies of the operands, with num1 as the current
        // divisor. For 12 and 18: 18 rem 12 is 6, then 12 rem 6 is 0, so num1 becomes 0 and num2 =
        // 6 is returned.
        BigDecimal num1 = number1;
        BigDecimal num2 = number2;
        // Stops when the divisor reaches zero. The previous divisor then holds the greatest common
        // divisor.
        while ( !NumbericUtil.isSameDecimalZero( num1 ) )
        {
            // 余数
            BigDecimal remainder = remainderDecimal( num2, num1, numberTree );
            // isError inspects the whole shared list, so an error recorded before this method was
            // called also ends the loop early with 1.
            if ( this.isError() )
            {
                return BigDecimal.ONE;
            }

            // 除数变为被除数
            num2 = num1;

            // 余数变为除数
            num1 = remainder;
        }

        // This is the last nonzero remainder. Any sign it has is whatever the remainder helper
        // produced.
        return num2;
    }

    /**
     * 取整
     * @param value 数字
     * @param numberTree 语法树
     * @return 取整后的值
     */
    public double integerValue( double value, NumberTreeNode numberTree )
    {
        // Stays 0 on any failure.
        double result = 0;

        try
        {
            // The helper's result is checked right after, so a NaN or infinite input that comes
            // through unchanged is recorded and replaced by 0.
            result = NumbericUtil.integerValue( value );

            boolean isNumber = this.isValidDecimalNumber( result, numberTree );
            if ( !isNumber )
            {
                // The error is already recorded by isValidDecimalNumber.
                return 0;
            }
        }
        catch ( Exception exception )
        {
            // The exception message is recorded and 0 returned.
            this.dealWithExcetpion( exception, numberTree );
            return 0;
        }

        // Reached only when the helper succeeded and produced a finite number.
        return result;
    }

    /**
     * 取整
     * @param value 数字
     * @param numberTree 语法树
     * @return 取整后的值
     */
    public BigDecimal integerValue( BigDecimal value, NumberTreeNode numberTree )
    {
        // Null on failure, with no validity check for BigDecimal.
        BigDecimal result = null;

        try
        {
            // Exceptions from the helper are caught below.
            result = NumbericUtil.integerValue( value );
        }
        catch ( Exception exception )
        {
            // The recorded code is the exception's localized message.
            this.dealWithExcetpion( exception, numberTree );
        }

        // Either the truncated value or null.
        return result;
    }



    /**
     * 是否除0错误
     *
     * @param number
     *            数字
     * @param numberTree
     *            语法树
     * @return true:除0, false:非除0
     */
    public boolean isDivisionZeroError( double number, NumberTreeNode numberTree )
    {
        // 数字精度级别
        boolean result = CalculatorUtils.checkDiffSameNumber( number, 0 );

        // The check is an absolute tolerance of DBL_EPSILON, about 2.22e-16, not an exact
        // comparison. A divisor of 1e-17 therefore counts as zero, while 1e-15 does not.
        if ( !result )
        {
            return false;
        }

        // 除数不能为0
        this.errayArray.add( CalculatorError.errorWithCode( numberTree, "CalculateDivideZeroError" ) );

        // The error has been appended before returning true, so callers only need to bail out.
        return true;
    }

    /**
     * 是否除0错误
     *
     * @param number
     *            数字
     * @param numberTree
     *            语法树
     * @return true:除0, false:非除0
     */
    public boolean isDivisionZeroError( BigDecimal number, NumberTreeNode numberTree )
    {
        // The zero test is delegated to the helper's BigDecimal comparison against
        // BigDecimal.ZERO.
        boolean result = NumbericUtil.isSameDecimal( number, BigDecimal.ZERO );

        if ( !result )
        {
            // Nothing is recorded for a nonzero divisor.
            return false;
        }

        // 除数不能为0
        this.errayArray.add( CalculatorError.errorWithCode( numberTree, "CalculateDivideZeroError" ) );

        // Reports true only after the divide-by-zero error has been added.
        return true;
    }

    /**
     * 是否有错误
     * 
     * @return true: 有错, false: 无错
     */
    public boolean isError()
    {
        // Any entry counts, whether it came from this object, another user of the same list, or
        // the caller.
        boolean result = false;

        // Only the size is checked, never the error codes themselves.
        if ( this.errayArray.size() != 0 )
        {
            // Returns at the first sign of any recorded error.
            return true;
        }
        // Reached only when the list is empty.
        return result;
    }

    /**
     * 两数字是否相等
     * @param left 等式左边数字
     * @param right 等式右边数字
     * @param numberTree 语法树
     * @return true:相等, false:不相等
     */
    public boolean isSameDecimal( String left, String right, NumberTreeNode numberTree )
    {
        // False on exception, so a failed comparison looks like "not equal" unless isError is
        // checked.
        boolean result = false;
        try
        {
            // The helper receives the raw strings.
            result = NumbericUtil.isSameDecimal( left, right );
        }
        catch ( Exception exception )
        {
            // Records the exception message. The false result then falls through.
            this.dealWithExcetpion( exception, numberTree );
        }
        // The comparison result, or false after a recorded error.
        return result;
    }


    /**
     * 是否为有效数字
     *
     * @param number
     *            数字
     * @param numberTree
     *            语法树
     * @return true:是;false:否
     */
    public boolean isValidDecimalNumber( double number, NumberTreeNode numberTree )
    {
        // NaN is recorded as CalculateNotAValidNumber and reported as invalid.
        if ( Double.isNaN( number ) )
        {
            // ====================================================================================================
            //
            // 1.0 不是有效数字
            //
            // ====================================================================================================
            this.errayArray.add( CalculatorError.errorWithCode( numberTree, "CalculateNotAValidNumber" ) );
            // Returns before the infinity check, so NaN yields exactly one error.
            return false;
        }

        // Positive or negative infinity is recorded as CalculateNumberOverflow. The extra argument
        // is the infinity sign, prefixed with a minus sign when the value is negative.
        if ( Double.isInfinite( number ) )
        {
            // ====================================================================================================
            //
            // 2.0 为溢出
            //
            // ====================================================================================================
            this.errayArray.add( CalculatorError.errorWithCode( numberTree, "CalculateNumberOverflow", number > 0 ? "\u221E" : "\u2212\u221E" ) );
            // Every double caller treats this false as "error already recorded".
            return false;
        }

        // Any finite double, including 0, counts as valid.
        return true;
    }

    /**
     * 是否为有效数字(总是有效)
     * @param numberNode 数字
     * @param startIndex 开始位置
     * @param length 长度
     * @return true
     */
    public boolean isValidDecimalNumber( BigDecimal numberNode, int startIndex, int length )
    {
        // The position-based overload never records an error and always returns true.
        return true;
    }

    /**
     * 是否为有效数字(总是有效)
     * @param numberNode 数字
     * @param numberTree 语法树
     * @return true
     */
    public boolean isValidDecimalNumber( BigDecimal numberNode, NumberTreeNode numberTree )
    {
        // Every BigDecimal value is accepted, so no BigDecimal path gains a validity error from
        // here.
        return true;
    }

    /**
     * 最小公倍数
     * @param number1 操作数1
     * @param number2 操作数2
     * @param numberTree 语法树
     * @return 最小公倍数
     */
    public BigDecimal lcmDecimalNumber( BigDecimal number1, BigDecimal number2, NumberTreeNode numberTree )
    {
        // Stays 1 whenever the gcd or the multiplication records an error, mirroring the fallback
        // value of gcdDecimalNumber.
        BigDecimal result = BigDecimal.ONE;

        // ====================================================================================================
        //
        // 0.1 计算最大公约数
        //
        // ====================================================================================================
        BigDecimal gcd = this.gcdDecimalNumber( number1, number2, numberTree );
        // This computes lcm = product / gcd. For 4 and 6: gcd 2, product 24, 24 / 2 = 12. A zero
        // operand makes gcd record an error, so 1 is returned.
        if ( !this.isError() )
        {
            // ====================================================================================================
            //
            // 计算乘积
            //
            // ====================================================================================================
            BigDecimal multiplication = this.multiplyDecimal(number1, number2, numberTree);
            // Like every isError check, this also sees errors recorded before the call.
            if ( !this.isError() )
            {
                //
                // 计算商
                //
                result = this.divideDecimal( multiplication, gcd, numberTree );
                if ( !this.isError() )
                {

                }
            }
        }

        return result;
    }

    /**
     * 乘法运算
     * @param number1 乘数
     * @param number2 被乘数
     * @param numberTree 语法树
     * @return 乘积
     */
    public double multiplyDecimal( double number1, double number2, NumberTreeNode numberTree )
    {
        // Nothing is recorded here. Exceptions propagate and an infinite product is returned as it
        // is.
        double multiplication = NumbericUtil.multiplyDecimal( number1, number2  );

        // The raw product of the helper.
        return  multiplication;
    }

    /**
     * 乘法运算
     * @param number1 乘数
     * @param number2 被乘数
     * @param numberTree 语法树
     * @return 乘积
     */
    public BigDecimal multiplyDecimal( String number1, String number2, NumberTreeNode numberTree )
    {
        // Null on failure.
        BigDecimal multiplication = null;
        try
        {
            // ====================================================================================================
            //
            // 1.0 执行运算
            //
            // ====================================================================================================
            multiplication = NumbericUtil.multiplyDecimal( number1, number2  );
        }
        catch ( Exception exception )
        {
            // Records the exception message for the String multiplication.
            this.dealWithExcetpion( exception, numberTree );
        }

        // Either the product or null.
        return multiplication;
    }

    /**
     * 乘法运算
     * @param number1 乘数
     * @param number2 被乘数
     * @param numberTree 语法树
     * @return 乘积
     */
    public BigDecimal multiplyDecimal( BigDecimal number1, BigDecimal number2, NumberTreeNode numberTree )
    {
        // Null on failure.
        BigDecimal multiplication = null;
        try
        {
            // ====================================================================================================
            //
            // 1.0 执行运算
            //
            // ====================================================================================================
            multiplication = NumbericUtil.multiplyDecimal( number1, number2  );
        }
        catch ( Exception exception )
        {
            // Records the exception message for the BigDecimal multiplication.
            this.dealWithExcetpion( exception, numberTree );
        }

        // Either the product or null.
        return multiplication;
    }

    /**
     * 负数
     * @param value 数字
     * @param numberTree 语法树
     * @return 负数
     */
    public double negativeDecimal( double value, NumberTreeNode numberTree )
    {
        // Stays 0 if the helper throws. The negated value is not checked for NaN or infinity.
        double result = 0;

        try
        {
            // The helper's result is returned as computed.
            result = NumbericUtil.negativeDecimal( value );
        }
        catch ( Exception exception )
        {
            // The exception is recorded, and 0 is returned through the normal path.
            this.dealWithExcetpion( exception, numberTree );
        }

        // Either the negated value or 0.
        return result;
    }

    /**
     * 负数
     * @param value 数字
     * @param numberTree 语法树
     * @return 负数
     */
    public BigDecimal negativeDecimal( BigDecimal value, NumberTreeNode numberTree )
    {
        // Null on failure.
        BigDecimal result = null;

        try
        {
            // Exceptions from the helper are caught below.
            result = NumbericUtil.negativeDecimal( value );
        }
        catch ( Exception exception )
        {
            // The recorded code is the exception's localized message.
            this.dealWithExcetpion( exception, numberTree );
        }

        // Either the negated value or null.
        return result;
    }

    /**
     * 求幂
     * @param number 底数
     * @param offset 幂级数
     * @param numberTree 语法树
     * @return 幂
     */
    public BigDecimal pow( BigDecimal number, int offset, NumberTreeNode numberTree )
    {
        // The exponent is a plain int. Null on failure.
        BigDecimal pow = null;
        try
        {
            // Exceptions from the helper are caught below.
            pow = NumbericUtil.pow( number, offset );
        }
        catch ( Exception exception )
        {
            // The recorded code is the exception's localized message.
            this.dealWithExcetpion( exception, numberTree );
        }

        // Either the power or null.
        return  pow;
    }

    /**
     * 倒数
     *
     * @param value
     *            数字
     * @param numberTree
     *            语法树
     * @return 倒数
     */
    public double reciprocal( double value, NumberTreeNode numberTree )
    {
        // Stays 0 on every failure path.
        double result = 0;

        try
        {
            // ====================================================================================================
            //
            // 1.0 除0错误
            //
            // ====================================================================================================
            boolean isZeroError = this.isDivisionZeroError( value, numberTree );
            // The epsilon-based zero test rejects values such as 1e-20 before dividing, recording
            // CalculateDivideZeroError.
            if ( isZeroError )
            {
                // The error is already recorded by isDivisionZeroError.
                return 0;
            }
            // ====================================================================================================
            //
            // 2.0 计算倒数
            //
            // ====================================================================================================
            result = NumbericUtil.reciprocal( value );

            // ====================================================================================================
            //
            // 3.0 检测是否有得表示的数字
            //
            // ====================================================================================================
            boolean isValidDecimal = this.isValidDecimalNumber( result, numberTree );
            // Checked again because an input just above the zero tolerance, such as 1e-310, can
            // still produce an infinite reciprocal, which is recorded as overflow.
            if ( !isValidDecimal )
            {
                return 0;
            }
        }
        catch ( Exception exception )
        {
            // The exception message is recorded and 0 returned.
            this.dealWithExcetpion( exception, numberTree );
            return 0;
        }

        // ========================================================================================================
        //
        // 4.0 返回计算结果
        //
        // ========================================================================================================
        return result;
    }

    /**
     * 倒数
     *
     * @param value
     *            数字
     * @param numberTree
     *            语法树
     * @return 倒数
     */
    public BigDecimal reciprocal( BigDecimal value, NumberTreeNode numberTree )
    {
        // Null on failure.
        BigDecimal result = null;

        try
        {
            // ====================================================================================================
            //
            // 1.0 除0错误
            //
            // ====================================================================================================
            boolean isZeroError = this.isDivisionZeroError( value, numberTree );
            // Returns null straight after the divide-by-zero error is recorded.
            if ( isZeroError )
            {
                return null;
            }
            // ====================================================================================================
            //
            // 2.0 计算倒数
            //
            // ====================================================================================================
            result = NumbericUtil.reciprocal( value );
        }
        catch ( Exception exception )
        {
            // The recorded code is the exception's localized message.
            this.dealWithExcetpion( exception, numberTree );
        }

        // ========================================================================================================
        //
        // 3.0 返回计算结果
        //
        // ========================================================================================================
        return result;
    }

    /**
     * 求余
     * @param dividend 被除数
     * @param divisor 除数
     * @param numberTree 语法树
     * @return 余数
     */
    public double remainderDecimal( double dividend, double divisor, NumberTreeNode numberTree )
    {
        // The fallback here is 1, not 0. Both a zero divisor and a thrown exception leave the
        // returned remainder at 1.
        double remainder = 1;
        try
        {
            // ====================================================================================================
            //
            // 1.0 除数不能为0
            //
            // ====================================================================================================
            boolean isError = this.isDivisionZeroError( divisor, numberTree );
            // For example, remainderDecimal(7, 0) records CalculateDivideZeroError and returns 1.
            if ( isError )
            {
                return 1;
            }

            // ====================================================================================================
            //
            // 2.0 执行求余
            //
            // ====================================================================================================
            remainder = NumbericUtil.remainderDecimal( dividend, divisor );

        }
        catch ( Exception exception )
        {
            // After recording, the initial 1 is returned because remainder was never reassigned.
            this.dealWithExcetpion( exception, numberTree );
        }

        return remainder;
    }

    /**
     * 求余
     * @param dividend 被除数
     * @param divisor 除数
     * @param numberTree 语法树
     * @return 余数
     */
    public BigDecimal remainderDecimal( String dividend, String divisor, NumberTreeNode numberTree )
    {

        // This String overload has no zero-divisor check of its own. Any exception from the helper
        // is recorded.
        BigDecimal remainder = null;
        try
        {
            // ====================================================================================================
            //
            // 1.0 执行求余
            //
            // ====================================================================================================
            remainder = NumbericUtil.remainderDecimal( dividend, divisor );

        }
        catch ( Exception exception )
        {
            // The recorded code is the exception's localized message.
            this.dealWithExcetpion( exception, numberTree );
        }

        // Either the remainder or null.
        return remainder;
    }

    /**
     * 求余
     * @param dividend 被除数
     * @param divisor 除数
     * @param numberTree 语法树
     * @return 余数
     */
    public BigDecimal remainderDecimal( BigDecimal dividend, BigDecimal divisor, NumberTreeNode numberTree )
    {
        // Null on failure. gcdDecimalNumber relies on this overload, swapping the operands each
        // pass.
        BigDecimal remainder = null;
        try
        {
            // ====================================================================================================
            //
            // 1.0 除数不能为0
            //
            // ====================================================================================================
            boolean isError = this.isDivisionZeroError( divisor, numberTree );
            // A zero divisor is recorded as CalculateDivideZeroError and returns null without
            // calling the helper.
            if ( isError )
            {
                return null;
            }

            // ====================================================================================================
            //
            // 2.0 执行求余
            //
            // ====================================================================================================
            remainder = NumbericUtil.remainderDecimal( dividend, divisor );

        }
        catch ( Exception exception )
        {
            // The recorded code is the exception's localized message.
            this.dealWithExcetpion( exception, numberTree );
        }

        // Either the remainder or null.
        return remainder;
    }


    /**
     * 字符串转精确浮点数类型
     * 
     * @param number
     *            数字
     * @param pos
     *            开始位置
     * @param length
     *            长度
     * @return 精确浮点数
     */
    public BigDecimal stringToDecimal( String number, int pos, int length )
    {
        // Null on failure. This overload reports by text position and length rather than by tree
        // node.
        BigDecimal result = null;

        try
        {
            result = NumbericUtil.stringToDecimal( number );
        }
        catch ( Exception exception )
        {
            // Whatever the exception, the code recorded is always CalculateNotAValidNumber, placed
            // at pos with the given length.
            this.dealWithExcetpion( "CalculateNotAValidNumber", pos, length );

            // Returns the still-null result once the position-based error has been recorded.
            return result;
        }

        return result;
    }

    /**
     * 字符串转精确浮点数类型
     *
     * @param number
     *            数字
     * @param numberTree
     *            语法树
     * @return 精确浮点数
     */
    public BigDecimal stringToDecimal( String number, NumberTreeNode numberTree )
    {
        // Null on failure.
        BigDecimal result = null;

        try
        {
            result = NumbericUtil.stringToDecimal( number );
        }
        catch ( Exception exception )
        {
            // Unlike the position-based overload, this one records the exception's own message on
            // the tree node.
            this.dealWithExcetpion( exception, numberTree );

            return result;
        }

        // Either the parsed value or null.
        return result;
    }

    /**
     * 减法精确计算
     * @param number1 被减数
     * @param number2 减数
     * @param numberTree 语法树
     * @return 差
     */
    public BigDecimal subtractDecimal( String number1, String number2, NumberTreeNode numberTree )
    {
        // Null on failure.
        BigDecimal result = null;
        try
        {
            // ====================================================================================================
            //
            // 1.0 执行计算
            //
            // ====================================================================================================
            result = NumbericUtil.subtractDecimal( number1, number2 );
        }
        catch ( Exception exception )
        {
            // The recorded code is the exception's localized message.
            this.dealWithExcetpion( exception, numberTree );
        }

        return result;
    }

    /**
     * 减法精确计算
     * @param number1 被减数
     * @param number2 减数
     * @param numberTree 语法树
     * @return 差
     */
    public BigDecimal subtractDecimal( BigDecimal number1, BigDecimal number2, NumberTreeNode numberTree )
    {
        // Null on failure.
        BigDecimal result = null;
        try
        {
            // ====================================================================================================
            //
            // 1.0执行计算
            //
            // ====================================================================================================
            result = NumbericUtil.subtractDecimal( number1, number2 );
        }
        catch ( Exception exception )
        {
            // The recorded code is the exception's localized message.
            this.dealWithExcetpion( exception, numberTree );
        }

        return result;
    }

    /**
     * 减法计算
     * @param number1 被减数
     * @param number2 减数
     * @param numberTree 语法树
     * @return 差
     */
    public double subtractDouble( double number1, double number2, NumberTreeNode numberTree )
    {
        // Stays 0 when an operand is rejected or the helper throws.
        double result = 0;
        try
        {
            // ====================================================================================================
            //
            // 0.0 是否为数字
            //
            // ====================================================================================================
            boolean isNumber1 = this.isValidDecimalNumber( number1, numberTree );
            // Each operand is checked in turn, so at most one validity error is recorded.
            if ( !isNumber1 )
            {
                return 0;
            }
            // Only the operands are checked. The difference itself is returned as computed.
            boolean isNumber2 = this.isValidDecimalNumber( number2, numberTree );
            if ( !isNumber2 )
            {
                return 0;
            }

            // ====================================================================================================
            //
            // 1.0 执行计算
            //
            // ====================================================================================================
            result = NumbericUtil.subtractDouble( number1, number2 );
        }
        catch ( Exception exception )
        {
            // After recording, the initial 0 is returned.
            this.dealWithExcetpion( exception, numberTree );
        }

        return result;
    }
}
