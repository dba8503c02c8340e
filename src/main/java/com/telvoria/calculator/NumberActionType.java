package com.telvoria.calculator;

public enum NumberActionType {

    /**
     * Each action type carries its symbol code, optional alternative codes, and an optional
     * initial value.
     */
    NumberActionTypeNone( "" ),

    /**
     * 数字树操作类型：树的头部 <br>
     */
    NumberTreeRootType( "" ),

    /**
     * 数字树操作类型：数字 <br>
     */
    NumberOnlyType( "" ),

    /**
     * 数字树操作类型：变量x <br>
     */
    XType( CalculatorFlags.XCode ),

    /**
     * 数字树操作类型：变量y <br>
     */
    YType( CalculatorFlags.YCode ),

    /**
     * 数字树操作类型：变量z <br>
     */
    ZType( CalculatorFlags.ZCode ),

    /**
     * 数字树操作类型：加法 <br>
     */
    AdditionType( CalculatorFlags.AdditionCode ),

    /**
     * 数字树操作类型：减法 <br>
     */
    SubtractionType( CalculatorFlags.SubtractionCode ),

    /**
     * 数字树操作类型：乘法 <br>
     */
    MultiplicationType( CalculatorFlags.MultiplicationCode ),

    /**
     * 数字树操作类型：除法 <br>
     */
    DivisionType( CalculatorFlags.DivisionCode ),

    /**
     * 数字树操作类型：指数 <br>
     */
    ExponentType( CalculatorFlags.ExponentCode ),

    /**
     * 数字树操作类型：百分比 <br>
     */
    PercentType( CalculatorFlags.PercentCode, 100.0 ),

    /**
     * 数字树操作类型：千分比 <br>
     */
    PercentThousandType( CalculatorFlags.PercentThousandCode, 1000.0 ),

    /**
     * 数字树操作类型：阶乘 <br>
     */
    FactorialType( CalculatorFlags.FactorialCode ),

    /**
     * 数字树操作类型：双阶乘 <br>
     */
    Factorial2Type( CalculatorFlags.Factorial2Code ),

    /**
     * 数字树操作类型：绝对值 <br>
     */
    AbsoluteType( CalculatorFlags.AbsoluteCode ),

    /**
     * 数字树操作类型：平方根 <br>
     */
    SqureRootType( CalculatorFlags.SQURE_ROOT2, 2.0 ),

    /**
     * 数字树操作类型：立方根 <br>
     */
    SqureRootType3( CalculatorFlags.SQURE_ROOT3, 3.0 ),

    /**
     * 数字树操作类型：四次根 <br>
     */
    SqureRootType4( CalculatorFlags.SQURE_ROOT4, 4.0 ),

    /**
     * 数字树操作类型：括号,带()的数字树 <br>
     */
    BracketsType( CalculatorFlags.BracketsCodeStart ),

    /**
     * 数字树操作类型：带()的函数 <br>
     */
    BracketsParamsType( CalculatorFlags.BracketsCodeEnd ),

    /**
     * 数字树操作类型：正弦 <br>
     */
    SinType( CalculatorFlags.SinCode ),

    /**
     * 数字树操作类型：余弦 <br>
     */
    CosType( CalculatorFlags.CosCode ),

    /**
     * 数字树操作类型：正切 <br>
     */
    TanType( CalculatorFlags.TanCode ),

    /**
     * 数字树操作类型：超越函数,双曲正弦 <br>
     */
    SinhType( CalculatorFlags.SinhCode ),

    /**
     * 数字树操作类型：超越函数,双曲余弦 <br>
     */
    CoshType( CalculatorFlags.CoshCode ),

    /**
     * 数字树操作类型：超越函数,双曲正切 <br>
     */
    TanhType( CalculatorFlags.TanhCode ),

    /**
     * 数字树操作类型：反正弦 <br>
     */
    ArcsinType( CalculatorFlags.ArcsinCode ),

    /**
     * 数字树操作类型：反余弦 <br>
     */
    ArccosType( CalculatorFlags.ArccosCode ),

    /**
     * 数字树操作类型：反正切 <br>
     */
    ArctanType( CalculatorFlags.ArctanCode ),

    /**
     * 数字树操作类型: 反双曲正弦 <br>
     */
    ArcsinhType( CalculatorFlags.ArcsinhCode ),

    /**
     * 数字树操作类型: 反双曲余弦 <br>
     */
    ArccoshType( CalculatorFlags.ArccoshCode ),

    /**
     * 数字树操作类型: 反双曲正切 <br>
     */
    ArctanhType( CalculatorFlags.ArctanhCode ),

    /**
     * 数字树操作类型：求和 <br>
     */
    SumType( CalculatorFlags.SumCode ),

    /**
     * 数字树操作类型：平均值 <br>
     */
    AverageType( CalculatorFlags.AvgCode ),

    /**
     * 数字树操作类型：最小值 <br>
     */
    MinType( CalculatorFlags.MinCode ),

