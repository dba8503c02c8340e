package com.telvoria.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class CalculatorLabTest {

	private static CalculatorLab calculate(String text) {
		CalculatorLab lab = new CalculatorLab(text);
		lab.calculate();
		return lab;
	}

	@Test
	public void precedenceAndParentheses() {
		CalculatorLab lab = calculate("2+3*4-(1+1)^3");
		assertFalse(lab.isError());
		assertEquals(0, new BigDecimal("6").compareTo(lab.getDecimalValue()));
	}

	@Test
	public void divisionByZeroIsReported() {
		CalculatorLab lab = calculate("5/(2-2)");
		assertTrue(lab.isError());
		assertNull(lab.getDecimalValue());
		assertEquals(CalculatorError.CalculateDivideZeroError, lab.getErrorArray().get(0).getMessage());
	}
}
