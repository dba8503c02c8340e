package com.telvoria.foundation;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Random;

public class NumbericUtil {
	/**
	 * Mutable and shared; changing it alters every default rounding in this class.
	 */
	public static int roundPrecision = 15;
	
	
	/**
	 * e
	 * @return
	 */
	public static BigDecimal EDecimal() {
		return new BigDecimal("2.71828182845904523536028747135266250");
	}
	
	/**
	 * PI
	 * @return
	 */
	public static BigDecimal PIDecimal() {
		return new BigDecimal("3.14159265358979323846264338327950288");
	}
	
	/**
	 * 绝对值
	 * @param value
	 * @return
	 */
	public static double absoluteDecimal(double value) {
		if (!isNegative(value)) {
			return value;
		}
		else{
			return negativeDecimal(value);
		}
	}

	/**
	 * 绝对值
	 * @param value
	 * @return
	 */
	public static BigDecimal absoluteDecimal(BigDecimal value) {
		if (!isNegative(value)) {
			return value;
		}
		else{
			return negativeDecimal(value);
		}
	}
	
	/**
	 * 加法运算
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static BigDecimal addDecimal(String d1, String d2) {
		BigDecimal bd1 = new BigDecimal(d1);
		BigDecimal bd2 = new BigDecimal(d2);
		return bd1.add(bd2);
	}
	
	/**
	 * 加法运算
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static BigDecimal addDecimal(BigDecimal d1, BigDecimal d2) {
		return d1.add(d2);
	}
	
	/**
	 * 加法运算  提供精确的加法运算
	 * @param v1
	 * @param v2
	 * @return
	 */
	public static double addDouble(double v1, double v2) {
		// Going through Double.toString keeps the short decimal form, so 0.1 + 0.2 gives 0.3, not
		// 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}
	
	/**
	 * 加法运算  提供精确的加法运算
	 * @param v1
	 * @param v2
	 * @return
	 */
	public static BigDecimal addDoubleReturnDeicmal(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2);
	}
	
	/**
	 * 四舍六入
	 * 向最接近的数字舍入，如果与两个相邻数字的距离相等，则向相邻的偶数舍入。
	 * @param number
	 * @param precision
	 */
	public static BigDecimal bankRound(BigDecimal number, int precision) {
		return number.setScale(precision, BigDecimal.ROUND_HALF_EVEN);
	}
	
	/**
	 * 向上取整
	 */
	public static BigDecimal ceiling(BigDecimal number, int precision) {
		return number.setScale(precision, BigDecimal.ROUND_CEILING);
	}
	
	/**
	 * 角度转弧度
	 * @param d
	 * @return
	 */
	public static double convertDegreeToRadians(double d) {
		return Math.PI * d / 180.0;
	}
	
	/**
	 * 角度转弧度
	 * @param d
	 * @return
	 */
	public static BigDecimal convertDegreeToRadians(BigDecimal d) {
		BigDecimal b = multiplyDecimal(d, PIDecimal());
		if (b!=null) {
			return divideDecimal(b, new BigDecimal(180));
		}
		return b;
	}
	
	/**
	 * 弧度转角度
	 * @param r
	 * @return
	 */
	public static double convertRadiansToDegree(double r) {
		 return 180.0 * r / Math.PI;
	}
	
	/**
	 * 弧度转角度
	 * @param r
	 * @return
	 */
	public static BigDecimal convertRadiansToDegree(BigDecimal r) {
		BigDecimal b = multiplyDecimal(r, new BigDecimal(180));
		if (b!=null) {
			return divideDecimal(b, PIDecimal());
		}
		return b;
	}

	/**
	 * 四舍五入
	 * 
	 * 小数位数为精度减去整数部分长度，整数部分超出精度时小数位数为0，默认精度为15
	 * @param value
	 * @return
	 */
	public static BigDecimal decimalNumberByRoundingMathFunctionToScale(BigDecimal value) {
		return decimalNumberByRoundingMathFunctionToScale(value, roundPrecision);
	}
	