    /**
     * 数字树操作类型：最大值 <br>
     */
    MaxType( CalculatorFlags.MaxCode ),

    /**
     * 数字树操作类型：最大公约数 <br>
     */
    GcdType( CalculatorFlags.GCDCode ),

    /**
     * 数字树操作类型：最小公倍数 <br>
     */
    LcmType( CalculatorFlags.LCMCode ),

    /**
     * 数字树操作类型：在两个参数之间返回一个随机数 <br>
     */
    RandBetweenType( CalculatorFlags.RandCode ),

    /**
     * 数字树操作类型：余数 <br>
     */
    ModType( CalculatorFlags.ModCode ),

    /**
     * 数字树操作类型：截断小数 <br>
     */
    TruncType( CalculatorFlags.TruncCode ),

    /**
     * 数字树操作类型：向上舍入到最接近的整数 <br>
     */
    CeilType( CalculatorFlags.CeilCode ),

    /**
     * 数字树操作类型：向下舍入到最接近的整数 <br>
     */
    FloorType( CalculatorFlags.FloorCode ),

    /**
     * 数字树操作类型：转化为度 <br>
     */
    DegreesType( CalculatorFlags.DegreesCode, new String[] { CalculatorFlags.DegreesCode2 } ),

    /**
     * 数字树操作类型：转化为弧度 <br>
     */
    RadiansType( CalculatorFlags.RadiansCode, new String[] { CalculatorFlags.RadiansCode2 } ),

    /**
     * 数字树操作类型：圆整  <br>
     */
    RoundType( CalculatorFlags.RoundCode ),

    /**
     * 数字树操作类型：对数函数 <br>
     */
    LogType( CalculatorFlags.LogCode ),

    /**
     * 数字树操作类型：以 10 为底的对数 <br>
     */
    Log10Type( CalculatorFlags.LgCode, 10.0 ),

    /**
     * 数字树操作类型：以 e 为底的自然对数 <br>
     */
    LogEType( CalculatorFlags.LnCode, Math.E ),

    /**
     * 数字树操作类型：负数 <br>
     */
    NegativeType( CalculatorFlags.SubtractionCode ),

    /**
     * 数字树操作类型：累加求和 <br>
     */
    SumFromToType( CalculatorFlags.SumFromToCode ),

    /**
     * 数字树操作类型：累乘 <br>
     */
    MultiplyFromToType( CalculatorFlags.MultiplyFromToCode ),

    /**
     * 数字树操作类型：积分 <br>
     */
    IntegrationType( CalculatorFlags.IntegrationCode ),

    /**
     * 数字树操作类型：以8为基底的八进制数值 <br>
     */
    OctalType( CalculatorFlags.OctalCode ),

    /**
     * 数字树操作类型：以16为基底十六进制数值 <br>
     */
    HexType( CalculatorFlags.HexCode ),

    /**
     * 数字树操作类型：以2为基底的二进制数值 <br>
     */
    BinaryType( CalculatorFlags.BinaryCode ),

    /**
     * 数字树操作类型：以10为基底的十进制数值 <br>
     */
    DecimalType( CalculatorFlags.DecimalCode ),

    /**
     * 数字树操作类型：组合 <br>
     */
    CombinationType( CalculatorFlags.CombinationCode ),

    /**
     * 数字树操作类型：排列 <br>
     */
    ArrangementType( CalculatorFlags.ArrangementCode )

    ;

    /** 计算类型分类 */
    private String[] value2 = null;

    /** 初始值 */
    private Double initialValue = null;

    /** 真实值 */
    private final String value;

    /**
     * 枚举类构造函数
     * 
     * @param value
     *            计算类型
     */
    private NumberActionType( String value )
    {
        // 委托给带 value 和 value2 的构造函数
        this( value, null, null );
    }


    /**
     * 枚举类构造函数
     *
     * @param value
     *            计算类型
     * @param initialValue
     *            初始值
     */
    private NumberActionType( String value, Double initialValue )
    {
        // 委托给带 value 和 value2 的构造函数
        this( value, null, initialValue );
    }

    /**
     * 枚举类构造函数
     * 
     * @param value
     *            计算类型
     * @param value2
     *            计算类型分类
     */
    private NumberActionType( String value, String value2[] )
    {
        // This passes null for the initial value. Types built this way, such as DegreesType,
        // return null from getInitialValue.
        this( value, value2, null );
    }

    /**
     * 枚举类构造函数
     *
     * @param value
     *            计算类型
     * @param value2
     *            计算类型分类
     * @param initialValue
     *            初始值
     */
    private NumberActionType( String value, String value2[], Double initialValue )
    {
        this.value = value;
        this.value2 = value2;
        this.initialValue = initialValue;
    }

    /**
     * 获取 初始值
     * @return 初始值
     */
    public Double getInitialValue() { return this.initialValue; }

    /**
     * 获取 计算类型
     * @return 计算类型
     */
    public String getValue() { return this.value; }

    /**
     * 获取 计算类型分类
     * @return 计算类型分类
     */
    public String[] getValue2() { return this.value2; }
}
