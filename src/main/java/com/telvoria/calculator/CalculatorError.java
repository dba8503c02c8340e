/*
 * Carries one calculator error: a message code drawn from the string constants, an optional extra
 * message, and the span of input it covers as a start index and a length. Instances come from the
 * constructors or the errorWithCode factories, and setErrorWithCode overwrites an existing one in
 * place; each path ends by setting isError to true. Spans are given directly or taken from a
 * NumberTreeNode's smallest start and largest end index.
 */
package com.telvoria.calculator;

/* 計算錯誤資訊 */
public class CalculatorError {
	/**
	 * Each constant's value is spelled the same as its name, so a message code can be matched with
	 * equals against these fields.
	 */
	public static final String CalculateSyntaxError = "CalculateSyntaxError";
	
	public static final String CalculateNotAValidNumber = "CalculateNotAValidNumber";
	public static final String CalculateNotAValidBinaryOrOctal = "CalculateNotAValidBinaryOrOctal";
	public static final String CalculateNotAValidHex = "CalculateNotAValidHex";
	public static final String CalculateDivideZeroError = "CalculateDivideZeroError";
	public static final String CalculateAbsoluteSignError = "CalculateAbsoluteSignError";
	public static final String CalculateFirstCanNotLessThanSecond = "CalculateFirstCanNotLessThanSecond";
	public static final String CalculateUnRecognizedFunctionName = "CalculateUnRecognizedFunctionName";
	public static final String CalculateBracketsError = "CalculateBracketsError";
	public static final String CalculateMissingSymbol = "CalculateMissingSymbol";
	public static final String CalculateMixedOperationError = "CalculateMixedOperationError";
	public static final String CalculateMissingOperators = "CalculateMissingOperators";
	public static final String CalculateOperatorTooMuch = "CalculateOperatorTooMuch";
	public static final String CalculateMissingLeftBrackets = "CalculateMissingLeftBrackets";
	public static final String CalculateFactorialTooMuch = "CalculateFactorialTooMuch";
	public static final String CalculateMinusTooMuch = "CalculateMinusTooMuch";
	public static final String CalculateTooManyVarious = "CalculateTooManyVarious";
	public static final String CalculateMissingVarious = "CalculateMissingVarious";
	public static final String CalculateVariableMissingValue = "CalculateVariableMissingValue";
	public static final String CalculateNumberOverflow = "CalculateNumberOverflow";
	public static final String CalculatePowMissingParameters = "CalculatePowMissingParameters";
	public static final String CalculateNumberTooLarge = "CalculateNumberTooLarge";
	public static final String CalculateMissingParametersInBrackets = "CalculateMissingParametersInBrackets";
	public static final String CalculateUnRecognizedComma = "CalculateUnRecognizedComma";
	public static final String CalculateFunctionDomainError = "CalculateFunctionDomainError";
	public static final String CalculateLessThan0BeNigativeOdd = "CalculateLessThan0BeNigativeOdd";
	public static final String CalculateCanNotLessThan0 = "CalculateCanNotLessThan0";
	public static final String CalculateWrongNumberParameters = "CalculateWrongNumberParameters";
	public static final String CalculateBadParameterFormat = "CalculateBadParameterFormat";
	public static final String CalculateSecondParameterOnlyIn = "CalculateSecondParameterOnlyIn";
	public static final String CalculateNotSupportComplexOperation = "CalculateNotSupportComplexOperation";
	public static final String CalculateOperatorPosstionIsError = "CalculateOperatorPosstionIsError";
	public static final String CalculateOperatorMissingParameters = "CalculateOperatorMissingParameters";
	public static final String CalculateFirstParameterMustBe = "CalculateFirstParameterMustBe";
	public static final String CalculateSecondMustBeGreaterThanFirst = "CalculateSecondMustBeGreaterThanFirst";
	public static final String CalculateSecondMustBeLessthanFirst = "CalculateSecondMustBeLessthanFirst";
	public static final String CalculateMustBeInteger = "CalculateMustBeInteger";
	public static final String CalculateMustBeGreaterThan0 = "CalculateMustBeGreaterThan0";
	