	/**
	 * 四舍五入
	 * 
	 * 小数位数为精度减去整数部分长度，整数部分超出精度时小数位数为0
	 * @param value
	 * @param precision 精度
	 * @return
	 */
	public static BigDecimal decimalNumberByRoundingMathFunctionToScale(BigDecimal value, int precision) {
		// Keeps about precision significant digits: 123.456789 with precision 5 has integer length
		// 3, so it rounds to 2 places, giving 123.46.
		int len = NumbericUtil.integerLength(value);
		if (len < precision) {
			int scale = precision - len;
			return NumbericUtil.round(value, scale);
		}
		else {
			// Integer parts at or beyond the precision are rounded to whole numbers, not cut to
			// significant digits.
			return NumbericUtil.round(value, 0);	
		}
	}

	/**
	 * 四舍五入
	 * 
	 * 小数位数为精度减去整数部分长度，整数部分超出精度时小数位数为0，默认精度为14
	 * @param value
	 * @return
	 */
	public static BigDecimal decimalNumberByRoundingMathFunctionToScaleMinusOne(BigDecimal value) {
		return decimalNumberByRoundingMathFunctionToScale(value, roundPrecision-1);
	}
	
	/**
	 * 四舍五入到roundPrecision位小数
	 * @param value
	 * @return
	 */
	public static BigDecimal decimalNumberByRoundingToScale(BigDecimal value) {
		// Fixed 15 decimal places, whatever the magnitude.
		return value.setScale(roundPrecision, BigDecimal.ROUND_HALF_UP);
	}
	
	/**
	 * 四舍五入到roundPrecision减一位小数
	 * @param value
	 * @return
	 */
	public static BigDecimal decimalNumberByRoundingToScaleMinusOne(BigDecimal value) {
		return value.setScale(roundPrecision-1, BigDecimal.ROUND_HALF_UP);
	}
	
	/**
	 * 除法运算
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static BigDecimal divideDecimal(String d1, String d2) {
		MathContext mc = new MathContext(NumbericUtil.dividePrecision(), RoundingMode.HALF_UP);
		BigDecimal bd1 = new BigDecimal(d1);
		BigDecimal bd2 = new BigDecimal(d2);
		return bd1.divide(bd2, mc);
	}
	
	/**
	 * 除法运算
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static BigDecimal divideDecimal(BigDecimal d1, BigDecimal d2) {
		// 50 significant digits with HALF_UP, so 1/3 does not throw for a non-terminating result;
		// a zero divisor still throws.
		return d1.divide(d2, new MathContext(NumbericUtil.dividePrecision(), RoundingMode.HALF_UP));
	}
	
	/**
	 * 除法运算 
	 * 当发生除不尽的情况时，按dividePrecision()位有效数字四舍五入。
	 * @param v1	 
	 * @param v2
	 * @return
	 */
	public static double divideDouble(double v1, double v2) {
		MathContext mc = new MathContext(NumbericUtil.dividePrecision(), RoundingMode.HALF_UP);
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.divide(b2, mc).doubleValue();
	}
	
	/**
	 * 除法精度
	 * @return
	 */
	public static int dividePrecision() {
		return 50;
	}
	
	/**
	 * double转浮点
	 * @param d
	 * @return
	 */
	public static BigDecimal doubleToDecimal(double d) {
		return new BigDecimal(Double.toString(d));
	}
	
	/**
	 * 向下取整
	 * @param number
	 * @param precision
	 * @return
	 */
	public static BigDecimal floor(BigDecimal number, int precision) {
		return number.setScale(precision, BigDecimal.ROUND_FLOOR);
	}
	
	/**
	 * 整数部分长度
	 * @param decimal
	 * @return
	 */
	public static int integerLength(BigDecimal decimal) {
		BigDecimal trunc = NumbericUtil.integerValue(decimal);
		int length = 0;
		// Zero has length 0, so values between -1 and 1 keep all precision digits as decimals.
		if (!NumbericUtil.isSameDecimal(trunc, BigDecimal.ZERO)) {
			length = trunc.abs().toString().length();
		}
		return length;
	}
	
	/**
	 * 取整值
	 * @param d 
	 * @return
	 */
	public static double integerValue(double d) {
		if (d > 0) {
			return Math.floor(d);
		}
		else{
			return Math.ceil(d);
		}
	}
	
