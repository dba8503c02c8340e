/*
 * Maps the integer codes 0 to 4 to rounding choices, and maps each choice to a
 * java.math.RoundingMode for BigDecimal arithmetic.
 */
package com.telvoria.calculator;

import java.math.RoundingMode;

public enum NumberRoundMode {
	NumberRoundNone(0),
	NumberRoundPlain(1),
	NumberRoundUp(2),
	NumberRoundDown(3),
	NumberRoundBankers(4);
	private int value;
	private NumberRoundMode(int v) {
		value = v;
	}
	/**
	 * An unknown code falls back to NumberRoundNone instead of failing.
	 */
	public static NumberRoundMode valueOf(int v) {
		for (NumberRoundMode t : NumberRoundMode.values()) {
			if (t.getValue() == v) {
				return t;
			}
		}
		return NumberRoundNone;
	}
	/**
	 * None rounds like Plain, with HALF_UP, so 2.5 becomes 3. Bankers uses HALF_EVEN, so 2.5
	 * becomes 2.
	 */
	public RoundingMode getRoundingMode() {
		switch (this) {
		case NumberRoundUp:
			return RoundingMode.UP;
		case NumberRoundDown:
			return RoundingMode.DOWN;
		case NumberRoundBankers:
			return RoundingMode.HALF_EVEN;
		case NumberRoundPlain:
		    return RoundingMode.HALF_UP;
		case NumberRoundNone:
			return RoundingMode.HALF_UP;
		default:
			return RoundingMode.HALF_UP;
		}
	}
 
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	
}
