package com.telvoria.calculator;

/* 計算機FLAG */
public class CalculatorFlags {
	/**
	 * The variants ending in U+FFE3 are the root symbol followed by an overline.
	 */
	public static String SQURE_ROOT2 = "\u221A"; // 平方根轉換成值用參數
	public static String SQURE_ROOT2_2 = "\u221A\uFFE3"; // 平方根轉換成值用參數
	public static String SQURE_ROOT3 = "\u00B3\u221A"; // 立方根轉換成值用參數
	public static String SQURE_ROOT3_2 = "\u00B3\u221A\uFFE3"; // 立方根轉換成值用參數
	public static String SQURE_ROOT4 = "\u2074\u221A"; // 四方根轉換成值用參數
	public static String SQURE_ROOT4_2 = "\u2074\u221A\uFFE3"; // 四方根轉換成值用參數
	public static String SQURE_ROOT3_N = "\u207F\u221A\uFFE3"; // n方根轉換成值用參數
	
	public static String AbsoluteCode = "|"; // 絕對值標記
	public static String AbsoluteCode2 = "|x|"; // 絕對值標記
	public static String AbsoluteCode3 = "\uFE33"; // 絕對值標記
	/**
	 * "||" and "|" overlap, so matching code has to try the longer token first to tell them apart.
	 */
	public static String AbsoluteCode4 = "||"; // 絕對值標記
	public static String ExponentCode = "^"; // 次方標記
	public static String ExponentCode2 = "x\u207F"; // 次方標記
	public static String Exponent2Code = "^2"; // 平方標記
	public static String Exponent2Code2 = "x\u00B2"; // 平方標記
	public static String PercentCode = "%"; // 百分號標記
	public static String PercentCode2 = "\uFE6A"; // 百分號標記
	public static String PercentThousandCode = "\u2030"; // 千分號標記
	public static String FactorialCode = "!"; // 階乘標記
	public static String FactorialCode2 = "\uFF01"; // 階乘標記
	public static String FactorialCode3 = "n!"; // 階乘標記
	/**
	 * "!!" begins with "!", so the double-factorial token must be checked before the single one.
	 */
	public static String Factorial2Code = "!!"; // 階乘標記
	public static String Factorial2Code2 = "n!!"; // 階乘標記
	public static String AdditionCode = "+"; // 加法標記
	public static String AdditionCode2 = "\uFE62"; // 加法標記
	public static String AdditionCode3 = "\uFF0B"; // 加法標記
	public static String SubtractionCode = "-"; // 減法標記
	public static String SubtractionCode2 = "\u2013"; // 減法標記
	public static String SubtractionCode3 = "\uFE63"; // 減法標記
	public static String SubtractionCode4 = "\uFF0D"; // 減法標記
	public static String MultiplicationCode = "*"; // 乘法標記
	public static String MultiplicationCode2 = "\u00D7"; // 乘法標記
	public static String MultiplicationCode3 = "\uFE61"; // 乘法標記
	public static String MultiplicationCode4 = "\uFF0A"; // 乘法標記
	public static String DivisionCode = "/"; // 除法標記
	public static String DivisionCode2 = "\u00F7"; // 除法標記
	public static String DivisionCode3 = "\u2215"; // 除法標記
	public static String BracketsCodeStart = "("; // 括號標記
	public static String BracketsCodeStart2 = "\uFF08"; // 括號標記
	public static String BracketsCodeEnd = ")"; // 括號標記
	public static String BracketsCodeEnd2 = "\uFF09"; // 括號標記
	/**
	 * PointCode and PeriodCode are the same "." string.
	 */
	public static String PointCode = "."; // 點號標記
	public static String ClearCode = "C"; // 清除標記
	public static String DeleteCode = "Del"; // 刪除標記
	public static String ZeroCode = "0"; // 數字0標記
	public static String OneCode = "1"; // 數字1標記
	public static String TwoCode = "2"; // 數字2標記
	public static String ThreeCode = "3"; // 數字3標記
	public static String FourCode = "4"; // 數字4標記
	public static String FiveCode = "5"; // 數字5標記
	public static String SixCode = "6"; // 數字6標記
	public static String SevenCode = "7"; // 數字7標記
	public static String EightCode = "8"; // 數字8標記
	public static String NineCode = "9"; // 數字9標記
	public static String EqualCode = "="; // 等號標記
	public static String EqualCode2 = "\uFF1D"; // 等號標記
	