	/**
	 * Start and length begin at Integer.MIN_VALUE, but every constructor overwrites them, so
	 * callers see the values they passed.
	 */
	private int startIndex = Integer.MIN_VALUE;
	private int length = Integer.MIN_VALUE;
	private String message;
	private String additionMsg;
	/**
	 * False only as a field default: every constructor and setErrorWithCode set it to true, so
	 * getIsError is true on any instance built through this class.
	 */
	private boolean isError = false;
	
	public String getAdditionMsg() {
		return additionMsg;
	}

	public boolean getIsError() {
		return isError;
	}

	public int getLength() {
		return length;
	}

	public String getMessage() {
		return message;
	}

	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * Factory forms that just forward to the matching constructor, with no extra message here.
	 */
	public static CalculatorError errorWithCode(int index, int length, String errorMsg) {
		return new CalculatorError(index, length, errorMsg);
	}
	
	public static CalculatorError errorWithCode(int index, int length, String errorMsg, String addeitionMsg) {
			return new CalculatorError(index, length, errorMsg, addeitionMsg);
		}

	public static CalculatorError errorWithCode(NumberTreeNode errorNode, String errorMsg) {
		return new CalculatorError(errorNode, errorMsg);
	}

	public static CalculatorError errorWithCode(NumberTreeNode errorNode, String errorMsg, String addeitionMsg) {
			return new CalculatorError(errorNode, errorMsg, addeitionMsg);
		}

	public CalculatorError(int index, int length, String errorMsg) {
		this(index, length, errorMsg, null);
	}
	
	/**
	 * errorMsg must be non-null, since isEmpty is called on it; an empty string is accepted and
	 * still marks an error.
	 */
	public CalculatorError(int index, int length, String errorMsg, String addeitionMsg) {
		this.startIndex = index;
		this.length = length;
		this.message = errorMsg;
		this.additionMsg = addeitionMsg;
		if (!errorMsg.isEmpty()) {
			
		}
		isError = true;
	}
	
	public CalculatorError(NumberTreeNode errorNode, String errorMsg) {
		this(errorNode, errorMsg, null);
	}
	
	/**
	 * The span starts at the node's smallest start index and runs for its largest end minus that
	 * start, so a node covering 3 to 7 yields start 3, length 4.
	 */
	public CalculatorError(NumberTreeNode errorNode, String errorMsg, String addeitionMsg) {
		this(errorNode.getMinStartIndex(), errorNode.getMaxEndIndex()-errorNode.getMinStartIndex(), errorMsg, addeitionMsg);
	}

	/**
	 * Reuses this instance instead of allocating a new one, replacing every field including
	 * additionMsg, which becomes null in this form.
	 */
	public void setErrorWithCode(int index, int length, String errorMsg) {
		setErrorWithCode(index, length, errorMsg, null);
	}
	
	/**
	 * Same rules as the four-argument constructor: errorMsg must be non-null, and isError ends
	 * true.
	 */
	public void setErrorWithCode(int index, int length, String errorMsg, String addeitionMsg) {
		this.startIndex = index;
		this.length = length;
		this.message = errorMsg;
		this.additionMsg = addeitionMsg;
		if (!errorMsg.isEmpty()) {
			
		}
		isError = true;
	}

	public void setErrorWithCode(NumberTreeNode errorNode, String errorMsg) {
		setErrorWithCode(errorNode, errorMsg, null);
	}
	
	/**
	 * Converts the node span the same way as the node constructor, then stores it through the
	 * index form.
	 */
	public void setErrorWithCode(NumberTreeNode errorNode, String errorMsg, String addeitionMsg) {
		setErrorWithCode(errorNode.getMinStartIndex(), errorNode.getMaxEndIndex()-errorNode.getMinStartIndex(), errorMsg, addeitionMsg);
	}
}