	/**
	 * 取整值
	 * @param d
	 * @return
	 */
	public static BigDecimal integerValue(BigDecimal d) {
		BigDecimal remainder = remainderDecimal(d, BigDecimal.ONE);
		// setScale(0) without rounding is exact here because the remainder removed every
		// fractional digit.
		return subtractDecimal(d, remainder).setScale(0);
	}
	
	/**
	 * 大于
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean isGreateThanDecimal(double d1, double d2) {
		return d1 > d2 ? true : false;
	}
	
	/**
	 * 大于
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean isGreateThanDecimal(BigDecimal d1, BigDecimal d2) {
		int rs = d1.compareTo(d2);
		// compareTo here returns only -1, 0 or 1, so testing for 1 is exact.
		return rs == 1;
	}
	
	/**
	 * 大于或等于
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean isGreateThanOrEqualDecimal(BigDecimal d1, BigDecimal d2) {
		int rs = d1.compareTo(d2);
		return rs == 1 || rs == 0;
	}
	
	/**
	 * 是否为整数
	 * @param d
	 * @return
	 */
	public static boolean isIntegerValue (double d) {
		double floor = Math.floor(d);
		return d == floor ? true : false;
	}
	
	/**
	 * 是否为整数
	 * @param d
	 * @return
	 */
	public static boolean isIntegerValue (BigDecimal d) {
		// The scale test alone would miss values like 5.00, hence stripTrailingZeros.
		return d.signum() == 0 || d.scale() <= 0 || 
				d.stripTrailingZeros().scale() <= 0;
	}
	
	/**
	 * 小于
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean isLessThanDecimal(double d1, double d2) {
		return d1 < d2 ? true : false;
	}
	
	/**
	 * 小于
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean isLessThanDecimal(BigDecimal d1, BigDecimal d2) {
		boolean b = d1.compareTo(d2) < 0;
		return b;
	}
	
	/**
	 * 小于或等于
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean isLessThanOrEqualDecimal(BigDecimal d1, BigDecimal d2) {
		int rs = d1.compareTo(d2);
		return rs == -1 || rs == 0;
	}
	
	/**
	 * 是否为负数
	 * @param d
	 * @return
	 */
	public static boolean isNegative(double d) {
		return d < 0;
	}
	
	/**
	 * 是否为负数
	 * @param d
	 * @return
	 */
	public static boolean isNegative(BigDecimal d) {
		return isLessThanDecimal(d, BigDecimal.ZERO);
	}
	
	/**
	 * 是否相等
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean isSameDecimal(String d1, String d2) {
		BigDecimal bd1 = new BigDecimal(d1);
		BigDecimal bd2 = new BigDecimal(d2);
		int rs = bd1.compareTo(bd2);
		return rs == 0;
	}
	
	/**
	 * 是否相等
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean isSameDecimal(BigDecimal d1, BigDecimal d2) {
		int rs = d1.compareTo(d2);
		return rs == 0;
	}
	
	/**
	 * 是否和浮点0相等
	 * @param d
	 * @return
	 */
	public static boolean isSameDecimalZero(BigDecimal d) {
		return isSameDecimal(d, BigDecimal.ZERO);
	}
	
