/*
 * Parses a calculator expression into a NumberTree and evaluates it, collecting every problem as a
 * CalculatorError in one shared list. The constructor normalizes equivalent symbols unless built
 * as a child. calculate() then clears earlier results, rejects a second equals sign and runs
 * ParserValue. ParserValue walks the text with a single cursor, builds operand and operator nodes
 * through ParserParameter, and recurses for brackets, argument lists and absolute-value bars.
 * checkTreeValid checks the finished tree, and computeValue evaluates nodes children first in
 * BigDecimal or double arithmetic, logging evaluated nodes in order; nearly every step tests
 * isError(), so one recorded error stops the rest.
 */
package com.telvoria.calculator;

import com.telvoria.foundation.BooleanMutable;
import com.telvoria.foundation.NumbericUtil;
import com.telvoria.foundation.hexconvert.BinaryUtil;
import com.telvoria.foundation.hexconvert.DecUtil;
import com.telvoria.foundation.hexconvert.HexUtil;
import com.telvoria.foundation.hexconvert.OctalUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class CalculatorLab implements IParserParameter
{
	// Properties
	protected static String digitalString = "e\u03c0.0123456789";

	// Private Properties
	private NumberTree tree;
	/**
	 * Angle unit for trigonometric input and output. calculate() switches it to radians by itself
	 * when the parsed tree holds no trigonometric node, and that change stays for later calls on
	 * the same instance.
	 */
	private CalculatorMathMode mathMode = CalculatorMathMode.CalculatorDegMode;
	/**
	 * Given the same list as errorArray, so the checks run through it, such as those behind
	 * isValidNumber, are read back afterwards through isError().
	 */
	private CalculatorNumberCollection numberCollection = null;
	/**
	 * When true, the constructor leaves the text exactly as given and skips filterText.
	 */
	private boolean isChild = false;

	/**
	 * Keyword table used by ParserValue; getTokenMapKeyOneChar() lists candidate tokens under the
	 * lowercase form of their first character.
	 */
	private TokenItemCollection tokenItemCollection = new TokenItemCollection();
	public boolean isCurrentUseForDouble = false; // 是否使用Double方式运算，默认为否


	/**
	 * Normalized copy of the input that the parser reads. sourceText keeps the input as passed; it
	 * is what calculate() gives to the NumberTree and what checkTreeValid tests for emptiness.
	 */
	private String text;
	private String sourceText;
	/**
	 * Parser cursor shared by every recursive ParserValue call, so a nested level hands control
	 * back with the cursor already past its closing symbol.
	 */
	private int currentIndex;
	private int textLength;
	/**
	 * Index of the last character, or -1 for empty text; the character readers compare against it,
	 * so reads past the end return an empty string instead of throwing.
	 */
	private int maxIndex;
	private List<CalculatorError> errorArray;
	/**
	 * Nodes in the order computeValue finished them when details are recorded;
	 * setDetailHashTableValue turns this order into step numbers in detailHashtable.
	 */
	private List<NumberTreeNode> detailArray;
	private Map<Integer, Integer> detailHashtable;

	// Constructor

	public CalculatorLab(String theText)
	{
		// Delegates with isChild false, so the text is always normalized by filterText.
		this(theText, false);
	}

	public CalculatorLab(String theText, boolean isChild_parm)
	{
		text = theText;
		sourceText = theText;
		currentIndex = 0;
		textLength = text.length();
		maxIndex = textLength - 1;
		errorArray = new ArrayList<CalculatorError>();
		detailArray = new ArrayList<NumberTreeNode>();
		detailHashtable = new HashMap<Integer, Integer>();
		numberCollection = new CalculatorNumberCollection(errorArray);

		isChild = isChild_parm;
		// A child instance parses its text exactly as it was given.
		if (!isChild)
		{
			filterText();
		}
	}

	// Private Methods


	// 用梯形法近似求定积分
	private double KeystoneDouble(double startValue, double endValue, int segment, NumberActionType solePrivateActionType, NumberTreeNode functionNode, boolean isTrigonometric, NumberTreeNode rootNode, boolean isUseForDouble)
	{
		// Trapezoid sum over segment equal slices: half of f(start) plus f(end), plus f at each
		// inner point, all times the slice width. The function subtree is evaluated in place
		// through computeValue, with the variable supplied in a one-entry table and no details
		// recorded. Any failed evaluation returns 0 and leaves the error for the caller to find
		// with isError(). Example with f(x)=x from 0 to 2 and segment 2: (0+2)/2 = 1, plus f(1)
		// gives 2, times width 1 gives 2.
		double stepLength = (endValue - startValue) / segment;
		double stepDegreeNumberLength;
		// For a trigonometric integrand in degree mode the width is measured in radians while
		// sample points stay in degrees: from 0 to 90 with 2 segments the width is π/4 and the
		// inner point is 0 + 45·1 = 45.
		if (!isTrigonometric)
		{
			stepDegreeNumberLength = (endValue - startValue) / segment;
		}
		else
		{
			stepDegreeNumberLength = (converDegreeToNumber(endValue, functionNode) - converDegreeToNumber(startValue, functionNode)) / segment;
		}

		// One variable node whose value is overwritten before each evaluation; every variable leaf
		// of the function reads it through variablesTable.
		NumberTreeNode variableNumber = new NumberTreeNode(solePrivateActionType, null);
		variableNumber.setValueForDouble(startValue);
		Map<NumberActionType, NumberTreeNode> variablesTable = new HashMap<NumberActionType, NumberTreeNode>();
		variablesTable.put(solePrivateActionType, variableNumber);

		if (computeValue(functionNode, variablesTable, false, rootNode, isUseForDouble))
		{
			double resultY0 = functionNode.getValueForDouble();
			variableNumber.setValueForDouble(endValue);
			if (computeValue(functionNode, variablesTable, false, rootNode, isUseForDouble))
			{
				double result = (functionNode.getValueForDouble() + resultY0) / 2;
				for (int i = 1; i < segment; i++)
				{
					// Non-trigonometric points are start + i·width; trigonometric ones turn the
					// radian width back into the current angle unit before stepping.
					variableNumber.setValueForDouble(!isTrigonometric ? startValue + i * stepDegreeNumberLength : startValue + converNumberToDegree(stepDegreeNumberLength, functionNode) * i);
					if (computeValue(functionNode, variablesTable, false, rootNode, isUseForDouble))
					{
						double middleY = functionNode.getValueForDouble();
						result += middleY;
					}
					else
					{
						return 0;
					}
				}
				result *= stepDegreeNumberLength;
				return result;
			}
			else
			{
				return 0;
			}
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Recursive-descent scanner for one nesting level. It reads characters until the end of the
	 * text, a closing symbol for this level, or an equals sign, and lets a fresh ParserParameter
	 * turn the numbers, operators and keywords it meets into a subtree that endParser attaches
	 * under rootNode. An opening bracket or bar starts a nested call on a new node that shares the
	 * cursor. currentChar() consumes what it returns, so inside the loop currentIndex - 1 is the
	 * position of theChar. calculate() ignores the returned flag and checks isError() instead.
	 */
	private boolean ParserValue(NumberTreeNode rootNode)
	{
		// Holds the pending operands and operators of this level only; each nested level builds
		// its own.
		ParserParameter parserParameter = new ParserParameter(this);
		while (currentIndex < textLength)
		{
			skipWhitespace();
			if (currentIndex >= textLength)
			{
				break;
			}
			String theChar = this.currentChar();
			// A digit, the decimal point or a constant symbol starts a number.
			if (CalculatorLab.digitalString.indexOf(theChar) >= 0)
			{
				// is number
				currentIndex--; // 必须倒退一位，不然第一个字符被吃掉
				// scanNumber reads with the non-consuming currentCharStatic(), so it must start on
				// the first character; the node's span runs from here to where scanning stopped.
				int startIndex = currentIndex;
				NumberScanParameter numberScanParameter = new NumberScanParameter();
				if (!scanNumber(numberScanParameter, rootNode))
				{
					return false;
				}
				NumberTreeNode treeNode = new NumberTreeNode(numberScanParameter.getNum(), NumberActionType.NumberOnlyType, startIndex, currentIndex - startIndex, rootNode.getDelegate());
				// Binary, octal and hex literals come back with only a constant type and no
				// numeric value; their text is converted later in computeValue's NumberOnlyType
				// case.
				if (numberScanParameter.getNum() != null)
				{
					treeNode.setValueForDouble(numberScanParameter.getNum().doubleValue());
				}

				treeNode.setValue(numberScanParameter.getNum());
				treeNode.setNumberConstType(numberScanParameter.getConstType());

				if (!parserParameter.setItem(treeNode))
				{
					return false;
				}
			}
			else if (theChar.equals(CalculatorFlags.AdditionCode) || theChar.equals(CalculatorFlags.SubtractionCode) || theChar.equals(CalculatorFlags.MultiplicationCode) || theChar.equals(CalculatorFlags.DivisionCode))
			{
				// The enclosing test already limits theChar to these four symbols, so anything
				// that is not addition, subtraction or multiplication is division.
				NumberActionType actionType = NumberActionType.NumberActionTypeNone;
				actionType = theChar.equals(CalculatorFlags.AdditionCode) ? NumberActionType.AdditionType :
						(theChar.equals(CalculatorFlags.SubtractionCode) ? NumberActionType.SubtractionType :
								(theChar.equals(CalculatorFlags.MultiplicationCode) ? NumberActionType.MultiplicationType : NumberActionType.DivisionType));
				NumberTreeNode operatorNode = new NumberTreeNode(actionType, currentIndex - 1, 1, rootNode.getDelegate());
				BooleanMutable isNegative = new BooleanMutable();
				// isValidOperator also reports through isNegative whether this minus sign is a
				// unary negation rather than a subtraction.
				if (!parserParameter.isValidOperator(operatorNode, isNegative))
				{
					errorArray.add(CalculatorError.errorWithCode((currentIndex - 1), 1, "CalculateOperatorTooMuch"));
					return false;
				}
				// A binary operator is accepted only while no prefix operator, such as a function
				// name, is still waiting for its operand; otherwise the error points at the oldest
				// waiting one.
				if (!isNegative.getValue())
				{
					// binary operator
					if (parserParameter.getFrontOperatorQueue().size() <= 0)
					{
						if (!parserParameter.assignOperator(operatorNode))
						{
							// When assignOperator refuses the node, this level stops here with a
							// true result.
							return true;
						}
					}
					else
					{
						errorArray.add(CalculatorError.errorWithCode(parserParameter.getFrontOperatorQueue().firstElement(), "CalculateOperatorMissingParameters"));
						return false;
					}
				}
				else
				{
					// negative sign
					operatorNode.setActionType(NumberActionType.NegativeType);
					// Unary minus is queued as a prefix operator and applied to the next operand.
					parserParameter.pushFrontOperator(operatorNode);
				}
			}
			else if (theChar.equals(CalculatorFlags.BracketsCodeStart))
			{
				// An opening bracket that follows a pending prefix operator taking parameters
				// becomes an argument list, the only kind of bracket in which commas are accepted.
				NumberActionType actionType = NumberActionType.BracketsType;
				NumberTreeNode lastNode = parserParameter.lastestFrontNode();
				if (lastNode != null)
				{
					if (lastNode.isFrontOperatorParameter())
					{
						actionType = NumberActionType.BracketsParamsType;
					}
				}
				int startIndex = currentIndex - 1;
				NumberTreeNode treeNode = new NumberTreeNode(actionType, startIndex, 0, rootNode.getDelegate());
				// The nested call consumes the text up to and including the matching closing
				// bracket and marks treeNode as ended when it finds one.
				if (!ParserValue(treeNode))
				{
					// The generic bracket error is added only when the nested call recorded
					// nothing, so a more specific error from inside is not joined by this one.
					if (!isError())
					{
						errorArray.add(CalculatorError.errorWithCode(startIndex, 1, "CalculateBracketsError"));
					}
					return false;
				}
				treeNode.setLength(currentIndex - startIndex);
				// If the text ran out before a closing bracket, treeNode was never marked ended
				// and isMissEndBrackets records the missing symbol.
				if (!isMissEndBrackets(treeNode, CalculatorFlags.BracketsCodeEnd))
				{
					if (!parserParameter.setItem(treeNode))
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			else if (theChar.equals(CalculatorFlags.BracketsCodeEnd))
			{
				// A closing bracket on a level not opened by a bracket is unmatched; on an
				// argument-list level it also ends the last argument.
				if (!rootNode.isBrackets())
				{
					if (!rootNode.isBracketsParams())
					{
						errorArray.add(CalculatorError.errorWithCode((currentIndex - 1), 1, "CalculateMissingLeftBrackets"));
						return false;
					}
					else
					{
						endParser(parserParameter, rootNode);
						if (!isBracketsNoParameters(rootNode))
						{
							// The finished argument subtree moves from leftNode into the params
							// list and this level's pending state is cleared. For an argument list
							// (1,2) the comma stores 1, this bracket stores 2, and the node ends
							// with two params and no left child.
							rootNode.addParamsObject(rootNode.getLeftNode());
							parserParameter.clear();
							rootNode.setLeftNode(null);
							rootNode.setIsEndBrackets(true);
							return true;
						}
						else
						{
							return false;
						}
					}
				}
				else
				{
					endParser(parserParameter, rootNode);
					if (!isBracketsNoParameters(rootNode))
					{
						rootNode.setIsEndBrackets(true);
						return true;
					}
					else
					{
						return false;
					}
				}
			}
			else if (theChar.equals(CalculatorFlags.CommaCode))
			{
				// Commas only separate arguments here; outside an argument list a comma inside a
				// number has already been taken by scanNumber as a thousands separator.
				if (!rootNode.isBracketsParams())
				{
					errorArray.add(CalculatorError.errorWithCode((currentIndex - 1), 1, "CalculateUnRecognizedComma"));
					return false;
				}
				endParser(parserParameter, rootNode);
				if (!isBracketsNoParameters(rootNode))
				{
					// Same hand-over as at a closing bracket, but the level stays open for the
					// next argument.
					rootNode.addParamsObject(rootNode.getLeftNode());
					parserParameter.clear();
					rootNode.setLeftNode(null);
				}
				else
				{
					return false;
				}
			}
			else if (theChar.equals(CalculatorFlags.AbsoluteCode))
			{
				// One symbol both opens and closes: it closes when this level is itself an
				// absolute-value node and opens a new one otherwise. A bar directly inside an open
				// pair therefore always closes it, so nested absolute values need brackets, as in
				// |1+(|2|)|.
				if (!rootNode.isAbsolute())
				{
					// 开始一个新的绝对值
					int startIndex = currentIndex - 1;
					NumberTreeNode treeNode = new NumberTreeNode(NumberActionType.AbsoluteType, startIndex, 0, rootNode.getDelegate());
					if (!ParserValue(treeNode))
					{
						if (!isError())
						{
							errorArray.add(CalculatorError.errorWithCode(startIndex, 1, "CalculateAbsoluteSignError"));
						}
						return false;
					}
					treeNode.setLength(currentIndex - startIndex);
					if (!isMissEndBrackets(treeNode, CalculatorFlags.AbsoluteCode))
					{
						if (!parserParameter.setItem(treeNode))
						{
							return false;
						}
					}
					else
					{
						return false;
					}
				}
				else
				{
					// 结束当前的绝对值
					endParser(parserParameter, rootNode);
					if (!isBracketsNoParameters(rootNode))
					{
						rootNode.setIsEndBrackets(true);
						return true;
					}
					else
					{
						return false;
					}
				}
			}
			else if (theChar.equals(CalculatorFlags.EqualCode))
			{
				// is = end
				return endParser(parserParameter, rootNode);
			}
			else // 函数名，内部常量，或者变量
			{
				int startIndex = currentIndex - 1;
				boolean isMatch = false;
				// Candidates are looked up by the lowercase first character and tested in list
				// order against the text at the character just read, ignoring case. The first
				// match wins, so where two names share a start the list order decides which one is
				// taken.
				List<TokenItem> tokenMapArray = tokenItemCollection.getTokenMapKeyOneChar().get(theChar.toLowerCase());
				if (tokenMapArray != null)
				{
					for (int i = 0; i < tokenMapArray.size(); i++)
					{
						TokenItem item = tokenMapArray.get(i);
						if (checkIsSomeType(item.getKey()))
						{
							NumberActionType innerActionType = item.getActionType();
							NumberTreeNode treeNode = new NumberTreeNode(innerActionType, startIndex, item.getKey().length(), rootNode.getDelegate());
							// Variables behave as operands; every other keyword is an operator
							// queued before or after its operand.
							if (innerActionType == NumberActionType.XType || innerActionType == NumberActionType.YType || innerActionType == NumberActionType.ZType)
							{
								isMatch = parserParameter.setItem(treeNode);
							}
							else
							{
								// A keyword with an initial value carries it as the node's number,
								// which computeValue reads through getNumber() in the cases that
								// use it.
								if (item.getInitialValue() != null)
								{
									treeNode.setNumber(NumbericUtil.doubleToDecimal(item.getInitialValue()));
								}

								if (!NumberTreeNode.isRearOperator(innerActionType))
								{
									parserParameter.pushFrontOperator(treeNode);
								}
								else
								{
									parserParameter.pushRearOperator(treeNode);
								}
								isMatch = true;
							}
							// The first character is already consumed, so the cursor moves by the
							// key length minus one; a three-letter name moves two more.
							currentIndex = currentIndex + (item.getKey().length() - 1);
							break;
						}
					}
				}

				if (!isMatch)
				{
					// Only one character is consumed after an unknown name and the loop goes on,
					// so later characters may add further errors.
					isUnRecognizedFunctionName(startIndex, 1);
				}
			}
		}
		// Reaching the end of the text on a nested level means its closing symbol never came, so
		// the caller's isMissEndBrackets check reports it.
		return endParser(parserParameter, rootNode);
	}

	private void addParserNumberError(int startIndex, int numberLength)
	{
		errorArray.add(CalculatorError.errorWithCode(startIndex, numberLength, "CalculateNotAValidNumber"));
	}


	/**
	 * Inverse hyperbolic cosine as ln(√(x²−1)+x); the float exponent 0.5f is exactly one half.
	 * arccosh(1) = ln(0+1) = 0, and below 1 the square root of a negative number is NaN, which
	 * computeValue passes to isValidNumber.
	 */
	private double arccosh(double x)
	{
		return Math.log(Math.pow(Math.pow(x, 2) - 1, 0.5f) + x);
	}

	/**
	 * Inverse hyperbolic sine as ln(√(x²+1)+x); arcsinh(0) = ln(1) = 0.
	 */
	private double arcsinh(double x)
	{
		return Math.log(Math.pow(Math.pow(x, 2) + 1, 0.5f) + x);
	}

	/**
	 * Inverse hyperbolic tangent as ln(√(1−x²)/(1−x)), which equals ½·ln((1+x)/(1−x)); for x = 0.5
	 * that is ln(0.866/0.5) ≈ 0.5493. At x = 1 the divisor is zero.
	 */
	private double arctanh(double x)
	{
		return Math.log(Math.pow(1 - Math.pow(x, 2), 0.5f) / (1 - x));
	}

	/**
	 * Turns a radian result, such as that of an inverse trigonometric function, into the current
	 * angle unit; in radian mode it is returned unchanged.
	 */
	private double converNumberToDegree(double number, NumberTreeNode rootNode)
	{
		if (mathMode != CalculatorMathMode.CalculatorRadMode) // 不是弧度则是角度
		{
			return numberCollection.converRadiansToDegree(number, rootNode);
		}
		else // 是弧度
		{
			return number;
		}
	}

	/**
	 * Multiplies 2 through theNumber via numberCollection and returns null once any error is
	 * recorded; 0 and 1 leave the loop unrun and give 1. Example: 5 gives 2·3·4·5 = 120.
	 */
	private BigDecimal factorial(int theNumber, NumberTreeNode rootNode)
	{
		BigDecimal result = BigDecimal.ONE;
		for (int i = 2; i <= theNumber; i++)
		{
			result = numberCollection.multiplyDecimal(result, new BigDecimal(i), rootNode);
			if (this.isError())
			{
				return null;
			}
		}
		return result;
	}

	/**
	 * Double factorial stepping down by two: 7 gives 7·5·3 = 105 and 8 gives 8·6·4·2 = 384, while
	 * values below 2 give 1. Returns null once any error is recorded.
	 */
	private BigDecimal factorial2(int theNumber, NumberTreeNode rootNode)
	{
		BigDecimal result = BigDecimal.ONE;
		for (int i = theNumber; i > 1; i -= 2)
		{
			result = numberCollection.multiplyDecimal(result, new BigDecimal(i), rootNode);
			if (this.isError())
			{
				return null;
			}
		}
		return result;
	}


	/**
	 * Double-precision factorial with no per-step check; a product past the double range becomes
	 * infinity, which isValidNumber tests once at the end. On failure 0 is returned and the caller
	 * learns of it through isError().
	 */
	private double factorialDouble(int theNumber, NumberTreeNode rootNode)
	{
		double result = 1;
		for (int i = 2; i <= theNumber; i++)
		{
			result = result * i;
		}

		if (!isValidNumber(result, rootNode))
		{
			return 0;
		}
		else
		{
			return result;
		}

	}

	/**
	 * Double-precision double factorial stepping down by two, with the same single end check and 0
	 * on failure as factorialDouble.
	 */
	private double factorialDouble2(int theNumber, NumberTreeNode rootNode)
	{
		double result = 1;
		for (int i = theNumber; i > 1; i -= 2)
		{
			result = result * i;
		}

		if (!isValidNumber(result, rootNode))
		{
			return 0;
		}
		else
		{
			return result;
		}
	}

	// 将各种等价的符号统一替换为标准符号
	private void filterText()
	{
		// Each alternative spelling is replaced everywhere with String.replace, which matches
		// literally rather than as a pattern; ParserValue and scanNumber compare only against the
		// canonical symbols.
		Map<String, String> filterDictionary = new HashMap<>();
		filterDictionary.put(CalculatorFlags.AdditionCode2, CalculatorFlags.AdditionCode);
		filterDictionary.put(CalculatorFlags.AdditionCode3, CalculatorFlags.AdditionCode);
		filterDictionary.put(CalculatorFlags.SubtractionCode2, CalculatorFlags.SubtractionCode);
		filterDictionary.put(CalculatorFlags.SubtractionCode3, CalculatorFlags.SubtractionCode);
		filterDictionary.put(CalculatorFlags.SubtractionCode4, CalculatorFlags.SubtractionCode);
		filterDictionary.put(CalculatorFlags.MultiplicationCode2, CalculatorFlags.MultiplicationCode);
		filterDictionary.put(CalculatorFlags.MultiplicationCode3, CalculatorFlags.MultiplicationCode);
		filterDictionary.put(CalculatorFlags.MultiplicationCode4, CalculatorFlags.MultiplicationCode);
		filterDictionary.put(CalculatorFlags.DivisionCode2, CalculatorFlags.DivisionCode);
		filterDictionary.put(CalculatorFlags.DivisionCode3, CalculatorFlags.DivisionCode);
		filterDictionary.put(CalculatorFlags.PercentCode2, CalculatorFlags.PercentCode);
		filterDictionary.put(CalculatorFlags.BracketsCodeStart2, CalculatorFlags.BracketsCodeStart);
		filterDictionary.put(CalculatorFlags.BracketsCodeEnd2, CalculatorFlags.BracketsCodeEnd);
		filterDictionary.put(CalculatorFlags.EqualCode2, CalculatorFlags.EqualCode);
		filterDictionary.put(CalculatorFlags.CommaCode2, CalculatorFlags.CommaCode);
		filterDictionary.put(CalculatorFlags.CommaCode3, CalculatorFlags.CommaCode);
		filterDictionary.put(CalculatorFlags.PeriodCode2, CalculatorFlags.PeriodCode);
		filterDictionary.put(CalculatorFlags.FactorialCode2, CalculatorFlags.FactorialCode);
		filterDictionary.put(CalculatorFlags.AbsoluteCode3, CalculatorFlags.AbsoluteCode);
		for (String key : filterDictionary.keySet())
		{
			if (text.indexOf(key) >= 0)
			{
				text = text.replace(key, filterDictionary.get(key));
			}
		}
	}

	/**
	 * Resolves an operand that is either a ready BigDecimal or a subtree. A subtree is evaluated
	 * with computeValue and its decimal value returned, or in double mode the double value wrapped
	 * exactly in a BigDecimal when no decimal value is set. A failed evaluation returns 1, so
	 * callers must check isError() before trusting the result.
	 */
	private BigDecimal getComputeParameter(Object number, Map<NumberActionType, NumberTreeNode> variablesTable, boolean isRecordDetail,
									   NumberTreeNode rootNode, boolean isUseForDouble)
	{
		if (!(number instanceof BigDecimal))
		{
			NumberTreeNode sole = (NumberTreeNode)number;
			if (computeValue(sole, variablesTable, isRecordDetail, rootNode, isUseForDouble))
			{
				if (!isUseForDouble)
				{
					return sole.getValue();
				}
				else
				{
					return sole.getValue() == null ? new BigDecimal(sole.getValueForDouble()) : sole.getValue();
				}
			}
			else
			{
				return BigDecimal.ONE;
			}
		}
		else
		{
			return (BigDecimal)number;
		}
	}

	/**
	 * Reads one number starting at the cursor and leaves the cursor just after it. A constant
	 * symbol yields its value; a leading 0 may start a binary, octal or hex literal; a leading 1
	 * may start a binary literal with a b suffix; otherwise it reads an integer part with optional
	 * three-digit comma groups, then an optional fraction and exponent. Based literals return only
	 * their constant type and no value.
	 */
	private boolean scanNumber(NumberScanParameter numberScanParameter, NumberTreeNode rootNode)
	{
		int startIndex = currentIndex;

		// The constant letter is matched ignoring case, but ParserValue only enters here for the
		// characters in digitalString.
		if (currentCharStatic().equalsIgnoreCase(CalculatorFlags.ECode))
		{
			numberScanParameter.setConstType(NumberConstType.NumberConstEType);
			numberScanParameter.setNum(NumbericUtil.EDecimal());
			currentIndex++;
			return true;
		}
		else if (currentCharStatic().equalsIgnoreCase(CalculatorFlags.PaiCode))
		{
			numberScanParameter.setConstType(NumberConstType.NumberConstPIType);
			numberScanParameter.setNum(NumbericUtil.PIDecimal());
			currentIndex++;
			return true;
		}
		else if (currentCharStatic().equals(CalculatorFlags.ZeroCode))
		{
			// Step past the 0 before deciding the form.
			currentIndex++;
			if (currentIndex > 0)
			{
				// A digit right after 0 means binary with a b suffix or else octal: 0101b is
				// binary and 017 octal, while 019 and 09 are rejected because an 8 or 9 stops the
				// octal digits or leaves none.
				if (isCurrentIndexNumber())
				{
					int constStartIndex = currentIndex;
					while (currentIndex < textLength && isBinDigits(currentCharStatic()))
					{
						currentIndex++;
					}
					// 先尝试按二进制解析，以b结尾
					if (currentIndex > constStartIndex && currentChar().equalsIgnoreCase(CalculatorFlags.BCode))
					{
						// currentChar() in the test above has already stepped past the b, so the
						// suffix lies inside the literal's span; when the test fails, that extra
						// step is undone by the rewind.
						numberScanParameter.setConstType(NumberConstType.NumberConstBinType);
						return true;
					}
					else
					{
						currentIndex = constStartIndex;
					}

					// 再按八进制解析
					while (currentIndex < textLength && isOctalDigits(currentCharStatic()))
					{
						currentIndex++;
					}
					if (currentIndex <= constStartIndex)
					{
						errorArray.add(CalculatorError.errorWithCode(startIndex, (currentIndex - startIndex), "CalculateNotAValidBinaryOrOctal"));
						return false;
					}
					else
					{
						if (!isCurrentIndexNumber())
						{
							numberScanParameter.setConstType(NumberConstType.NumberConstOctType);
							return true;
						}
						else
						{
							// 八进制中出现了8或9
							errorArray.add(CalculatorError.errorWithCode(startIndex, (currentIndex - startIndex), "CalculateNotAValidBinaryOrOctal"));
							return false;
						}
					}
				}
				else if (currentCharStatic().equalsIgnoreCase(CalculatorFlags.XCode))
				{
					// After 0x at least one hex digit is required, and the digits run until the
					// first other character; a bare 0x is an error.
					currentIndex++;
					int constStartIndex = currentIndex;
					while (currentIndex < textLength && isHexDigits(currentCharStatic()))
					{
						currentIndex++;
					}
					if (currentIndex <= constStartIndex)
					{
						errorArray.add(CalculatorError.errorWithCode(startIndex, (currentIndex - startIndex), "CalculateNotAValidHex"));
						return false;
					}
					numberScanParameter.setConstType(NumberConstType.NumberConstHexType);
					return true;
				}
				else if (currentCharStatic().equalsIgnoreCase(CalculatorFlags.BCode))
				{
					// 0b 视为二进制
					numberScanParameter.setConstType(NumberConstType.NumberConstBinType);
					currentIndex++;
					return true;
				}
			}
		}
		else
		{
			int integerStartIndex = currentIndex;
			// 以1开头并以b结尾的视为二进制
			if (currentCharStatic().equalsIgnoreCase(CalculatorFlags.OneCode))
			{
				while (currentIndex < textLength && isBinDigits(currentCharStatic()))
				{
					currentIndex++;
				}
				// A run of 0s and 1s followed by b, as in 101b, is binary; anything else, such as
				// 1011 or 12, is rescanned as decimal from its start.
				if (currentIndex > integerStartIndex && currentChar().equalsIgnoreCase(CalculatorFlags.BCode))
				{
					numberScanParameter.setConstType(NumberConstType.NumberConstBinType);
					return true;
				}
			}
			currentIndex = integerStartIndex;

			// 整数部分，允许以三位一组的千分位分隔符
			int separatorIndex = Integer.MIN_VALUE;
			// Reads digit groups split by commas, with Integer.MIN_VALUE in separatorIndex meaning
			// no separator taken yet. A first group longer than three digits ends the number
			// there, and each later group must be exactly three digits. 12,345,678 reads whole;
			// for 1,2345 the cursor returns to the comma, the number is 1 and the comma is left as
			// the next token.
			while (true)
			{
				skipDigits();
				// Inside an argument list commas separate arguments, so no grouping is tried.
				if (rootNode.isBracketsParams())
				{
					break;
				}
				// An empty group after a comma, as in 12 followed by a comma and a non-digit, puts
				// the cursor back on the comma so it stays out of the number.
				if (currentIndex <= integerStartIndex)
				{
					if (separatorIndex != Integer.MIN_VALUE)
					{
						currentIndex = separatorIndex;
					}
					break;
				}
				if (separatorIndex == Integer.MIN_VALUE)
				{
					if (currentIndex - integerStartIndex > 3)
					{
						break;
					}
				}
				else if (currentIndex - integerStartIndex != 3)
				{
					// integerStartIndex is one past the separator, so this puts the cursor back on
					// the comma.
					currentIndex = integerStartIndex - 1;
					break;
				}
				String separator = currentCharStatic();
				if (!separator.equals(CalculatorFlags.CommaCode) && !separator.equals(CalculatorFlags.CommaCode2) && !separator.equals(CalculatorFlags.CommaCode3))
				{
					break;
				}
				separatorIndex = currentIndex;
				currentIndex++;
				integerStartIndex = currentIndex;
			}
		}

		// 寻找小数部分
		if (currentCharStatic().equals("."))
		{
			// Reached with the cursor after the integer part, or after a lone 0 not followed by a
			// digit, x or b, so 0.5 reads as a plain decimal. At least one digit must follow the
			// point, so 3. is an error.
			currentIndex++;

			if (!isCurrentIndexNumber())
			{
				// 小数点后不是数字
				addParserNumberError(startIndex, currentIndex - startIndex);
				return false;
			}
			skipDigits();
		}

		// 寻找指数部分
		if (currentCharStatic().equalsIgnoreCase(CalculatorFlags.ECode))
		{
			// The exponent marker may carry a sign but needs digits after it: 2e+3 reads whole,
			// while for 2e the cursor returns to the e and the number ends at 2.
			int exponentStartIndex = currentIndex;
			currentIndex++;
			if (currentCharStatic().equals(CalculatorFlags.AdditionCode) || currentCharStatic().equals(CalculatorFlags.SubtractionCode))
			{
				currentIndex++;
			}
			if (isCurrentIndexNumber())
			{
				skipDigits();
			}
			else
			{
				currentIndex = exponentStartIndex;
			}
		}

		// Thousands separators are stripped before conversion, so 12,345 becomes 12345; the
		// conversion receives the source span for error positions.
		String stringNumber = currentRange(startIndex).replace(CalculatorFlags.CommaCode, "");
		stringNumber = stringNumber.replace(CalculatorFlags.CommaCode2, "");
		stringNumber = stringNumber.replace(CalculatorFlags.CommaCode3, "");
		if (stringNumber.length() <= 0)
		{
			addParserNumberError(startIndex, startIndex - currentIndex);
			return false;
		}
		numberScanParameter.setNum(numberCollection.stringToDecimal(stringNumber, startIndex, currentIndex - startIndex));
		numberScanParameter.setConstType(NumberConstType.NumberConstDefault);
		// isError() looks at the whole shared list, so an error recorded earlier in the same run
		// also makes this return false.
		return !isError();
	}

	/**
	 * Character.isDigit also accepts non-ASCII decimal digits, which this loop consumes as part of
	 * a number.
	 */
	private void skipDigits()
	{
		while (currentIndex < textLength && isCurrentIndexNumber())
		{
			currentIndex++;
		}
	}

	private void skipWhitespace()
	{
		while (currentIndex < textLength && isCurrentIndexSpace())
		{
			currentIndex++;
		}
	}
	// Public Methods

	// 排列数
	public BigDecimal arrangementValue(int n, int t, NumberTreeNode errorNode)
	{
		// Number of ordered selections, n·(n−1)·…·(n−t+1), multiplied through numberCollection and
		// null once an error is recorded. For n = 5 and t = 2 the loop runs over 5 and 4 and gives
		// 20; t = 0 leaves the loop unrun and gives 1.
		int len = n - t + 1;
		BigDecimal result = BigDecimal.ONE;
		for (int i = n; i >= len; i--)
		{
			result = numberCollection.multiplyDecimal(result, new BigDecimal(i), errorNode);
			if (this.isError())
			{
				return null;
			}
		}
		return result;
	}

	public void calculate()
	{
		// Clearing the shared lists lets the same instance be calculated again from a clean state.
		errorArray.clear();
		detailArray.clear();
		detailHashtable.clear();

		// The tree keeps the unnormalized source text, while parsing reads the normalized copy.
		tree = new NumberTree(sourceText);

		// 判断=到底有几个
		int equalIndex = text.indexOf(CalculatorFlags.EqualCode);
		// Only the first equals sign is allowed and the error marks the second; ParserValue stops
		// reading at the first.
		if (equalIndex >= 0)
		{
			int equalIndex2 = text.indexOf(CalculatorFlags.EqualCode, equalIndex + 1);
			if (equalIndex2 >= 0)
			{
				errorArray.add(CalculatorError.errorWithCode(equalIndex2, 1, "CalculateSyntaxError"));
				return;
			}
		}

		if (!isError())
		{
			NumberTreeNode roate = tree.getRoot();
			// The parse result is not used; success is judged by isError() below.
			ParserValue(roate);

			if (!isError() && !isEmpty())
			{
				// 表达式中没有三角函数时改用弧度模式
				if (mathMode == CalculatorMathMode.CalculatorDegMode && !tree.getRoot().getLeftNode().isRecursionTrigonometric())
				{
					// The switch is stored in mathMode, so later calls on this instance also use
					// radians until setMathMode is called.
					mathMode = CalculatorMathMode.CalculatorRadMode;
				}

				if (checkTreeValid(tree.getRoot()))
				{
					NumberTreeNode rootNode = this.tree.getRoot();
					if (rootNode.getLeftNode() == null)
					{
						return;
					}

					// Evaluation starts below the root, whose value is copied from its child
					// afterwards; the top node is also passed as the function root that nested
					// evaluations receive.
					computeValue(rootNode.getLeftNode(), null, true, rootNode.getLeftNode(), isCurrentUseForDouble);
					// A top node with no left child, such as a lone number, is added here so the
					// detail list has an entry for it.
					if (rootNode.getLeftNode().getLeftNode() == null)
					{
						this.detailArray.add(rootNode.getLeftNode());
					}
					// Results of expressions containing trigonometric nodes are rounded once more
					// at the top; in double mode getValue() may be null and the rounding is
					// skipped.
					if (rootNode.getLeftNode().isRecursionTrigonometric())
					{
						if (rootNode.getLeftNode().getValue() != null)
						{
							rootNode.getLeftNode().setValue(NumbericUtil.decimalNumberByRoundingToScaleMinusOne(rootNode.getLeftNode().getValue()));
						}
					}
					rootNode.setValue(rootNode.getLeftNode().getValue());
					rootNode.setResultString(rootNode.getLeftNode().getResultString());
					this.setDetailHashTableValue();
				}
			}


		}

	}

	// 匹配某种关键字的类型
	public boolean checkIsSomeType(String keyString)
	{
		// Compares the text starting at the character ParserValue just consumed with keyString,
		// ignoring case, and never reads past the end. With text sin(30), key sin and the cursor
		// at 1 after reading s, the slice is 0 to 3.
		int start = currentIndex - 1;
		int end = start + keyString.length();
		if (end <= textLength)
		{
			String subText = text.substring(start, end);
			if (subText.equalsIgnoreCase(keyString))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean checkNextCharacter(String theCharacter)
	{
		// Skipping whitespace moves the cursor even when the answer is false; the character itself
		// is only peeked at, not consumed.
		this.skipWhitespace();
		if (!this.currentCharStatic().equals(theCharacter))
		{
			return false;
		}
		return true;
	}

	/**
	 * Recursive structural check run after parsing: binary operators need both children, other
	 * prefix and postfix operators need an operand, an argument list needs at least one parameter,
	 * bracket and absolute nodes must be closed, and a non-empty source must give the root a
	 * child. Children are checked left then right, and the first failure stops the walk.
	 */
	public boolean checkTreeValid(NumberTreeNode treeNode)
	{
		NumberTreeNode leftNode = treeNode.getLeftNode();
		NumberTreeNode rightNode = treeNode.getRightNode();

		if (treeNode.isOperator())
		{
			if (leftNode == null)
			{
				this.errorArray.add(CalculatorError.errorWithCode(treeNode, "CalculateOperatorMissingParameters"));
				return false;
			}
			if (rightNode == null)
			{
				errorArray.add(CalculatorError.errorWithCode(treeNode, "CalculateOperatorMissingParameters"));
				return false;
			}
		}
		else
		{
			if (treeNode.isFrontOperator() || treeNode.isRearOperator())
			{
				if (!treeNode.isBracketsParams())
				{
					if (leftNode == null)
					{
						errorArray.add(CalculatorError.errorWithCode(treeNode, "CalculateOperatorMissingParameters"));
						return false;
					}
				}
				else
				{
					if (treeNode.getParams().size() == 0)
					{
						// 函数缺少参数
						errorArray.add(CalculatorError.errorWithCode(treeNode, "CalculateOperatorMissingParameters"));
						return false;
					}

				}

				if (treeNode.isBrackets())
				{
					if (isMissEndBrackets(treeNode, CalculatorFlags.BracketsCodeEnd))
					{
						return false;
					}
				}
				else if (treeNode.isBracketsParams())
				{
					if (isMissEndBrackets(treeNode, CalculatorFlags.BracketsCodeEnd))
					{
						return false;
					}
				}
				else if (treeNode.isAbsolute())
				{
					if (isMissEndBrackets(treeNode, CalculatorFlags.AbsoluteCode))
					{
						return false;
					}
				}
			}
			else
			{
				// For the root, an empty source text is accepted without a child.
				if (treeNode.isRoot())
				{
					if (this.sourceText.length() > 0 && leftNode == null)
					{
						errorArray.add(CalculatorError.errorWithCode(treeNode, "CalculateOperatorMissingParameters"));
						return false;
					}
				}
			}
		}
		// An error recorded anywhere, including before this call, stops the descent.
		if (!isError())
		{
			if (leftNode != null)
			{
				if (!this.checkTreeValid(leftNode))
				{
					return false;
				}
			}

			if (rightNode != null)
			{
				if (!this.checkTreeValid(rightNode))
				{
					return false;
				}
			}
		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * 按子节点先于父节点的顺序计算 rootNode 子树中各节点的值
	 * variablesTable 提供变量 x/y/z 的取值，为 null 时表示没有变量
	 */

	public boolean computeValue(NumberTreeNode rootNode, Map<NumberActionType, NumberTreeNode> variablesTable,
								boolean isRecordDetail, NumberTreeNode functionRootnode, boolean isUseForDouble)
	{
		// The stack lists the subtree in preorder, so reading it from the top down visits every
		// node after all of its descendants; for 1+2*3 the preorder is +, 1, *, 2, 3 and the visit
		// order is 3, 2, *, 1, +. Each case reads its children's values and stores its own in the
		// decimal or double slot chosen by isUseForDouble. When isRecordDetail is set, the node is
		// appended to detailArray once its step succeeds.
		Stack<NumberTreeNode> nodeStack = rootNode.generateNodeCalculateState();
		ListIterator<NumberTreeNode> treeNodeIterator = nodeStack.listIterator(nodeStack.size());
		while (treeNodeIterator.hasPrevious())
		{
			NumberTreeNode node = treeNodeIterator.previous();

			// Plain number nodes already hold their value from parsing.
			if (node.isNormalNumber())
			{
				continue;
			}
			NumberTreeNode leftNode = node.getLeftNode();
			NumberActionType actionType = node.getActionType();

			switch (actionType)
			{
				// Decimal arithmetic goes through numberCollection and is followed by an isError()
				// test, while the double branch adds directly.
				case AdditionType:
					if (!isUseForDouble)
					{
						node.setValue(numberCollection.addDecimal(leftNode.getValue(), node.getRightNode().getValue(), node));
					}
					else
					{
						node.setValueForDouble(leftNode.getValueForDouble() + node.getRightNode().getValueForDouble());
					}
					if (!this.isError())
					{
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
					}
					else
					{
						return false;
					}
					break;
				case SubtractionType:
					if (!isUseForDouble)
					{
						node.setValue(numberCollection.subtractDecimal(leftNode.getValue(), node.getRightNode().getValue(), node));
					}
					else
					{
						node.setValueForDouble(leftNode.getValueForDouble() - node.getRightNode().getValueForDouble());
					}
					if (!this.isError())
					{
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
					}
					else
					{
						return false;
					}
					break;
				case MultiplicationType:
					if (!isUseForDouble)
					{
						BigDecimal mulDecimal = numberCollection.multiplyDecimal(leftNode.getValue(), node.getRightNode().getValue(), node);
						if (!this.isError())
						{
							if (isRecordDetail)
							{
								this.detailArray.add(node);
							}
							node.setValue(mulDecimal);

						}
						else
						{
							return false;
						}
					}
					else
					{
						node.setValueForDouble(leftNode.getValueForDouble() * node.getRightNode().getValueForDouble());
					}
					break;
				case DivisionType:
					if (!isUseForDouble)
					{
						node.setValue(numberCollection.divideDecimal(leftNode.getValue(), node.getRightNode().getValue(), node));
					}
					else
					{
						// A double division by zero gives infinity or NaN rather than an
						// exception, so the divisor is tested here first.
						if (isDivisionZeroError(node.getRightNode().getValueForDouble(), node.getRightNode()))
						{
							return false;
						}
						node.setValueForDouble(leftNode.getValueForDouble() / node.getRightNode().getValueForDouble());
					}
					if (!this.isError())
					{
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
					}
					else
					{
						return false;
					}
					break;
				case NegativeType:
					if (!isUseForDouble)
					{
						node.setValue(numberCollection.negativeDecimal(leftNode.getValue(), node));
					}
					else
					{
						node.setValueForDouble(numberCollection.negativeDecimal(leftNode.getValueForDouble(), node));
					}
					if (!this.isError())
					{
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
					}
					else
					{
						return false;
					}
					break;
				// node.getNumber() holds the exponent or root degree, either as a value or as a
				// subtree to evaluate. A root of degree n becomes the power 1/n, so the square
				// root of 9 is 9 raised to 0.5.
				case ExponentType:
				case SqureRootType:
				case SqureRootType3:
				case SqureRootType4:
					Object number = null;
					number = node.getNumber();
					BigDecimal squareRoot = getComputeParameter(number, variablesTable, isRecordDetail, functionRootnode, isUseForDouble);

					if (!this.isError())
					{
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
						if (actionType != NumberActionType.ExponentType)
						{
							// 开方转换为倒数次幂 2^(1/2)
							squareRoot = numberCollection.reciprocal(squareRoot, node);
							if (this.isError())
							{
								return false;
							}
						}
						if (!isUseForDouble)
						{
							BigDecimal result;
							// Fractional exponents, and whole ones larger than 99999999 in size,
							// go through Math.pow on doubles; smaller whole exponents use
							// numberCollection.pow in decimal arithmetic.
							if (!NumbericUtil.isIntegerValue(squareRoot) || !(Math.abs(squareRoot.doubleValue()) <= 99999999))
							{
								double theResult = Math.pow(leftNode.getValue().doubleValue(), squareRoot.doubleValue());
								if (!numberCollection.isValidDecimalNumber(theResult, leftNode))
								{
									return false;
								}
								result = NumbericUtil.doubleToDecimal(theResult);

								// Powers below 1 in magnitude, such as roots, are rounded to the
								// function scale unless they sit inside a trigonometric function,
								// whose case rounds its own result.
								if (Math.abs(squareRoot.doubleValue()) < 1)
								{
									if (!node.isRecursionParentTrigonometric())
									{
										result = NumbericUtil.decimalNumberByRoundingMathFunctionToScale(result);
									}
								}

							}
							else
							{
								// A negative whole exponent is raised as its absolute value and
								// inverted: 2 to the −3 gives 2³ = 8 and then 1/8 = 0.125.
								boolean isNegative = false;
								if (NumbericUtil.isLessThanDecimal(squareRoot, BigDecimal.ZERO))
								{
									// n为负数的时候将其转化为正数并取倒数
									isNegative = true;
									squareRoot = numberCollection.absoluteDecimal(squareRoot, node);
									if (this.isError())
									{
										return false;
									}
								}
								result = this.numberCollection.pow(leftNode.getValue(), squareRoot.intValue(), node);
								if (isNegative)
								{
									result = numberCollection.reciprocal(result, node);
								}
								if (this.isError())
								{
									return false;
								}
							}
							node.setValue(result);
						}
						else
						{
							double result = Math.pow(leftNode.getValueForDouble(), squareRoot.doubleValue());
							if (numberCollection.isValidDecimalNumber(result, leftNode))
							{
								node.setValueForDouble(result);
							}
							else
							{
								return false;
							}
						}
					}
					else
					{
						return false;
					}
					break;
				// Brackets only pass their inner value up and add no detail step.
				case BracketsType:
					if (!isUseForDouble)
					{
						node.setValue(leftNode.getValue());
					}
					else
					{
						node.setValueForDouble(leftNode.getValueForDouble());
					}
					break;
				// Both percent forms divide the operand by the divisor stored on their action
				// type.
				case PercentType:
					// %
				case PercentThousandType:
					// ‰
					double divideFactor = actionType.getInitialValue();
					if (!isUseForDouble)
					{
						node.setValue(numberCollection.divideDecimal(leftNode.getValue(), new BigDecimal(divideFactor), node));
					}
					else
					{
						node.setValueForDouble(numberCollection.divideDouble(leftNode.getValueForDouble(), divideFactor, node));
					}

					if (!this.isError())
					{
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
					}
					else
					{
						return false;
					}
					break;
				// The operand must be a whole number from 0 up to Integer.MAX_VALUE before it is
				// narrowed to int for the product loop; 5 gives 120.
				case FactorialType:
					if (!isUseForDouble)
					{
						BigDecimal n1 = leftNode.getValue();
						if (!this.isInteger(n1, leftNode))
						{
							return false;
						}
						if (this.isNumberTooLarge(n1.doubleValue(), leftNode, Integer.MAX_VALUE))
						{
							return false;
						}
						if (this.isLessThanZero(leftNode, n1.doubleValue()))
						{
							return false;
						}
						node.setValue(factorial((int)n1.doubleValue(), leftNode));
					}
					else
					{
						double n1 = leftNode.getValueForDouble();
						if (!this.isInteger(n1, leftNode))
						{
							return false;
						}
						if (this.isNumberTooLarge(n1, leftNode, Integer.MAX_VALUE))
						{
							return false;
						}
						if (this.isLessThanZero(leftNode, n1))
						{
							return false;
						}
						node.setValueForDouble(factorialDouble(((int)n1), leftNode));
					}

					if (!this.isError())
					{
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
					}
					else
					{
						return false;
					}
					break;
				// Negative operands are accepted only when odd, and the result is then the
				// reciprocal of the double factorial of the absolute value. Even negatives are
				// rejected by the remainder test in decimal mode and by n % 2 in double mode.
				case Factorial2Type:
					if (!isUseForDouble)
					{
						BigDecimal n1 = leftNode.getValue();
						if (!this.isInteger(n1, leftNode))
						{
							return false;
						}
						if (this.isNumberTooLarge(n1.doubleValue(), leftNode, Integer.MAX_VALUE))
						{
							return false;
						}
						int n1Integer = ((int)n1.doubleValue());
						BigDecimal result = BigDecimal.ZERO;
						boolean isLessThanZero = NumbericUtil.isLessThanDecimal(n1, BigDecimal.ZERO);
						if (isLessThanZero)
						{
							// 小于0的数必须为奇数
							result = numberCollection.remainderDecimal(n1, new BigDecimal(2), leftNode);
							if (NumbericUtil.isSameDecimal(result, BigDecimal.ZERO))
							{
								errorArray.add(CalculatorError.errorWithCode(leftNode, "CalculateLessThan0BeNigativeOdd"));
								return false;
							}
						}
						result = this.factorial2(Math.abs(n1Integer), leftNode);
						if (isLessThanZero)
						{
							result = this.numberCollection.reciprocal(result, node);
							if (this.isError())
							{
								return false;
							}
						}
						node.setValue(result);
					}
					else
					{
						double n1 = leftNode.getValueForDouble();
						if (!this.isInteger(n1, leftNode))
						{
							return false;
						}
						if (this.isNumberTooLarge(n1, leftNode, Integer.MAX_VALUE))
						{
							return false;
						}
						boolean isLessThanZero = false;
						int n1Integer = ((int)n1);
						if (n1 < 0)
						{
							isLessThanZero = true;
						}
						if (isLessThanZero && n1Integer % 2 == 0)
						{
							// 小于0的数必须为奇数
							errorArray.add(CalculatorError.errorWithCode(leftNode, "CalculateLessThan0BeNigativeOdd"));
							return false;
						}

						double result = this.factorialDouble2(Math.abs(n1Integer), leftNode);
						if (isLessThanZero)
						{
							result = numberCollection.reciprocal(result, node);
							if (this.isError())
							{
								return false;
							}
						}
						node.setValueForDouble(result);
					}
					if (!this.isError())
					{
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
					}
					else
					{
						return false;
					}
					break;
				// Both forms need exactly two whole parameters with t above 0 and n at least t.
				// Combinations divide the ordered count by t!: for 5 and 2 that is 20 / 2 = 10.
				// The parameter values were filled in earlier by the BracketsParamsType case on
				// leftNode.
				case CombinationType:
				case ArrangementType:
					if (!this.isMissingParametersInBracketsConst(leftNode, 2))
					{
						NumberTreeNode n1Node = leftNode.getParams().get(0);
						NumberTreeNode n2Node = leftNode.getParams().get(1);
						if (!this.isInteger(n1Node.getValue(), n1Node))
						{
							return false;
						}
						if (!this.isInteger(n2Node.getValue(), n2Node))
						{
							return false;
						}
						if (!this.isGreaterThanZero(n2Node, n2Node.getValue().doubleValue()))
						{
							return false;
						}
						if (this.isLessThan(n1Node, n2Node, node))
						{
							return false;
						}
						if (this.isNumberTooLarge(n2Node.getValue().doubleValue(), leftNode, Integer.MAX_VALUE))
						{
							return false;
						}
						BigDecimal result = this.arrangementValue(n1Node.getValue().intValue(), n2Node.getValue().intValue(), leftNode);
						if (!this.isError())
						{
							// combinations
							if (node.getActionType() == NumberActionType.CombinationType)
							{
								BigDecimal n2Factorial = this.factorial(n2Node.getValue().intValue(), leftNode);
								if (this.isError())
								{
									return false;
								}

								result = numberCollection.divideDecimal(result, n2Factorial, node);
								if (this.isError())
								{
									return false;
								}
							}
						}
						else
						{
							return false;
						}
						if (!isUseForDouble)
						{
							node.setValue(result);
						}
						else
						{
							node.setValueForDouble(result.doubleValue());
						}
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
					}
					else
					{
						return false;
					}
					break;
				// In degree mode the operand is converted to radians first, so 30 becomes about
				// 0.5236 before Math.sin; in decimal mode the result is rounded to the function
				// scale.
				case SinType:
				case CosType:
				case TanType:
					double seNumber;
					if (!isUseForDouble)
					{
						seNumber = converDegreeToNumber(leftNode.getValue().doubleValue(), leftNode);
					}
					else
					{
						seNumber = converDegreeToNumber(leftNode.getValueForDouble(), leftNode);
					}

					if (!this.isError())
					{
						double result;
						if (actionType == NumberActionType.SinType)
						{
							result = Math.sin(seNumber);
						}
						else if (actionType == NumberActionType.CosType)
						{
							result = Math.cos(seNumber);
						}
						else
						{
							result = Math.tan(seNumber);
						}

						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
						if (!isUseForDouble)
						{
							BigDecimal resultDecimal = NumbericUtil.doubleToDecimal(result);
							resultDecimal = NumbericUtil.decimalNumberByRoundingMathFunctionToScale(resultDecimal);
							node.setValue(resultDecimal);
						}
						else
						{
							node.setValueForDouble(result);
						}
					}
					else
					{
						return false;
					}
					break;
				// asin and acos accept only [-1, 1]. The radian result is converted back to the
				// current angle unit, so asin(0.5) gives 30 in degree mode and about 0.5236 in
				// radian mode.
				case ArcsinType:
				case ArccosType:
				case ArctanType:
				{
					double arcNumber;
					if (!isUseForDouble)
					{
						arcNumber = leftNode.getValue().doubleValue();
					}
					else
					{
						arcNumber = leftNode.getValueForDouble();
					}

					// asin, acos
					if (actionType == NumberActionType.ArcsinType || actionType == NumberActionType.ArccosType)
					{
						if (NumbericUtil.isGreateThanDecimal(arcNumber, 1) || NumbericUtil.isLessThanDecimal(arcNumber, -1))
						{
							// x∈[-1，1]
							errorArray.add(CalculatorError.errorWithCode(leftNode, "CalculateFunctionDomainError", "x∈[-1，1]"));
							return false;
						}
					}

					double result;
					if (actionType == NumberActionType.ArcsinType)
					{
						result = Math.asin(arcNumber);
					}
					else if (actionType == NumberActionType.ArccosType)
					{
						result = Math.acos(arcNumber);
					}
					else
					{
						result = Math.atan(arcNumber);
					}

					result = converNumberToDegree(result, leftNode);
					if (!isValidNumber(result, leftNode))
					{
						return false;
					}
					if (isRecordDetail)
					{
						this.detailArray.add(node);
					}
					if (!isUseForDouble)
					{
						BigDecimal resultDecimal = NumbericUtil.doubleToDecimal(result);
						resultDecimal = NumbericUtil.decimalNumberByRoundingMathFunctionToScale(resultDecimal);
						node.setValue(resultDecimal);
					}
					else
					{
						node.setValueForDouble(result);
					}
					break;
				}
				// Hyperbolic functions take the operand as is, with no angle conversion.
				case SinhType:
				case CoshType:
				case TanhType:
					double shNumber = 0;
					if (!isUseForDouble)
					{
						shNumber = leftNode.getValue().doubleValue();
					}
					else
					{
						shNumber = leftNode.getValueForDouble();
					}
					double sinhResultDouble = 0;
					if (actionType == NumberActionType.SinhType)
					{
						sinhResultDouble = Math.sinh(shNumber);
					}
					else if (actionType == NumberActionType.CoshType)
					{
						sinhResultDouble = Math.cosh(shNumber);
					}
					else
					{
						sinhResultDouble = Math.tanh(shNumber);
					}

					if (isRecordDetail)
					{
						this.detailArray.add(node);
					}


					if (isValidNumber(sinhResultDouble, leftNode))
					{
						if (!isUseForDouble)
						{
							BigDecimal resultDecimal = NumbericUtil.doubleToDecimal(sinhResultDouble);
							node.setValue(resultDecimal);
						}
						else
						{
							node.setValueForDouble(sinhResultDouble);
						}
					}
					else
					{
						return false;
					}
					break;
				// Computed with the logarithm formulas above; unlike asin and acos there is no
				// explicit domain test, and the result only goes through isValidNumber.
				case ArcsinhType:
				case ArccoshType:
				case ArctanhType:
					double arshNumber = 0;
					if (!isUseForDouble)
					{
						arshNumber = leftNode.getValue().doubleValue();
					}
					else
					{
						arshNumber = leftNode.getValueForDouble();
					}

					double asinhResultDouble = 0;
					if (actionType == NumberActionType.ArcsinhType)
					{
						asinhResultDouble = arcsinh(arshNumber);
					}
					else if (actionType == NumberActionType.ArccoshType)
					{
						asinhResultDouble = arccosh(arshNumber);
					}
					else
					{
						asinhResultDouble = arctanh(arshNumber);
					}

					if (!isValidNumber(asinhResultDouble, node))
					{
						return false;
					}
					if (isRecordDetail)
					{
						this.detailArray.add(node);
					}
					if (!isUseForDouble)
					{
						BigDecimal resultDecimal = NumbericUtil.doubleToDecimal(asinhResultDouble);
						node.setValue(resultDecimal);
					}
					else
					{
						node.setValueForDouble(asinhResultDouble);
					}
					break;
				// The base defaults to 10; only LogType may override it from node.getNumber(), and
				// LogEType ignores it. Change of base gives log base 2 of 8 as log10 8 / log10 2 =
				// 0.9031 / 0.3010 = 3.
				case LogType:
				case Log10Type:
				case LogEType:
					double logNumberCountDouble = 10;
					if (actionType != NumberActionType.Log10Type)
					{
						if (actionType == NumberActionType.LogType)
						{
							if (node.getNumber() != null)
							{
								logNumberCountDouble = getComputeParameter(node.getNumber(), variablesTable, isRecordDetail, functionRootnode, isUseForDouble).doubleValue();
							}
						}
					}
					// 取得logn的底n
					if (this.isError())
					{
						return false;
					}

					// 是否有效的数字
					if (!this.isValidNumber(logNumberCountDouble, leftNode))
					{
						return false;
					}

					// 底数无效
					if (logNumberCountDouble == 1 || logNumberCountDouble <= 0)
					{
						errorArray.add(CalculatorError.errorWithCode(leftNode, "CalculateFunctionDomainError", "loga(x) a>0,a≠1"));
						return false;
					}

					double logNumberDouble = 0;
					if (!isUseForDouble)
					{
						logNumberDouble = leftNode.getValue().doubleValue();
					}
					else
					{
						logNumberDouble = leftNode.getValueForDouble();
					}
					if (logNumberDouble <= 0)
					{
						// 真数必须大于0
						errorArray.add(CalculatorError.errorWithCode(leftNode, "CalculateFunctionDomainError", "loga(x) x∈(0,∞)"));
						return false;
					}

					double logResultDouble = 0;
					if (actionType == NumberActionType.Log10Type)
					{
						logResultDouble = Math.log10(logNumberDouble);
					}
					else
					{
						if (actionType == NumberActionType.LogEType)
						{
							logResultDouble = Math.log(logNumberDouble);
						}
						else
						{
							// 换底公式
							logResultDouble = Math.log10(logNumberCountDouble);
							logResultDouble = Math.log10(logNumberDouble) / logResultDouble;

						}
					}
					if (!isValidNumber(logResultDouble, leftNode))
					{
						return false;
					}
					if (isRecordDetail)
					{
						this.detailArray.add(node);
					}

					// 按函数计算精度舍入
					if (!isUseForDouble)
					{
						BigDecimal logNumber = NumbericUtil.doubleToDecimal(logResultDouble);
						logNumber = NumbericUtil.decimalNumberByRoundingMathFunctionToScale(logNumber);
						node.setValue(logNumber);
					}
					else
					{
						node.setValueForDouble(logResultDouble);
					}

					break;
				// Needs at least two parameters and adds their decimal values even in double mode;
				// the average divides by the count, so 1, 2 and 6 give 9 / 3 = 3.
				case SumType:
				case AverageType:
					if (!this.isMissingParametersInBrackets(leftNode, 2))
					{
						int count = leftNode.getParams().size();
						BigDecimal result = BigDecimal.ZERO;
						for (int i = 0; i < count; i++)
						{
							NumberTreeNode param = leftNode.getParams().get(i);
							result = numberCollection.addDecimal(result, param.getValue(), node);
							if (this.isError())
							{
								return false;
							}
						}
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
						if (actionType == NumberActionType.AverageType)
						{
							// 平均数
							result = numberCollection.divideDecimal(result, new BigDecimal(count), node);
						}
						if (!isUseForDouble)
						{
							node.setValue(result);
						}
						else
						{
							node.setValueForDouble(result.doubleValue());
						}
					}
					else
					{
						return false;
					}
					break;
				// Parameters live in the params list rather than as left or right children, so the
				// traversal never reaches them; this case evaluates each one and stores its value
				// on the parameter node before the enclosing function reads it. Parameters
				// containing a variable are left for the function that assigns it, such as sums
				// and integrals.
				case BracketsParamsType:
					int paramsCount = node.getParams().size();
					for (int i = 0; i < paramsCount; i++)
					{
						NumberTreeNode numberNode = node.getParams().get(i);
						if (numberNode.getNumberConstType() == NumberConstType.NumberConstOctType)
						{
							// A based literal passes unchecked only as an argument to the
							// conversion function of the same base; otherwise it goes through
							// isBadParameterFormatBin.
							if (node.getParent().getActionType() != NumberActionType.OctalType)
							{
								if (isBadParameterFormatBin(numberNode))
								{
									return false;
								}
							}
						}
						else if (numberNode.getNumberConstType() == NumberConstType.NumberConstHexType)
						{
							if (node.getParent().getActionType() != NumberActionType.HexType)
							{
								if (isBadParameterFormatBin(numberNode))
								{
									return false;
								}
							}
						}
						else if (numberNode.getNumberConstType() == NumberConstType.NumberConstBinType)
						{
							if (node.getParent().getActionType() != NumberActionType.BinaryType)
							{
								if (isBadParameterFormatBin(numberNode))
								{
									return false;
								}
							}
						}
						else
						{
							// 计算不含变量的参数的值
							if (!numberNode.isRecursionVariableNumber())
							{
								BigDecimal numberNodeValue = this.getComputeParameter(numberNode, variablesTable, isRecordDetail, functionRootnode, isUseForDouble);
								// The bracket node's own double slot ends up holding the last
								// evaluated parameter.
								node.setValueForDouble(numberNodeValue.doubleValue());
								numberNode.setValue(numberNodeValue);
								if (this.isError())
								{
									return false;
								}
							}
						}
					}
					break;
				// Needs at least two parameters; the first is the starting value and only a
				// strictly greater, or for min strictly smaller, one replaces it, so the maximum
				// of 3, 7 and 5 is 7.
				case MaxType:
				case MinType:
					BigDecimal filterResult = BigDecimal.ZERO;
					int filterParamsCount = leftNode.getParams().size();
					if (!this.isMissingParametersInBrackets(leftNode, 2))
					{
						filterResult = leftNode.getParams().get(0).getValue();
						for (int i = 1; i < filterParamsCount; i++)
						{
							NumberTreeNode numberNode = leftNode.getParams().get(i);
							if (actionType == NumberActionType.MaxType)
							{
								if (NumbericUtil.isGreateThanDecimal(numberNode.getValue(), filterResult))
								{
									filterResult = numberNode.getValue();
								}
							}
							else
							{
								if (NumbericUtil.isLessThanDecimal(numberNode.getValue(), filterResult))
								{
									filterResult = numberNode.getValue();
								}
							}
						}
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
						if (!isUseForDouble)
						{
							node.setValue(filterResult);
						}
						else
						{
							node.setValueForDouble(filterResult.doubleValue());
						}
					}
					else
					{
						return false;
					}
					break;
				// Needs at least two whole numbers and folds them pairwise from the left: the gcd
				// of 12, 18 and 8 is gcd(gcd(12,18), 8) = gcd(6, 8) = 2.
				case GcdType:
				case LcmType:
					if (!this.isMissingParametersInBrackets(leftNode, 2))
					{
						NumberTreeNode gcdFrontNumberNode = leftNode.getParams().get(0);
						BigDecimal gcdResult = gcdFrontNumberNode.getValue();
						if (!this.isInteger(gcdResult, gcdFrontNumberNode))
						{
							return false;
						}
						for (int i = 1; i < leftNode.getParams().size(); i++)
						{
							NumberTreeNode gcdBehaviorNumberNode = leftNode.getParams().get(i);
							if (!this.isInteger(gcdBehaviorNumberNode.getValue(), gcdBehaviorNumberNode))
							{
								return false;
							}
							if (node.getActionType() != NumberActionType.GcdType)
							{
								// lcm
								gcdResult = numberCollection.lcmDecimalNumber(gcdResult, gcdBehaviorNumberNode.getValue(), gcdBehaviorNumberNode);
							}
							else
							{
								gcdResult = numberCollection.gcdDecimalNumber(gcdResult, gcdBehaviorNumberNode.getValue(), gcdBehaviorNumberNode);
							}
							if (this.isError())
							{
								return false;
							}
						}
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
						if (!isUseForDouble)
						{
							node.setValue(gcdResult);
						}
						else
						{
							node.setValueForDouble(gcdResult.doubleValue());
						}
					}
					else
					{
						return false;
					}
					break;
				// Exactly two parameters, the first strictly below the second and below the
				// largest double; the draw comes from NumbericUtil.rand.
				case RandBetweenType:
					if (!this.isMissingParametersInBracketsConst(leftNode, 2))
					{
						NumberTreeNode leftLeftNumberNode = leftNode.getParams().get(0);
						NumberTreeNode leftRightNumberNode = leftNode.getParams().get(1);
						if (this.isGreaterThanOrEqual(leftLeftNumberNode, leftRightNumberNode, node))
						{
							return false;
						}
						// Double.MaxValue
						if (NumbericUtil.isGreateThanOrEqualDecimal(leftLeftNumberNode.getValue(), NumbericUtil.doubleToDecimal(Double.MAX_VALUE)))
						{
							errorArray.add(CalculatorError.errorWithCode(leftLeftNumberNode, "CalculateNumberTooLarge"));
							return false;
						}
						if (!isUseForDouble)
						{
							BigDecimal result = NumbericUtil.doubleToDecimal(NumbericUtil.rand(leftLeftNumberNode.getValue().doubleValue(), leftRightNumberNode.getValue().doubleValue()));
							node.setValue(result);
						}
						else
						{
							double result = NumbericUtil.rand(leftLeftNumberNode.getValueForDouble(), leftRightNumberNode.getValueForDouble());
							node.setValueForDouble(result);
						}
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
					}
					else
					{
						return false;
					}
					break;
				// Exactly two parameters: dividend, then divisor.
				case ModType:
					if (!this.isMissingParametersInBracketsConst(leftNode, 2))
					{
						NumberTreeNode modLHSNode = leftNode.getParams().get(0);
						NumberTreeNode modRHSNode = leftNode.getParams().get(1);
						if (!this.isMissingParametersInBracketsConst(leftNode, 2))
						{
							if (!isUseForDouble)
							{
								node.setValue(numberCollection.remainderDecimal(modLHSNode.getValue(), modRHSNode.getValue(), node));
							}
							else
							{
								node.setValueForDouble(numberCollection.remainderDecimal(modLHSNode.getValueForDouble(), modRHSNode.getValueForDouble(), node));
							}
							if (this.isError())
							{
								return false;
							}
							if (isRecordDetail)
							{
								this.detailArray.add(node);
							}
						}
						else
						{
							return false;
						}
					}
					else
					{
						return false;
					}
					break;
				// One or two parameters; the optional second, the number of decimal places, must
				// be a whole number no greater than 40 and defaults to 0.
				case RoundType:
				case CeilType:
				case FloorType:
					if (!this.isMissingParametersInBrackets(leftNode, 1, 2))
					{
						int globalCount = leftNode.getParams().size();

						BigDecimal roundNumber = leftNode.getParams().get(0).getValue();
						int rhsCount = 0;

						// 可选的第二个参数为保留的小数位数
						if (globalCount == 2)
						{
							NumberTreeNode rhsNode = leftNode.getParams().get(1);
							if (!this.isInteger(rhsNode.getValue(), rhsNode))
							{
								return false;
							}
							if (this.isNumberTooLarge(rhsNode.getValue().doubleValue(), rhsNode, 40))
							{
								return false;
							}
							rhsCount = rhsNode.getValue().intValue();
						}

						BigDecimal roundResult;

						if (actionType == NumberActionType.RoundType)
						{
							roundResult = NumbericUtil.round(roundNumber, rhsCount);
						}
						else
						{
							if (actionType == NumberActionType.CeilType)
							{
								// ceil
								roundResult = NumbericUtil.ceiling(roundNumber, rhsCount);
							}
							else
							{
								// floor
								roundResult = NumbericUtil.floor(roundNumber, rhsCount);
							}
						}

						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
						if (!isUseForDouble)
						{
							node.setValue(roundResult);
						}
						else
						{
							node.setValueForDouble(roundResult.doubleValue());
						}
					}
					else
					{
						return false;
					}
					break;
				case TruncType:
					if (!isUseForDouble)
					{
						node.setValue(numberCollection.integerValue(leftNode.getValue(), node));
					}
					else
					{
						node.setValueForDouble(numberCollection.integerValue(leftNode.getValueForDouble(), node));
					}
					if (this.isError())
					{
						return false;
					}
					if (isRecordDetail)
					{
						this.detailArray.add(node);
					}
					break;
				// Converts the operand from degrees to radians whatever the current mode.
				case RadiansType:
					if (!isUseForDouble)
					{
						node.setValue(numberCollection.converDegreeToRadians(leftNode.getValue(), leftNode));
					}
					else
					{
						node.setValueForDouble(numberCollection.converDegreeToRadians(leftNode.getValueForDouble(), leftNode));
					}
					if (!this.isError())
					{
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
					}
					else
					{
						return false;
					}
					break;
				// Converts the operand from radians to degrees whatever the current mode.
				case DegreesType:
					if (!isUseForDouble)
					{
						node.setValue(numberCollection.converRadiansToDegree(leftNode.getValue(), leftNode));
					}
					else
					{
						node.setValueForDouble(numberCollection.converRadiansToDegree(leftNode.getValueForDouble(), leftNode));
					}
					if (!this.isError())
					{
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
					}
					else
					{
						return false;
					}
					break;
				// Parameters are the function, start, end and an optional step. The function must
				// contain exactly one variable, start must be below end and the step above zero,
				// defaulting to 1. The variable runs from start while it stays at or below end,
				// each value being added to a running 0 or multiplied into a running 1: summing x
				// from 1 to 4 gives 10, and multiplying it from 1 to 4 with step 2 gives 1·3 = 3.
				case SumFromToType:
				case MultiplyFromToType:
					if (!this.isMissingParametersInBrackets(leftNode, 3, 4))
					{
						// 3-4个参数
						int count = leftNode.getParams().size();
						// 累加/累乘的函数
						NumberTreeNode functionNode = leftNode.getParams().get(0);
						Set<NumberActionType> variablesArray = functionNode.recursionVariableNumberCollection();
						if (variablesArray.size() <= 1)
						{
							if (variablesArray.size() >= 1)
							{
								NumberActionType variableActionType = (NumberActionType)variablesArray.toArray()[0];
								NumberTreeNode startNode = leftNode.getParams().get(1);
								NumberTreeNode endNode = leftNode.getParams().get(2);
								if (!this.isGreaterThanOrEqual(startNode, endNode, endNode))
								{

									NumberTreeNode stepNode;
									if (count != 4)
									{
										stepNode = new NumberTreeNode(NumberActionType.NumberOnlyType, null);
										stepNode.setValue(BigDecimal.ONE);
									}
									else
									{
										stepNode = leftNode.getParams().get(3);
										if (!this.isGreaterThanZero(stepNode, stepNode.getValue().doubleValue()))
										{
											return false;
										}
									}
									BigDecimal rangeValue = numberCollection.subtractDecimal(endNode.getValue(), startNode.getValue(), node);
									if (this.isError())
									{
										return false;
									}
									// 步长不超过区间长度
									if (NumbericUtil.isGreateThanDecimal(stepNode.getValue(), rangeValue))
									{
										// A step wider than the range is cut down to the range,
										// and the change is written to the step node; from 1 to 3
										// with step 5 the variable takes 1 and 3.
										stepNode.setValue(rangeValue);
									}
									BigDecimal result = node.getActionType() != NumberActionType.SumFromToType ? BigDecimal.ONE : BigDecimal.ZERO;
									NumberTreeNode variableNumber = new NumberTreeNode(variableActionType, null);
									Map<NumberActionType, NumberTreeNode> replaceTable = new HashMap<>();
									replaceTable.put(variableActionType, variableNumber);


									BigDecimal tempStartValue = startNode.getValue();
									BigDecimal endValue = endNode.getValue();
									BigDecimal stepValue = stepNode.getValue();
									while (NumbericUtil.isLessThanOrEqualDecimal(tempStartValue, endValue))
									{
										// 将结果清空
										functionNode.setValue(BigDecimal.ZERO);
										if (!isUseForDouble)
										{
											variableNumber.setValue(tempStartValue);
										}
										else
										{
											variableNumber.setValueForDouble(tempStartValue.doubleValue());
										}
										// Nested evaluation records no details, so only the whole
										// sum or product appears as a step.
										if (!this.computeValue(functionNode, replaceTable, false, functionRootnode, isUseForDouble))
										{
											return false;
										}
										if (!isUseForDouble)
										{
											result = node.getActionType() != NumberActionType.SumFromToType ? numberCollection.multiplyDecimal(result, functionNode.getValue(), node) : numberCollection.addDecimal(result, functionNode.getValue(), node);
										}
										else
										{
											BigDecimal functionNodeValue = NumbericUtil.doubleToDecimal(functionNode.getValueForDouble());
											result = node.getActionType() != NumberActionType.SumFromToType ? numberCollection.multiplyDecimal(result, functionNodeValue, node) : numberCollection.addDecimal(result, functionNodeValue, node);
										}
										if (this.isError())
										{
											return false;
										}
										tempStartValue = NumbericUtil.addDecimal(tempStartValue, stepValue);
									}
									if (isRecordDetail)
									{
										this.detailArray.add(node);
									}
									if (!isUseForDouble)
									{
										node.setValue(result);
									}
									else
									{
										node.setValueForDouble(result.doubleValue());
									}
								}
								else
								{
									return false;
								}
							}
							else
							{
								errorArray.add(CalculatorError.errorWithCode(functionNode, "CalculateMissingVarious"));
								return false;
							}
						}
						else
						{
							errorArray.add(CalculatorError.errorWithCode(functionNode, "CalculateTooManyVarious"));
							return false;
						}
					}
					else
					{
						return false;
					}
					break;
				// Conversion functions must be the whole expression and take exactly two
				// parameters: a literal written in the function's own base, plain decimal for
				// DecimalType, and a target base from 2, 8, 10 and 16 other than its own. The
				// result is a string built from the literal's source text, not a numeric value.
				case BinaryType:
				case OctalType:
				case HexType:
				case DecimalType:
					if (!isValidBinOrOctOrHex(node))
					{
						return false;
					}
					int digits = 10;
					String digitsText = "decimal";
					if (actionType == NumberActionType.BinaryType)
					{
						digits = 2;
						digitsText = "binary";
					}
					else
					{
						if (actionType == NumberActionType.OctalType)
						{
							digits = 8;
							digitsText = "octal";
						}
						else
						{
							if (actionType == NumberActionType.HexType)
							{
								digits = 16;
								digitsText = "hex";
							}
						}

					}
					if (!this.isMissingParametersInBracketsConst(leftNode, 2))
					{
						NumberTreeNode frontParameterNode = leftNode.getParams().get(0);
						NumberTreeNode behaviorParameterNode = leftNode.getParams().get(1);

						if (this.isValidDigitsConvert(behaviorParameterNode, digits))
						{
							if (isValidBinOrOctOrHexType(frontParameterNode, digits == 2 ? NumberConstType.NumberConstBinType : (digits == 8 ? NumberConstType.NumberConstOctType : (digits == 16 ? NumberConstType.NumberConstHexType : NumberConstType.NumberConstDefault)), digitsText))
							{
								if (isRecordDetail)
								{
									this.detailArray.add(node);
								}
								// digits changes meaning here from the source base to the target
								// base read from the second parameter.
								digits = behaviorParameterNode.getValue().intValue();
								switch (actionType)
								{
									case DecimalType:
										node.setResultString(DecUtil.decimalStringToOther(frontParameterNode.nodeText(), digits));
										break;
									case BinaryType:
										node.setResultString(BinaryUtil.binaryStringToOther(frontParameterNode.nodeText(), digits));
										break;
									case OctalType:
										node.setResultString(OctalUtil.octalStringToOther(frontParameterNode.nodeText(), digits));
										break;
									case HexType:
										node.setResultString(HexUtil.hexStringToOther(frontParameterNode.nodeText(), digits));
										break;
								}
							}
							else
							{
								return false;
							}
						}
						else
						{
							return false;
						}
					}
					else
					{
						return false;
					}
					break;
				// In degree mode a variable's value is converted to radians unless
				// isRecursionParentTrigonometric reports a trigonometric ancestor, whose case
				// converts the angle itself.
				case XType:
				case YType:
				case ZType:
					// 变量的取值来自 variablesTable
					if (variablesTable == null)
					{
						variablesNotAssignValue(node);
						return false;
					}
					NumberTreeNode variable = variablesTable.get(actionType);
					if (variable != null)
					{
						if (!isUseForDouble)
						{
							node.setValue(this.converVariablesDegreeToNumberDecimalNumber(variable.getValue(), node));
						}
						else
						{
							node.setValueForDouble(this.converVariablesDegreeToNumber(variable.getValueForDouble(), node));
						}
					}
					else
					{
						variablesNotAssignValue(node);
						return false;
					}
					break;
				// Needs the function, a lower and an upper bound, exactly one variable, and lower
				// below upper; evaluation always runs in double arithmetic through KeystoneDouble.
				// For x² from 0 to 1 a trapezoid sum over n slices is 1/3 + 1/(6n²), so the
				// combination below gives 4/3 + 4/(6·10⁸) − 1/3 − 1/(6·2.5·10⁷), whose error terms
				// cancel to 1, and dividing by 3 gives 1/3.
				case IntegrationType:
					if (!this.isMissingParametersInBracketsConst(leftNode, 3))
					{
						NumberTreeNode functionNode = leftNode.getParams().get(0);
						NumberTreeNode startNode = leftNode.getParams().get(1);
						Set<NumberActionType> variablesArray = functionNode.recursionVariableNumberCollection();
						if (variablesArray.size() <= 1)
						{
							if (variablesArray.size() >= 1)
							{
								NumberActionType variableActionType = (NumberActionType)variablesArray.toArray()[0];
								NumberTreeNode endNode = leftNode.getParams().get(2);
								if (!this.isGreaterThanOrEqual(startNode, endNode, endNode))
								{
									boolean isInitalFunctionTrigonometric = functionNode.isRecursionTrigonometric();

									double sumDecimal;
									double startDouble = startNode.getValue().doubleValue();
									double endDouble = endNode.getValue().doubleValue();

									// The function subtree is given the evaluation stack built by
									// this class's generateNodeCalculateState.
									functionNode.setCalculateStacks(this.generateNodeCalculateState(functionNode));

									sumDecimal = KeystoneDouble(startDouble, endDouble, 10000, variableActionType, functionNode, isInitalFunctionTrigonometric, functionRootnode, true);
									if (!isError())
									{
										// Simpson: (4 * T(10000) - T(5000)) / 3
										sumDecimal = sumDecimal * 4;
										if (!this.isValidNumber(sumDecimal, functionNode))
										{
											return false;
										}
										double count5000 = KeystoneDouble(startDouble, endDouble, 5000, variableActionType, functionNode, isInitalFunctionTrigonometric, functionRootnode, true);
										sumDecimal -= count5000;

										if (!this.isValidNumber(sumDecimal, functionNode))
										{
											return false;
										}
										sumDecimal /= 3;
									}
									else
									{
										return false;
									}

									if (isRecordDetail)
									{
										this.detailArray.add(node);
									}

									// Both the decimal and the double slots are filled, whichever
									// mode the caller asked for.
									node.setValue(NumbericUtil.doubleToDecimal(sumDecimal));
									node.setValueForDouble(sumDecimal);
								}
								else
								{
									return false;
								}
							}
							else
							{
								errorArray.add(CalculatorError.errorWithCode(functionNode, "CalculateMissingVarious"));
								return false;
							}
						}
						else
						{
							errorArray.add(CalculatorError.errorWithCode(functionNode, "CalculateTooManyVarious"));
							return false;
						}
					}
					else
					{
						return false;
					}
					break;
				// Based literals are converted to a decimal string only when they form the whole
				// expression; other numbers take their stored number as value.
				case NumberOnlyType:
					if (node.getNumberConstType() == NumberConstType.NumberConstHexType)
					{
						if (this.isValidBinOrOctOrHex(node))
						{
							node.setResultString(HexUtil.hexStringToDecimalString(node.nodeText()));
						}
						else
						{
							return false;
						}
					}
					else if (node.getNumberConstType() == NumberConstType.NumberConstOctType)
					{
						if (this.isValidBinOrOctOrHex(node))
						{
							node.setResultString(OctalUtil.octalStringToDecimalString(node.nodeText()));
						}
						else
						{
							return false;
						}

					}
					else if (node.getNumberConstType() == NumberConstType.NumberConstBinType)
					{
						if (this.isValidBinOrOctOrHex(node))
						{
							node.setResultString(BinaryUtil.binaryStringToDecimalString(node.nodeText()));
						}
						else
						{
							return false;
						}
					}
					else
					{
						node.setValue((BigDecimal) node.getNumber());
					}
					break;
				case NumberTreeRootType:
					node.setValue(leftNode.getValue());
					node.setResultString(leftNode.getResultString());
					break;
				case AbsoluteType:
					if (!isUseForDouble)
					{
						node.setValue(numberCollection.absoluteDecimal(leftNode.getValue(), node));
					}
					else
					{
						node.setValueForDouble(numberCollection.absoluteDecimal(leftNode.getValueForDouble(), node));
					}
					if (!this.isError())
					{
						if (isRecordDetail)
						{
							this.detailArray.add(node);
						}
					}
					else
					{
						return false;
					}
					break;
				default:
					break;
			}
		}
		return true;
	}

	/**
	 * Converts an angle in the current unit to radians for the Math functions: in degree mode 180
	 * becomes π, in radian mode the value passes through.
	 */
	public double converDegreeToNumber(double degress, NumberTreeNode rootNode)
	{
		if (mathMode != CalculatorMathMode.CalculatorRadMode)
		{
			return numberCollection.converDegreeToRadians(degress, rootNode);
		}
		else
		{
			return degress;
		}
	}

	/**
	 * BigDecimal counterpart of converDegreeToNumber, converting only in degree mode.
	 */
	public BigDecimal converDegreeToNumberDecimalNumber(BigDecimal degress, NumberTreeNode rootNode)
	{
		if (mathMode != CalculatorMathMode.CalculatorRadMode)
		{
			return numberCollection.converDegreeToRadians(degress, rootNode);
		}
		else
		{
			return degress;
		}
	}

	/**
	 * In degree mode the value is converted to radians only when isRecursionParentTrigonometric is
	 * false for rootNode; otherwise, and in radian mode, it passes through unchanged.
	 */
	public double converVariablesDegreeToNumber(double degress, NumberTreeNode rootNode)
	{
		if (mathMode != CalculatorMathMode.CalculatorRadMode)
		{

			if (!rootNode.isRecursionParentTrigonometric())
			{
				return numberCollection.converDegreeToRadians(degress, rootNode);
			}
			else
			{
				return degress;
			}
		}
		else
		{
			return degress;
		}
	}

	/**
	 * BigDecimal counterpart of converVariablesDegreeToNumber with the same rule.
	 */
	public BigDecimal converVariablesDegreeToNumberDecimalNumber(BigDecimal degress, NumberTreeNode rootNode)
	{
		if (mathMode != CalculatorMathMode.CalculatorRadMode)
		{
			if (!rootNode.isRecursionParentTrigonometric())
			{
				return numberCollection.converDegreeToRadians(degress, rootNode);
			}
			else
			{
				return degress;
			}
		}
		else
		{
			return degress;
		}
	}

	/**
	 * Returns the character at the cursor and advances past it; at the end it returns an empty
	 * string and leaves the cursor where it is. Callers therefore use currentIndex - 1 for the
	 * position of what it returned.
	 */
	public String currentChar()
	{
		if (currentIndex <= maxIndex)
		{
			int start = currentIndex++;
			return text.substring(start, currentIndex);
		}
		else
		{
			return "";
		}
	}

	/**
	 * Peeks at the cursor without moving it; an empty string past the end makes every symbol
	 * comparison fail.
	 */
	public String currentCharStatic()
	{
		if (this.currentIndex <= this.maxIndex)
		{
			return this.text.substring(this.currentIndex, this.currentIndex + 1);
		}
		return "";
	}

	/**
	 * Text consumed since start; empty when nothing was consumed or start lies past the end.
	 */
	public String currentRange(int start)
	{
		if (currentIndex != start)
		{
			if (start <= maxIndex)
			{
				return text.substring(start, currentIndex);
			}
			else
			{
				return "";
			}
		}
		else
		{
			return "";
		}
	}

	/**
	 * Closes one parse level: a prefix operator still waiting for an operand is an error;
	 * otherwise ParserParameter joins the queued operators with their operands and setParentValue
	 * hangs the result under rootNode. The result is !isError(), so an error recorded anywhere
	 * earlier also yields false.
	 */
	public boolean endParser(ParserParameter parserParameter, NumberTreeNode rootNode)
	{
		if (parserParameter.getFrontOperatorQueue().size() <= 0)
		{
			if (parserParameter.assignFrontAndRearOperator())
			{
				parserParameter.checkJoin();
				parserParameter.setParentValue(rootNode);
			}
		}
		else
		{
			errorArray.add(CalculatorError.errorWithCode(parserParameter.getFrontOperatorQueue().firstElement(), "CalculateOperatorMissingParameters"));
			return false;
		}
		if (!this.isError())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 以先序（根-左-右）顺序把节点压入栈中，
	 * 从栈顶向下遍历即可保证子节点先于父节点被计算
	 */
	public Stack<NumberTreeNode> generateNodeCalculateState(NumberTreeNode rootNode)
	{
		// fifoStack receives each node when it is first reached, and numberTreeNodeStack holds the
		// path still waiting for its right branch. For a node * whose children are + and 3, where
		// + has 1 and 2, the pushes are *, +, 1, 2, 3.
		Stack<NumberTreeNode> fifoStack = new Stack<NumberTreeNode>();
		Stack<NumberTreeNode> numberTreeNodeStack = new Stack<NumberTreeNode>();
		NumberTreeNode treeNode = rootNode;
		while (treeNode != null || !numberTreeNodeStack.isEmpty())
		{
			while (treeNode != null)
			{
				numberTreeNodeStack.push(treeNode);
				fifoStack.push(treeNode);
				treeNode = treeNode.getLeftNode();
			}

			if (!numberTreeNodeStack.isEmpty())
			{
				NumberTreeNode pNode = numberTreeNodeStack.peek();
				numberTreeNodeStack.pop();
				treeNode = pNode.getRightNode();
			}
		}
		return fifoStack;
	}

	/**
	 * tree is created by calculate(), so that must run first; in double mode the root's decimal
	 * value may be null.
	 */
	public BigDecimal getDecimalValue()
	{
		return tree.getRoot().getValue();
	}

	public List<NumberTreeNode> getDetailArray()
	{
		return detailArray;
	}

	public Map<Integer, Integer> getDetailHashtable()
	{
		return detailHashtable;
	}

	@Override
	public List<CalculatorError> getErrorArray()
	{
		return errorArray;
	}

	public CalculatorMathMode getMathMode()
	{
		return mathMode;
	}

	/**
	 * Peeks one character beyond the cursor without moving it.
	 */
	public String getNextChar()
	{
		if (currentIndex + 1 <= maxIndex)
		{
			return text.substring(currentIndex + 1, currentIndex + 2);
		}
		else
		{
			return "";
		}
	}

	public String getSourceText()
	{
		return sourceText;
	}

	/**
	 * The root's result string is copied from its child by calculate(); computeValue sets such
	 * strings for conversion functions and based literals.
	 */
	public String getStringValue()
	{
		return tree.getRoot().getResultString();
	}

	public NumberTree getTree()
	{
		return tree;
	}

	/**
	 * Returns true, after recording an error, when the parameter's parent is not the tree root;
	 * true means the format is bad.
	 */
	public boolean isBadParameterFormatBin(NumberTreeNode node)
	{
		if (!node.getParent().isRoot())
		{
			errorArray.add(CalculatorError.errorWithCode(node, "CalculateBadParameterFormat"));
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isBinDigits(String digits)
	{
		return digits.equals("0") || digits.equals("1");
	}

	/**
	 * Returns true, with an error spanning from the node's start to the cursor, when a level
	 * closed with nothing parsed inside, as in ().
	 */
	public boolean isBracketsNoParameters(NumberTreeNode node)
	{
		if (node.getLeftNode() != null)
		{
			return false;
		}
		else
		{
			errorArray.add(CalculatorError.errorWithCode(node.getStartIndex(), currentIndex - node.getStartIndex(), "CalculateMissingParametersInBrackets"));
			return true;
		}
	}

	/**
	 * Character.isDigit also counts non-ASCII decimal digits.
	 */
	public boolean isCurrentIndexNumber()
	{
		if (currentIndex <= maxIndex)
		{
			return Character.isDigit(text.charAt(currentIndex));
		}
		else
		{
			return false;
		}

	}

	public boolean isCurrentIndexSpace()
	{
		if (currentIndex <= maxIndex)
		{
			return Character.isWhitespace(text.charAt(currentIndex));
		}
		else
		{
			return false;
		}

	}

	/**
	 * Returns true and records a division-by-zero error when CalculatorUtils.checkDiffSameNumber
	 * matches the divisor against 0.
	 */
	public boolean isDivisionZeroError(double startValue, NumberTreeNode rootNode)
	{
		if (CalculatorUtils.checkDiffSameNumber(startValue, 0))
		{
			errorArray.add(CalculatorError.errorWithCode(rootNode, "CalculateDivideZeroError"));
			return true;
		}
		else
		{
			return false;
		}

	}

	/**
	 * Valid only after calculate() has built the tree; true when parsing attached nothing under
	 * the root.
	 */
	public boolean isEmpty()
	{
		return tree.getRoot().getLeftNode() == null;
	}

	public boolean isEmptyString()
	{
		return textLength == 0;
	}

	/**
	 * True once the cursor is on the last character or beyond, not only after it.
	 */
	public boolean isEnd()
	{
		return currentIndex >= maxIndex;
	}

	/**
	 * Any entry in the shared list counts, including ones added through numberCollection; this
	 * class empties the list only at the start of calculate().
	 */
	public boolean isError()
	{
		return errorArray.size() > 0;
	}

	/**
	 * True, with an error on errorNode, when the left value is at least the right one; callers
	 * read true as failure.
	 */
	public boolean isGreaterThanOrEqual(NumberTreeNode leftNode, NumberTreeNode rightNode, NumberTreeNode errorNode)
	{
		if (NumbericUtil.isGreateThanOrEqualDecimal(leftNode.getValue(), rightNode.getValue()))
		{
			errorArray.add(CalculatorError.errorWithCode(errorNode, "CalculateSecondMustBeGreaterThanFirst"));
			return true;
		}
		return false;
	}

	/**
	 * Opposite polarity to its neighbours: true means the check passed, and false comes with an
	 * error.
	 */
	public boolean isGreaterThanZero(NumberTreeNode rootNode, double number)
	{
		if (NumbericUtil.isGreateThanDecimal(number, 0))
		{
			return true;
		}
		errorArray.add(CalculatorError.errorWithCode(rootNode, "CalculateMustBeGreaterThan0"));
		return false;
	}

	/**
	 * 0 to 7 through isOctalDigits, plus 8, 9 and a to f in either case.
	 */
	public boolean isHexDigits(String digits)
	{
		if (!this.isOctalDigits(digits))
		{
			return digits.equals("8") || digits.equals("9") || digits.equalsIgnoreCase("a") || digits.equalsIgnoreCase("b") || digits.equalsIgnoreCase("c") || digits.equalsIgnoreCase("d") || digits.equalsIgnoreCase("e") || digits.equalsIgnoreCase("f");
		}
		else
		{
			return true;
		}
	}

	/**
	 * True when the value is whole; otherwise records an error and returns false.
	 */
	public boolean isInteger(double number, NumberTreeNode rootNode)
	{
		if (NumbericUtil.isIntegerValue(number))
		{
			return true;
		}
		else
		{
			errorArray.add(CalculatorError.errorWithCode(rootNode, "CalculateMustBeInteger"));
			return false;
		}
	}

	public boolean isInteger(BigDecimal number, NumberTreeNode rootNode)
	{
		if (NumbericUtil.isIntegerValue(number))
		{
			return true;
		}
		else
		{
			errorArray.add(CalculatorError.errorWithCode(rootNode, "CalculateMustBeInteger"));
			return false;
		}
	}

	/**
	 * True, with an error, when the first value is below the second.
	 */
	public boolean isLessThan(NumberTreeNode leftNode, NumberTreeNode rightNode, NumberTreeNode errorNode)
	{
		if (NumbericUtil.isLessThanDecimal(leftNode.getValue(), rightNode.getValue()))
		{
			errorArray.add(CalculatorError.errorWithCode(errorNode, "CalculateFirstCanNotLessThanSecond"));
			return true;
		}
		return false;
	}

	/**
	 * True, with an error, when the left value is at most the right one.
	 */
	public boolean isLessThanOrEqual(NumberTreeNode leftNode, NumberTreeNode rightNode, NumberTreeNode errorNode)
	{
		if (NumbericUtil.isLessThanOrEqualDecimal(leftNode.getValue(), rightNode.getValue()))
		{
			errorArray.add(CalculatorError.errorWithCode(errorNode, "CalculateSecondMustBeLessthanFirst"));
			return true;
		}
		return false;
	}

	/**
	 * True, with an error, for a negative value; zero passes.
	 */
	public boolean isLessThanZero(NumberTreeNode rootNode, double nDouble)
	{
		if (NumbericUtil.isLessThanDecimal(nDouble, 0))
		{
			errorArray.add(CalculatorError.errorWithCode(rootNode, "CalculateCanNotLessThan0"));
			return true;
		}
		return false;
	}

	/**
	 * True, with an error naming the expected closing symbol, when the parser never reached it for
	 * this node.
	 */
	public boolean isMissEndBrackets(NumberTreeNode rootNode, String symbol)
	{
		if (rootNode.getIsEndBrackets())
		{
			return false;
		}
		else
		{
			errorArray.add(CalculatorError.errorWithCode(rootNode, "CalculateMissingSymbol", symbol));
			return true;
		}
	}

	/**
	 * Checks the node's left child rather than its parameter list.
	 */
	public boolean isMissingParametersInBrackets(NumberTreeNode leftNode)
	{
		if (leftNode.getLeftNode() != null)
		{
			return false;
		}
		else
		{
			errorArray.add(CalculatorError.errorWithCode(leftNode, "CalculateMissingParametersInBrackets"));
			return true;
		}
	}

	/**
	 * At least count parameters are required, and a null list counts as missing.
	 */
	public boolean isMissingParametersInBrackets(NumberTreeNode leftNode, int count)
	{
		if (leftNode.getParams() == null || leftNode.getParams().size() < count)
		{
			errorArray.add(CalculatorError.errorWithCode(leftNode, "CalculateMissingParametersInBrackets"));
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Between lowCount and highCount parameters inclusive; a miss is reported as a wrong parameter
	 * count.
	 */
	public boolean isMissingParametersInBrackets(NumberTreeNode leftNode, int lowCount, int highCount)
	{
		if (leftNode.getParams().size() > highCount || leftNode.getParams().size() < lowCount)
		{
			errorArray.add(CalculatorError.errorWithCode(leftNode, "CalculateWrongNumberParameters"));
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Exactly count parameters are required, and a null list counts as wrong.
	 */
	public boolean isMissingParametersInBracketsConst(NumberTreeNode leftNode, int count)
	{
		if (leftNode.getParams() == null || leftNode.getParams().size() != count)
		{
			errorArray.add(CalculatorError.errorWithCode(leftNode, "CalculateWrongNumberParameters"));
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Only an upper limit, compared strictly, so a value equal to the limit passes.
	 */
	public boolean isNumberTooLarge(double number, NumberTreeNode rootNode, double maxNubmer)
	{
		if (number > maxNubmer)
		{
			errorArray.add(CalculatorError.errorWithCode(rootNode, "CalculateNumberTooLarge"));
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isOctalDigits(String digits)
	{
		return digits.equals("0") || digits.equals("1") || digits.equals("2") || digits.equals("3") || digits.equals("4") || digits.equals("5") || digits.equals("6") || digits.equals("7");
	}

	/**
	 * Returns false, with an error, when ParserParameter needs a number but meets an operator;
	 * true means no problem.
	 */
	public boolean isOperationProblem(ParserParameter parserParameter, NumberTreeNode numberNode)
	{
		if (parserParameter.isNeedNumber() && numberNode.isOperator())
		{
			errorArray.add(CalculatorError.errorWithCode(numberNode, "CalculateOperatorTooMuch"));
			return false;
		}
		return true;
	}

	/**
	 * Records the error and returns true in every case.
	 */
	public boolean isUnRecognizedFunctionName(int startIndex, int length)
	{
		errorArray.add(CalculatorError.errorWithCode(startIndex, length, "CalculateUnRecognizedFunctionName"));
		return true;
	}

	/**
	 * Only a node directly under the tree root passes, so based literals and conversions cannot be
	 * part of a larger expression.
	 */
	public boolean isValidBinOrOctOrHex(NumberTreeNode rootNode)
	{
		if (!rootNode.getParent().isRoot())
		{
			errorArray.add(CalculatorError.errorWithCode(rootNode, "CalculateNotSupportComplexOperation"));
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Returns true when isRecursionNormalNumber is false for the node; otherwise it records a
	 * mixed-operation error.
	 */
	public boolean isValidBinOrOctOrHex(NumberTreeNode numberNodeValue, NumberTreeNode rootNode)
	{
		if (!numberNodeValue.isRecursionNormalNumber())
		{
			return true;
		}
		else
		{
			errorArray.add(CalculatorError.errorWithCode(rootNode, "CalculateMixedOperationError"));
			return false;
		}
	}

	/**
	 * True when the literal's constant type matches; the error names the expected base in words.
	 */
	public boolean isValidBinOrOctOrHexType(NumberTreeNode numberNode, NumberConstType numberType, String typeName)
	{
		if (numberNode.getNumberConstType() != numberType)
		{
			errorArray.add(CalculatorError.errorWithCode(numberNode, "CalculateFirstParameterMustBe", typeName));
			return false;
		}
		else
		{
			return true;
		}
	}
	/**
	 * Validity is read back from the shared error list after numberCollection checks the value.
	 */
	public boolean isValidDecimalNumber(BigDecimal number, int start, int length)
	{
		numberCollection.isValidDecimalNumber(number, start, length);
		return !isError();
	}

	public boolean isValidDecimalNumber(BigDecimal number, NumberTreeNode rootNode)
	{
		numberCollection.isValidDecimalNumber(number, rootNode);
		return !isError();
	}

	public boolean isValidDigitsConvert(NumberTreeNode numberNode, Integer digits)
	{
		// The message string and the list both drop the function's own base: for 8 the message
		// becomes (2  10 16) and only 2, 10 and 16 pass. digits is an Integer, so remove() drops
		// that value rather than the element at that index.
		String useDigits = "(2 8 10 16)";
		useDigits = useDigits.replace(digits.toString(), "");

		List<Integer> resultArray = new ArrayList<>();
		resultArray.add(2);
		resultArray.add(8);
		resultArray.add(10);
		resultArray.add(16);
		resultArray.remove(digits);
		if (resultArray.indexOf(numberNode.getValue().intValue()) != -1)
		{
			return true;
		}
		errorArray.add(CalculatorError.errorWithCode(numberNode, "CalculateSecondParameterOnlyIn", useDigits));
		return false;
	}

	/**
	 * The check is done by numberCollection and its outcome read from the shared error list.
	 */
	public boolean isValidNumber(double number, NumberTreeNode rootNode)
	{
		numberCollection.isValidDecimalNumber(number, rootNode);
		return !isError();
	}

	public boolean isValidNumber(BigDecimal number, int start, int length)
	{
		numberCollection.isValidDecimalNumber(number, start, length);
		return !isError();
	}

	/**
	 * Builds a prefix operator node covering keyString at the character just consumed, queues it,
	 * and moves the cursor to just after the key, as the keyword branch of ParserValue does; only
	 * the delegate of the given treeNode is used.
	 */
	public void parameterPushFront(ParserParameter parserParameter, NumberTreeNode treeNode, String keyString, NumberActionType actionType)
	{
		treeNode = new NumberTreeNode(actionType, currentIndex - 1, keyString.length(), treeNode.getDelegate());
		parserParameter.pushFrontOperator(treeNode);
		currentIndex += keyString.length() - 1;
	}

	/**
	 * Maps each detail node's hash code to its 1-based step number, so the third entry maps to 3;
	 * nodes with equal hash codes keep the later number.
	 */
	protected void setDetailHashTableValue()
	{
		for (int i = 0; i < detailArray.size(); i++)
		{
			NumberTreeNode treeNode = detailArray.get(i);
			detailHashtable.put(treeNode.hashCode(), (i + 1));
		}
	}

	/**
	 * calculate() may still switch degree mode to radians when the expression has no trigonometric
	 * node.
	 */
	public void setMathMode(CalculatorMathMode mode)
	{
		mathMode = mode;
	}

	/**
	 * calculate() replaces the tree with a new one, so a tree set here is only seen until the next
	 * calculate().
	 */
	public void setTree(NumberTree tree)
	{
		this.tree = tree;
	}

	public void variablesNotAssignValue(NumberTreeNode node)
	{
		errorArray.add(CalculatorError.errorWithCode(node, "CalculateVariableMissingValue"));
	}
}
