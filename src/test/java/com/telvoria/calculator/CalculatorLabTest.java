/*
 * Checks the calculator end to end: each case builds a CalculatorLab from an expression string,
 * runs calculate once, then reads the error flag, the decimal or string result, or the first error
 * message.
 */
package com.telvoria.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class CalculatorLabTest {

	/**
	 * Every case goes through this helper, so calculate has run before any getter is read.
	 */
	private static CalculatorLab calculate(String text) {
		CalculatorLab lab = new CalculatorLab(text);
		lab.calculate();
		return lab;
	}

	@Test
	public void precedenceAndParentheses() {
		CalculatorLab lab = calculate("2+3*4-(1+1)^3");
		assertFalse(lab.isError());
		// 2+3*4-(1+1)^3 is 2+12-8 = 6 only when * and ^ bind tighter than + and - and the bracket
		// is done first; compareTo ignores scale, so 6 and 6.0 both pass.
		assertEquals(0, new BigDecimal("6").compareTo(lab.getDecimalValue()));
		assertEquals(0, new BigDecimal("3").compareTo(calculate("1+2 ").getDecimalValue()));
	}

	@Test(timeout = 10000)
	public void functionsAndTheirParameters() {
		// 0x1F is 31, and 31 in base 2 is 11111.
		assertEquals("11111", calculate("hex(0x1F,2)").getStringValue());
		assertEquals(CalculatorError.CalculateFirstParameterMustBe, calculate("hex(11,2)").getErrorArray().get(0).getMessage());
		assertFalse(calculate("cosh(0.5)").isError());
		assertFalse(calculate("tanh(1)").isError());
		// Sums x for x from 1 to 5: 1+2+3+4+5 = 15.
		assertEquals(0, new BigDecimal("15").compareTo(calculate("\u2211(x,1,5)").getDecimalValue()));
		assertTrue(calculate("\u2211(x,1,5,0)").isError());
		assertTrue(CalculatorUtils.checkGreaterThanOrEqual(2, 2));
		assertTrue(CalculatorUtils.checkLessThanOrEqual(2, 2));
	}

	@Test
	public void divisionByZeroIsReported() {
		CalculatorLab lab = calculate("5/(2-2)");
		assertTrue(lab.isError());
		assertNull(lab.getDecimalValue());
		assertEquals(CalculatorError.CalculateDivideZeroError, lab.getErrorArray().get(0).getMessage());
	}
}
