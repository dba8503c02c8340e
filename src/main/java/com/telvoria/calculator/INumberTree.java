package com.telvoria.calculator;

/**
 * The source text of a parsed number-tree node.
 */
public interface INumberTree {

    /**
     * 获取源文本
     * @return 源文本
     */
    String getSourceText();
}
