/*
 * Holds a scanned number's constant kind and its BigDecimal value. These start as NumberConstNone
 * and null until the setters fill them.
 */
package com.telvoria.calculator;

import java.math.BigDecimal;

public class NumberScanParameter {
	private NumberConstType constType = NumberConstType.NumberConstNone;
	private BigDecimal num = null;
	public NumberScanParameter()
	{
		
	}
	public NumberConstType getConstType() {
		return constType;
	}
	public BigDecimal getNum() {
		return num;
	}
	public void setConstType(NumberConstType constType) {
		this.constType = constType;
	}
	public void setNum(BigDecimal num) {
		this.num = num;
	}
}