	public static String RadMode = "Rad"; // 徑度模式計算標記
	public static String DegMode = "Deg"; // 角度模式計算標記
	public static String LogCode = "log"; // 對數標記
	public static String LogCode2 = "log\u2093\u02B8"; // 對數標記
	public static String LgCode = "lg"; // 對數10標記
	public static String LgCode2 = "log\u2081\u2080\u02E3"; // 對數10標記
	public static String LnCode = "ln"; // 對數e標記
	public static String LnCode2 = "log\u2091\u02E3"; // 對數e標記
	public static String Log2Code = "log2"; // 對數2標記
	public static String Log2Code2 = "log\u2082\u02E3"; // 對數2標記
	public static String ExpCode = "exp"; // e次方標記
	public static String ExpCode2 = "e^"; // e次方標記
	public static String SinCode = "sin"; // sin()函數標記
	public static String CosCode = "cos"; // cos()函數標記
	public static String TanCode = "tan"; // tan()函數標記
	public static String SinhCode = "sinh"; // sinh()函數標記
	public static String CoshCode = "cosh"; // cosh()函數標記
	public static String TanhCode = "tanh"; // tanh()函數標記
	public static String PaiCode = "\u03C0"; // 圓周率標記
	/**
	 * The ASCII inverse forms such as "sin-1" begin with the plain function name, so the longer
	 * token must be matched first. The same goes for sinh and sin.
	 */
	public static String ArcsinCode = "sin-1"; // asin()函數標記
	public static String ArcsinCode2 = "sin\u207B\u00B9"; // asin()函數標記
	public static String ArccosCode = "cos-1"; // acos()函數標記
	public static String ArccosCode2 = "cos\u207B\u00B9"; // acos()函數標記
	public static String ArctanCode = "tan-1"; // atan()函數標記
	public static String ArctanCode2 = "tan\u207B\u00B9"; // atan()函數標記
	public static String ArcsinhCode = "sinh-1"; // asinh()函數標記
	public static String ArcsinhCode2 = "sinh\u207B\u00B9"; // asinh()函數標記
	public static String ArccoshCode = "cosh-1"; // acosh()函數標記
	public static String ArccoshCode2 = "cosh\u207B\u00B9"; // acosh()函數標記
	public static String ArctanhCode = "tanh-1"; // atanh()函數標記
	public static String ArctanhCode2 = "tanh\u207B\u00B9"; // atanh()函數標記
	public static String RandCode = "rand"; // rand()函數標記
	public static String ForwardCode = "\u2192"; // 向前標記
	public static String RewindCode = "\u2190"; // 向後標記
	public static String HomeCode = "|\u2190"; // 鍵盤回到頭
	public static String EndCode = "\u2192|"; // 鍵盤回到尾
	public static String CommaCode = ","; // 逗號標記
	public static String CommaCode2 = "\uFF0C"; // 逗號標記
	public static String CommaCode3 = "\uFE50"; // 逗號標記
	public static String PeriodCode = "."; // 句號標記
	public static String PeriodCode2 = "\u00B7"; // 句號標記
	public static String SumCode = "sum"; // 求和標記
	public static String AvgCode = "avg"; // 求平均值標記
	public static String MinCode = "min"; // 求最小值標記
	public static String MaxCode = "max"; // 求最大值標記
	public static String GCDCode = "gcd"; // 求最大公因數標記
	public static String LCMCode = "lcm"; // 求最小公倍數標記
	/**
	 * Same text as RandCode, so the two cannot be told apart by the token alone.
	 */
	public static String RandBetweenCode = "rand"; // 範圍內隨機數標記
	public static String ModCode = "mod"; // 除法後取餘數標記
	public static String FloorCode = "floor"; // 無條件捨去標記
	public static String CeilCode = "ceil"; // 無條件進位標記
	public static String RoundCode = "round"; // 四捨五入標記
	public static String TruncCode = "trunc"; // 去小數字標記
	public static String DegreesCode = "degrees"; // 角度標記
	public static String DegreesCode2 = "degs"; // 角度標記
	public static String RadiansCode = "radians"; // 弳度標記
	public static String RadiansCode2 = "rads"; // 弳度標記
	public static String FractionCode = "1/"; // 分數運算標記
	public static String FractionCode2 = "1/x"; // 分數運算標記
	public static String SumFromToCode = "\u2211"; // 求和標記
	public static String MultiplyFromToCode = "\u220F"; // 連乘標記
	public static String IntegrationCode = "\u222B"; // 積分標記
	public static String OctalCode = "oct"; // 八進位標記
	public static String HexCode = "hex"; // 十六進位標記
	public static String BinaryCode = "bin"; // 二進位標記
	public static String DecimalCode = "dec"; // 十進位標記
	/**
	 * Letter tokens overlap with others: "c" is also CombinationCode, and "e" and "f" are also hex
	 * digits.
	 */
	public static String ACode = "a"; // 字母a標記
	public static String BCode = "b"; // 字母b標記
	public static String CCode = "c"; // 字母c標記
	public static String DCode = "d"; // 字母d標記
	public static String ECode = "e"; // 字母e標記
	public static String FCode = "f"; // 字母f標記
	public static String XCode = "x"; // 字母x標記
	public static String YCode = "y"; // 字母y標記
	public static String ZCode = "z"; // 字母z標記
	public static String CombinationCode = "c"; // 組合標記
	public static String CombinationCode2 = "C\u2093\u02B8"; // 組合標記
	public static String ArrangementCode = "p"; // 排列標記
	public static String ArrangementTypeCode2 = "P\u2093\u02B8"; // 排列標記
	public static String RewindHistoryCode = "\u2196"; // 輸入歷史回推標記
	public static String ForwardHistoryCode = "\u2197"; // 輸入歷史前進標記
}