	/**
	 * 乘法运算  提供精确的乘法运算
	 * @param v1
	 * @param v2
	 * @return
	 */
	public static double multiplyDecimal(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * 乘法运算
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static BigDecimal multiplyDecimal(String d1, String d2) {
		BigDecimal bd1 = new BigDecimal(d1);
		BigDecimal bd2 = new BigDecimal(d2);
		return bd1.multiply(bd2);
	}
	
	/**
	 * 乘法运算
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static BigDecimal multiplyDecimal(BigDecimal d1, BigDecimal d2) {
		return d1.multiply(d2);
	}
	
	
	/**
	 * 取一个负数值
	 * @param d
	 * @return
	 */
	public static double negativeDecimal(double d) {
		return 0 - d;
	}
	
	/**
	 * 取一个负数值
	 * @param d
	 * @return
	 */
	public static BigDecimal negativeDecimal(BigDecimal d) {
		return d.multiply(new BigDecimal(-1));
	}
	
	public static BigDecimal pow(BigDecimal d,int pow) {
		return d.pow(pow);
	}

	/**
	 * 返回一个随机数,该数字为0与1之间
	 * @see Math.random() 函数返回带正号的 double 值，该值大于等于 0.0 且小于 1.0。
	 * @return
	 */
	public static double rand() {
		return Math.random();
	}
	
	/**
	 * 随机一个范围内的数字（按first与last的整数部分计算范围，再加上first）
	 * @param first
	 * @param last
	 * @return
	 */
	public static double rand(double first, double last) {
		// Math.abs of Integer.MIN_VALUE stays negative, so rd can be negative.
		double rd = Math.abs(new Random().nextInt());
		BigDecimal min = integerValue(doubleToDecimal(first));
		BigDecimal max = integerValue(doubleToDecimal(last));
		// Range is min..max inclusive by integer parts, then first is added: first 2.5, last 5
		// gives 0..2 plus 2.5, so 2.5 to 4.5.
		return remainderDecimal(integerValue(doubleToDecimal(rd)),
				addDecimal(subtractDecimal(max, min), BigDecimal.ONE)).doubleValue() + first;
	}
	
	/**
	 * 倒数
	 * @param d
	 * @return
	 */
	public static double reciprocal(double d) {
		return NumbericUtil.divideDouble(1, d);
	}

	/**
	 * 倒数
	 * @param d
	 * @return
	 */
	public static BigDecimal reciprocal(BigDecimal d) {
		return NumbericUtil.divideDecimal(BigDecimal.ONE, d);
	}
	
	/**
	 * 求余数
	 * 
	 * X % Y = x - integerValue(x / y) * y
	 * 
	 * @param v1 被除数
	 * @param v2 除数
	 * @return
	 */
	public static double remainderDecimal(double v1, double v2) {
		// Truncates toward zero, so the sign follows v1: -11 and 4 give -3.
		return v1 - integerValue(v1 / v2) * v2;
	}
	
	/**
	 * 求余数
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static BigDecimal remainderDecimal(String d1, String d2) {
		BigDecimal bd1 = new BigDecimal(d1);
		BigDecimal bd2 = new BigDecimal(d2);
		return bd1.remainder(bd2);
	}
	
	
	/**
	 * 求余数
	 * 
	 * 注意，返回结果的符号与被除数的符号保持一致， 而非通常的定义
	 * 在java模式中，对于-11 % 4 = -3，这对于开发人员来说可能会有所疑问。其实从概率上来说，这样保证了概率对称性。
	 * 
	 * 当两个小数求余时，计算结果不准  
	 * 
	 * @param d1 被除数
	 * @param d2 除数
	 */
	public static BigDecimal remainderDecimal(BigDecimal d1, BigDecimal d2) {
		return d1.remainder(d2);
	}
	
	/**
	 * 返回最接近最接近的长型值
	 * @param a
	 * @return
	 */
	public static double round(double a) {
		// The long from Math.round is widened back to double; halves round up, so -2.5 gives -2.
		return Math.round(a);
	}
	
	/**
	 * 取指定精度的数字 
	 * ROUND_HALF_UP 四舍五入模式 
	 * @param value 
	 * @param precision 精度
	 * @return
	 */
	public static BigDecimal round(BigDecimal value, int precision) {
		return value.setScale(precision, BigDecimal.ROUND_HALF_UP);
	}
	
	/**
	 * 字符串转浮点
	 * @param s
	 * @return
	 */
	public static BigDecimal stringToDecimal(String s) {
		return new BigDecimal(s);
	}

	
	/**
	 * 减法运算
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static BigDecimal subtractDecimal(String d1, String d2) {
		BigDecimal bd1 = new BigDecimal(d1);
		BigDecimal bd2 = new BigDecimal(d2);
		return bd1.subtract(bd2);
	}
	
	/**
	 * 减法运算
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static BigDecimal subtractDecimal(BigDecimal d1, BigDecimal d2) {
		return d1.subtract(d2);
	}
	
	/**
	 * 减法运算 
	 * @param v1
	 * @param v2
	 * @return
	 */
	public static double subtractDouble(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}
	
}
