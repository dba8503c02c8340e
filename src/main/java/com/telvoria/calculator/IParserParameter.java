package com.telvoria.calculator;

import java.util.List;

/**
 * Parser state shared with the calculator: lookahead matching and the error list where failures
 * are collected.
 */
public interface IParserParameter {

    /**
     * 是否为期待的下一个字符
     * @param expectedCharacters
     * @return
     */
    public boolean checkNextCharacter( String expectedCharacters );

    /**
     * 获取异常对象数组
     * @return 异常对象数组
     */
    public List< CalculatorError > getErrorArray();
}
