/*
 * Describes one recognisable token: its key text, the action type it maps to, an optional initial
 * value, and whether it needs brackets.
 */
package com.telvoria.calculator;

// 操作数符
public class TokenItem 
{
	// 关键字符号
	private String key;
	// 操作符
	private NumberActionType actionType;
	// 初始值
	private Double initialValue = null;
	// 是否需要括号
	private boolean isNeedBrackets = false;
	
	// 便利构造方法
	// 关键字符号
	// 操作符
	public TokenItem(String key, NumberActionType actionType)
	{
		// Tokens built with this constructor do not need brackets.
		this(key, actionType, false);
	}
	
	// 构造方法
	// 关键字符号
	// 操作符
	// 是否需要括号
	public TokenItem(String key, NumberActionType actionType, boolean isNeedBrackets)
	{
		this.key = key;
		this.actionType = actionType;
		this.isNeedBrackets = isNeedBrackets;
	}
	
	// 获取操作符
	public NumberActionType getActionType() 
	{
		return actionType;
	}
	
	// 获取初始值
	public Double getInitialValue()
	{
		return initialValue;
	}
	
	// 是否需要括号
	public boolean getIsNeedBrackets()
	{
		return isNeedBrackets;
	}
	// 获取关键字
	public String getKey() 
	{
		return key;
	}
	
	// 设置初始值
	public void setInitialValue(Double initialValue)
	{
		this.initialValue = initialValue;
	}
}
