/*
 * Names two error kinds for the calculator: default and syntax.
 */
package com.telvoria.calculator;

public enum CalculatorErrorType {
	CalculatorDefaultError,
	CalculatorSyntaxError
}
