/*
 * Maps the integer codes 0 to 4 to display styles, and maps each style to a java.text.NumberFormat
 * for the default locale. A stored code can then be turned into a formatter.
 */
package com.telvoria.calculator;

import java.text.NumberFormat;

public enum NumberDisplayStyle {
	NumberDisplayStyleNone(0),
	NumberDisplayStyleDecimalStyle(1),
	NumberDisplayStyleCurrencyStyle(2),
	NumberDisplayStylePercentStyle(3),
	NumberDisplayStyleScientificStyle(4);
	private int value;
	private NumberDisplayStyle(int v) {
		value = v;
	}
	/**
	 * Returns the constant whose code equals v. An unknown code such as 7 gives
	 * NumberDisplayStyleNone rather than an exception.
	 */
	public static NumberDisplayStyle valueOf(int v) {
		for (NumberDisplayStyle t : NumberDisplayStyle.values()) {
			if (t.getValue() == v) {
				return t;
			}
		}
		return NumberDisplayStyleNone;
	}
	public NumberFormat getNumberFormat() {
		switch (this) {
		case NumberDisplayStyleCurrencyStyle:
			return NumberFormat.getCurrencyInstance();
		case NumberDisplayStyleDecimalStyle:
			return NumberFormat.getNumberInstance();
		case NumberDisplayStylePercentStyle:
			return NumberFormat.getPercentInstance();
		// None and Scientific both land here and get the plain number format.
		default:
			return NumberFormat.getNumberInstance();
		}
	}
	public int getValue() { return value; }
	public void setValue(int v) { value = v; }
}
