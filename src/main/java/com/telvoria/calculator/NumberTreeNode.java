/*
 * Models one node of a calculator expression tree built from source text. Each node has an action
 * kind, an optional offset range into the text, left and right children, a params list for
 * multi-argument functions, and an optional nested node held in number. Child setters keep parent
 * links in step, and several queries walk those links upward or recurse down through params, the
 * nested node and both children. Span queries and generateNodeCalculateState compute lazily and
 * cache their results, so the tree should be fully linked before they are first called. The kind
 * tests, priority and isSupportHiddenMuiltiply supply precedence and implied-multiplication rules.
 */
package com.telvoria.calculator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class NumberTreeNode {
	/**
	 * Offsets use Integer.MIN_VALUE as the unset marker, so a node built without a range has no
	 * text of its own.
	 */
	private int startIndex = Integer.MIN_VALUE;//start index for code text
	private int length = Integer.MIN_VALUE;//length
	/**
	 * Cached subtree span, filled by getMinStartIndex and getMaxEndIndex. A negative value means
	 * not yet known, so it is recomputed until a non-negative result appears.
	 */
	private int minStartIndex = Integer.MIN_VALUE;
	private int maxEndIndex = Integer.MIN_VALUE;
	private Object number = null;//null, a value or a nested node
	private BigDecimal value = null;//real number
	private NumberActionType  actionType = NumberActionType.NumberActionTypeNone;
	private NumberConstType numberConstType = NumberConstType.NumberConstNone;
	/**
	 * True when the node was built with a negative start, meaning it has no slice of the source.
	 */
	private boolean isVirtualNode = false;
	private boolean isEndBrackets = false;
	private NumberTreeNode parent = null;
	private List<NumberTreeNode> params = null; //x,y,z param or use for mutiparam function
	private NumberTreeNode leftNode = null;
	private NumberTreeNode rightNode = null;
	/**
	 * Supplies the text that nodeText and detailText slice; for tree nodes this is the owning
	 * NumberTree.
	 */
	private INumberTree delegate = null;

	/**
	 * Memo for isRecursionParentTrigonometric. The second flag records that the first holds a
	 * computed answer.
	 */
	private boolean isRecursionParentTrigonometricValue = false;
	private boolean isSetRecursionParentTrigonometricValue = false;

	/**
	 * Cache for generateNodeCalculateState. Once set it is returned as is, even if children change
	 * later.
	 */
	private Stack<NumberTreeNode> calculateStacks = null;

	private double valueForDouble;
	private String resultString;

	/**
	 * Range-less form: startIndex is MIN_VALUE, so the node is virtual.
	 */
	public NumberTreeNode(NumberActionType type,INumberTree delegate) {
		this(null,type,Integer.MIN_VALUE,Integer.MIN_VALUE,delegate);
	}
//	节点类型和 range 构造函数只构建一个 节点
	public NumberTreeNode(NumberActionType type, int startIndex, int length,INumberTree delegate) {
		this(null,type,startIndex,length,delegate);
	}
	/**
	 * A negative startIndex marks the node virtual. The cached span fields start unset and are
	 * computed on the first query.
	 */
	public NumberTreeNode(Object o, NumberActionType type, int startIndex, int length,INumberTree delegate){
		this.delegate = delegate;
		this.number = o;
		this.actionType = type;
		this.startIndex = startIndex;
		this.length = length;
		this.maxEndIndex = Integer.MIN_VALUE;
		this.minStartIndex = Integer.MIN_VALUE;
		if (startIndex >= 0) {
			isVirtualNode = false;
		}else {
			isVirtualNode = true;
		}
	}
	/**
	 * The list is created on the first add and keeps insertion order, which is the argument order.
	 */
	public void addParamsObject(NumberTreeNode node) {
		if (params == null) {
			params = new ArrayList<NumberTreeNode>();
		}
		params.add(node);
	}
	/**
	 * Compares by priority() only: -1 when this binds looser, 1 when tighter, 0 on a tie. For
	 * example, Addition (10) against Multiplication (20) gives -1.
	 */
	public int comparePriority(NumberTreeNode node) {
		if (priority() != node.priority()) {
			if (priority() <= node.priority()) {
				return -1;
			}else{
				return 1;
			}
		}else{
			return 0;
		}
	}
	/**
	 * Returns the text covered by the whole subtree, from its smallest start to its largest end;
	 * with source "1+2" and span 0 to 3 it gives "1+2". If the span is unset, empty or outside the
	 * source, it falls back to the node's own text.
	 */
	public String detailText(){
		int maxEnd = getMaxEndIndex();
		int minStart = getMinStartIndex();
		int len = delegate.getSourceText().length();
		if (maxEnd != Integer.MIN_VALUE && minStart != Integer.MIN_VALUE && maxEnd > minStart && maxEnd <= len && minStart >= 0) {
			return delegate.getSourceText().substring(minStart, maxEnd);
		}else{
			return nodeText();
		}
	}
	/**
	 * Builds a debug dump of the node's own text, then its children on lines indented by getSpace,
	 * each child recursing.
	 */
	public String fullDescription() {
		String t = nodeText();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<node");
		buffer.append(this.getClass().getName());
		buffer.append("><");
		buffer.append(t);
		buffer.append(">");
		if (leftNode != null) {
			buffer.append("\n");
			buffer.append(getSpace());
			buffer.append("=left:");
			buffer.append(leftNode.fullDescription());
			if (rightNode != null) {
				buffer.append("\n");
				buffer.append(getSpace());
				buffer.append("=right:");
				buffer.append(rightNode.fullDescription());
			}
		}
		buffer.append(")");
		return buffer.toString();
	}
	/**
	 * Walks the left/right subtree iteratively in preorder, pushing every visited node onto
	 * resultStacks; params and nested number nodes are not visited. For + with children 1 and 2,
	 * the stack holds +, 1, 2 with 2 on top. The first result is cached.
	 */
	public Stack<NumberTreeNode> generateNodeCalculateState() {
		if (calculateStacks ==  null) {
				Stack<NumberTreeNode> resultStacks = new Stack<NumberTreeNode>();
				Stack<NumberTreeNode> stack = new Stack<NumberTreeNode>();
				NumberTreeNode currentNode = this;
				while (true) {
					while (currentNode != null) {
						stack.push(currentNode);
						resultStacks.push(currentNode);
						currentNode = currentNode.getLeftNode();
					} 
					if (stack.isEmpty()) {
						break;
					}
					// Backs up to the latest node whose left side is finished, then descends into
					// its right child.
					currentNode = stack.peek();
					stack.pop();
					
					currentNode = currentNode.getRightNode();
					
				}
				calculateStacks = resultStacks;
				return resultStacks;
		}else{
			return calculateStacks;
		}
		
	}
	public final NumberActionType getActionType() {
		return actionType;
	}
	public Stack<NumberTreeNode> getCalculateStacks() {
		return calculateStacks;
	}
	public final INumberTree getDelegate() {
		return delegate;
	}
	public boolean getIsEndBrackets() {
		return isEndBrackets;
	}
	public boolean getIsVirtualNode() {
		return isVirtualNode;
	}
	public final NumberTreeNode getLeftNode() {
		return this.leftNode;
	}
	/**
	 * Finds the largest end offset (start + length) over this node, left, right and a nested
	 * number node, skipping MIN_VALUE markers. An own range of 3 plus 2 and a left child ending at
	 * 8 give 8. A non-negative result is cached; MIN_VALUE means nothing in the subtree has a
	 * range.
	 */
	public int getMaxEndIndex() {
		if (this.maxEndIndex < 0) {
			int leftMaxIndex = Integer.MIN_VALUE;
			if (this.leftNode == null) {
				leftMaxIndex = Integer.MIN_VALUE;
			}else{
		    	leftMaxIndex = leftNode.getMaxEndIndex();
		    }
			int t = leftMaxIndex;
		    // Takes the right child's end when the left has none, otherwise the larger of the two.
		    if (rightNode != null) {
		    	int  rightMaxIndex = rightNode.getMaxEndIndex();
	    	    if (t == Integer.MIN_VALUE) {
	    	    	if (rightMaxIndex != Integer.MIN_VALUE) {
	    	    		t = rightMaxIndex;
	    	    	}
	    	    }else{
	    	    	if (rightMaxIndex == Integer.MIN_VALUE) {
	    	    		t = leftMaxIndex;
	    	    	}else{
	    	    		if (rightMaxIndex > leftMaxIndex) {
		    	    		t = rightMaxIndex;
		    	    	}
	    	    	}
	    	    }
		    }
		    if (number != null && number instanceof NumberTreeNode) {
		    	int index = ((NumberTreeNode) number).getMaxEndIndex();
		    	if (index != Integer.MIN_VALUE) {
		    		if (t < index) {
						t = index;
					}
		    	}
		    }
		 
		    int selfIndex;
		    // The node's own end exists only when both start and length are set.
		    if (startIndex == Integer.MIN_VALUE || length == Integer.MIN_VALUE) {
		    	selfIndex = Integer.MIN_VALUE;
			}else{
				selfIndex = startIndex + length;
			}
		    if (t == Integer.MIN_VALUE) {
				this.maxEndIndex = selfIndex;
			}else if(selfIndex == Integer.MIN_VALUE){
				this.maxEndIndex = t;
			}else{
				if (selfIndex > t) {
					this.maxEndIndex = selfIndex;
				}else{
					this.maxEndIndex = t;
				}
			}
		    return this.maxEndIndex;
		}else{
			return this.maxEndIndex;
		}
	}
	/**
	 * Finds the smallest start offset over the node, its children and its nested number node,
	 * cached once non-negative. An own start of 4 with a child starting at 1 gives 1.
	 */
	public int getMinStartIndex() {
		if (this.minStartIndex < 0) {
			int leftMinIndex = Integer.MIN_VALUE;
			if (this.leftNode == null) {
				leftMinIndex = Integer.MIN_VALUE;
			}else{
				leftMinIndex = leftNode.getMinStartIndex();
		    }
			int t = leftMinIndex;
		    if (rightNode != null) {
				int  rightMinIndex = rightNode.getMinStartIndex();
	    	    if (rightMinIndex < leftMinIndex) {
	    	    	t = rightMinIndex;
	    	    }
		    }
		    if (number != null && number instanceof NumberTreeNode) {
		    	int index = ((NumberTreeNode) number).getMinStartIndex();
		    	if (index < t) {
					t = index;
				}
		    }
			
		    if (startIndex == Integer.MIN_VALUE) {
		    	this.minStartIndex = t;
			}else{
				// Keeps the own start when the children's value is larger or unset (negative), so
				// start 4 with children at MIN_VALUE gives 4.
				if (t > startIndex || t < 0) {
					this.minStartIndex = startIndex;
				}else{
					this.minStartIndex = t;
				}
			}
		    return this.minStartIndex;
		}else{
			return this.minStartIndex;
		}
	}
	public final Object getNumber() {
		return number;
	}
	public final NumberConstType getNumberConstType() {
		return this.numberConstType;
	}
	public List<NumberTreeNode> getParams() {
		return params;
	}
	public final NumberTreeNode getParent() {
		return parent;
	}
	public String getResultString() {
		return resultString;
	}
	public final NumberTreeNode getRightNode() {
		return rightNode;
	}
	/**
	 * Indents by one tab plus one per ancestor, so a child of the root gets two tabs.
	 */
	public String getSpace() {
		int level = level();
		StringBuffer buffer = new StringBuffer();
		buffer.append("\t");
		for(int i = 0; i< level;i++){
			buffer.append("\t");
		}
		return buffer.toString();
	}
	public final int getStartIndex() {
		return startIndex;
	}
	public final BigDecimal getValue() {
		return this.value;
	}
	public final double getValueForDouble() {
		return this.valueForDouble;
	}
	public boolean isAbsolute() {
		return actionType == NumberActionType.AbsoluteType;
	}
	public boolean isBinOrOctOrHexNumber() {
		return numberConstType == NumberConstType.NumberConstBinType || numberConstType == NumberConstType.NumberConstHexType || numberConstType == NumberConstType.NumberConstOctType;
	}
	public boolean isBrackets() {
		return actionType == NumberActionType.BracketsType;
	}
	public boolean isBracketsParams() {
		return actionType == NumberActionType.BracketsParamsType;
	}
	public boolean isFrontOperator() {
		return NumberTreeNode.isFrontOperator(actionType);
	}
	/**
	 * Covers kinds written before their operand: functions, brackets, absolute value and unary
	 * minus.
	 */
	public static boolean isFrontOperator(NumberActionType type) {
	   switch (type) {
	case SinType:
	case CosType:
	case TanType:
	case ArcsinType:
	case ArccosType:
	case ArctanType:
	case SqureRootType:
	case SqureRootType3:
	case SqureRootType4:
	case AbsoluteType:
	case NegativeType:
	case BracketsType:
	case BracketsParamsType:
	case SinhType:
	case ArcsinhType:
	case CoshType:
	case ArccoshType:
	case TanhType:
	case ArctanhType:
	case LogType:
	case Log10Type:
	case LogEType:
	case SumType:
	case AverageType:
	case MinType:
	case MaxType:
	case GcdType:
	case LcmType:
	case RandBetweenType:
	case ModType:
	case TruncType:
	case CeilType:
	case FloorType:
	case DegreesType:
	case RadiansType:
	case RoundType:
	case SumFromToType:
	case MultiplyFromToType:
	case IntegrationType:
	case OctalType:
	case HexType:
	case BinaryType:
	case DecimalType:
	case CombinationType:
	case ArrangementType:
		return true;
	default:
		return false;
	}
	}
	/**
	 * Covers front operators taking an argument list. isFrontOperatorTwoParameter lists the
	 * two-argument ones, and isFrontOperatorParameter joins both.
	 */
	public boolean isFrontOperatorMoreParameter() {
		switch (actionType) {
		case SumType:
		case AverageType:
		case MinType:
		case MaxType:
		case GcdType:
		case LcmType:
		case SumFromToType:
		case MultiplyFromToType:
		case IntegrationType:
		case CombinationType:
		case ArrangementType:
			return true;
		default:
			return false;
		}
	}
	public boolean isFrontOperatorParameter() {
		return isFrontOperatorTwoParameter() || isFrontOperatorMoreParameter();
	}
	public boolean isFrontOperatorTwoParameter() {
		switch (actionType) {
		case RandBetweenType:
		case ModType:
		case CeilType:
		case FloorType:
		case  RoundType:
		case  OctalType:
		case  HexType:
		case  BinaryType:
		case  DecimalType:
			return true;
		default:
			return false;
		}
	}
	/**
	 * Plain literals and the constants e and pi count as normal numbers; binary, octal and hex
	 * literals do not.
	 */
	public boolean isNormalNumber() {
		return numberConstType == NumberConstType.NumberConstDefault || numberConstType == NumberConstType.NumberConstEType || numberConstType == NumberConstType.NumberConstPIType;
	}
	public boolean isNumber() {
		return actionType == NumberActionType.NumberOnlyType;
	}
	public boolean isNumberTreeNode() {
		return number != null && number instanceof NumberTreeNode;
	}
	public boolean isOperator() {
		switch (actionType) {
		case AdditionType:
		case MultiplicationType:
		case DivisionType:
		case SubtractionType:
			return true;
		default:
			return false;
		}
	}
	/**
	 * A list that was never created counts as empty.
	 */
	public boolean isParamsEmpty() {
		if (params != null) {
			return params.isEmpty();
		}else{
			return true;
		}
	}
	/**
	 * Looks only at the direct parent; isRecursionParentTrigonometric checks every ancestor.
	 */
	public boolean isParentTrigonometric() {
		if (parent != null) {
			return (parent.isTrigonometric());
		}else{
			return false;
		}
	}
	public boolean isRearOperator() {
		return NumberTreeNode.isRearOperator(actionType);
	}
	/**
	 * Covers kinds written after their operand, such as factorial and percent.
	 */
	public static boolean isRearOperator(NumberActionType type) {
		switch (type) {
		case ExponentType:
		case FactorialType:
		case Factorial2Type:
		case  PercentType:
		case  PercentThousandType:
			return true;
		default:
			return false;
		}
	}
	// 递归检查该节点和孩子节点 名字中含有 常数的
	public boolean isRecursionNormalNumber() {
		// Checks this node first, then params, the nested node, left and right, stopping at the
		// first match.
		if (isNormalNumber()) {
			return true;
		}
		if (!isParamsEmpty()) {
			for (NumberTreeNode node:params) {
				if (node.isRecursionNormalNumber()) {
					return true;
				}
			}
		}
		if (isNumberTreeNode()) {
			if (((NumberTreeNode) number).isRecursionNormalNumber()) {
				return true;
			}
		}
		    
		if (leftNode != null) {
			if (leftNode.isRecursionNormalNumber()) {
				return true;
			}
		}
		    
		if (rightNode != null) {
			if (rightNode.isRecursionNormalNumber()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Walks up parents until one is a BracketsParams node; running out of parents gives false.
	 */
	public boolean isRecursionParentBracketsParams() {
		if (parent != null && parent.isBracketsParams()) {
				return true;
		}
		if (parent != null) {
			return (parent.isRecursionParentBracketsParams());
		}
		return false;
	}
	/**
	 * Walks up the ancestors looking for a trigonometric function. The answer, true or false, is
	 * stored on the first call, so reparenting afterwards does not change it.
	 */
	public boolean isRecursionParentTrigonometric() {
		if (!isSetRecursionParentTrigonometricValue) {
			if (isParentTrigonometric()) {
				isSetRecursionParentTrigonometricValue = true;
				isRecursionParentTrigonometricValue = true;
				return true;
			}
			if (parent != null && (parent.isRecursionParentTrigonometric())) {
				isSetRecursionParentTrigonometricValue = true;
				isRecursionParentTrigonometricValue = true;
				return true;
		    }
			isSetRecursionParentTrigonometricValue = true;
		    return false;
		}
		return isRecursionParentTrigonometricValue;
	}
	 
	/**
	 * Searches downward instead: true if this node or any param, nested node or child is a
	 * trigonometric function.
	 */
	public boolean isRecursionTrigonometric() {
		if (isTrigonometric()) {
			return true;
		}
		if (params != null && !params.isEmpty()) {
			for( NumberTreeNode node:params){
				if (node.isRecursionTrigonometric()) {
					return true;
				}
			}
		}
		if (number != null && number instanceof NumberTreeNode) {
			if (((NumberTreeNode) number).isRecursionTrigonometric()) {
				return true;
			}
		}
		if (this.leftNode != null && leftNode.isRecursionTrigonometric()) {
			return true;
		}
		if (this.rightNode != null && rightNode.isRecursionTrigonometric()) {
			return true;
		}
		return false;
	}
	/**
	 * Runs the same downward search, looking for an x, y or z node.
	 */
	public boolean isRecursionVariableNumber() {
		if (isVariableNumber()) {
			return true;
		}
		if (params != null && !params.isEmpty()) {
			for( NumberTreeNode node:params){
				if (node.isRecursionVariableNumber()) {
					return true;
				}
			}
		}
		if (number != null && number instanceof NumberTreeNode) {
			if (((NumberTreeNode) number).isRecursionVariableNumber()) {
				return true;
			}
		}
		if (this.leftNode != null && leftNode.isRecursionVariableNumber()) {
			return true;
		}
		if (this.rightNode != null && rightNode.isRecursionVariableNumber()) {
			return true;
		}
		return false;
	}
	public boolean isRoot() {
		return actionType == NumberActionType.NumberTreeRootType;
	}
	/**
	 * Decides whether an implied multiplication sits between this node and the one after it. A
	 * number before a number is accepted only for e or pi, so 2 then pi gives true. A number,
	 * function or rear operator before a front operator gives true unless that operator is unary
	 * minus. A rear operator is accepted only after another rear operator. A variable before
	 * anything but a number, rear operator or binary operator gives true. Unmatched cases give
	 * false.
	 */
	public boolean isSupportHiddenMuiltiply(NumberTreeNode node) {
		if (isNumber()) {//2
			if (!node.isNumber()) {//*(
				if (node.isFrontOperator()) {
					return node.getActionType() != NumberActionType.NegativeType;
				}
				if (node.isRearOperator()) {
					return false;
				}
				if(node.isVariableNumber()){
					return true;
				}
			}else if (this.numberConstType != NumberConstType.NumberConstDefault) {
				if (node.getNumberConstType() == NumberConstType.NumberConstEType || node.getNumberConstType() == NumberConstType.NumberConstPIType) {
					return true;
				}
			}else{
				if (node.getNumberConstType() == NumberConstType.NumberConstEType || node.getNumberConstType() == NumberConstType.NumberConstPIType) {
					return true;
				}
			}
		}else if(this.isFrontOperator()){//sin
			if (node.isNumber()) {//sin2 -> sin*2
				return (node.getNumberConstType()== NumberConstType.NumberConstEType
					    || node.getNumberConstType() == NumberConstType.NumberConstPIType);
			}
			if (node.isFrontOperator()) {//sin(	
				return node.getActionType() != NumberActionType.NegativeType;
			}
			if (node.isRearOperator()) {//sin5!
				return false;
			}
			if( node.isVariableNumber()){// sinx
				return true;
			}
		}else if( this.isRearOperator()){
			if (node.isNumber()) {//5!2
				return false;
			}
			if (node.isFrontOperator()) {//5!Sin
				return node.getActionType() != NumberActionType.NegativeType;
			}
			if (node.isRearOperator()) {
				return true;
			}
			if( node.isVariableNumber()){// 5!x
				return true;
			}
		}else if(isVariableNumber()){
			if (!node.isNumber()) {
				return !node.isRearOperator() && !node.isOperator();
			}
		}
		return false;
	}
	/**
	 * Only the six circular functions and their inverses count; hyperbolic kinds do not.
	 */
	public boolean isTrigonometric() {
		switch (actionType) {
		case SinType:
		case CosType:
		case TanType:
		case ArcsinType:
		case ArccosType:
		case ArctanType:
			return true;
		default:
			return false;
		}
	}
	public boolean isVariableNumber() {
		switch (actionType) {
		case XType:
		case YType:
		case ZType:
			return true;
		default:
			return false;
		}
	}
	/**
	 * Uses no node state. An empty list gives "", and ["1","2"] with "," gives "1,2".
	 */
	public String join(String separator,List<String> list) {
		if (list.size() == 0) {
			return "";
		}
		StringBuffer s = new StringBuffer(list.get(0).toString());
		int len = list.size();
		for(int i = 1;i< len;i++)
        {
			s.append(separator);
            s.append(list.get(i).toString());
        }
        return s.toString();
	}
	/**
	 * Counts ancestors by following parent links, so a parentless node is 0 and its child 1.
	 */
	public int level() {
		NumberTreeNode node = this;
		int level = 0;
		while((node = node.getParent()) != null){
			level++;
		}
		return level;
	}
	/**
	 * Gives only the node's own slice of the source: "" when the start is unset or the length
	 * negative, and "root" for the tree root.
	 */
	public String nodeText(){
		if (actionType != NumberActionType.NumberTreeRootType) {
			if (startIndex == Integer.MIN_VALUE  || length < 0) {
				return "";
			}
			return delegate.getSourceText().substring(startIndex, startIndex + length);
		}else{
			return "root";
		}
	}
	/**
	 * Sets binding strength for comparePriority: + and - 10, * and / 20, brackets and absolute 30,
	 * rear operators 40, functions and unary minus 50, and 0 for numbers, variables and every
	 * other kind.
	 */
	public int priority() {
		switch (actionType) {
		case AdditionType:
		case SubtractionType:
			return 10;
		case MultiplicationType:
		case DivisionType:
			return 20;
		case SinType:
		case CosType:
		case TanType:
		case ArcsinType:
		case ArccosType:
		case ArctanType:
		case SqureRootType:
		case SqureRootType3:
		case SqureRootType4:
	 	case NegativeType:
		case SinhType:
		case ArcsinhType:
		case CoshType:
		case ArccoshType:
		case TanhType:
		case ArctanhType:
		case LogType:
		case Log10Type:
		case LogEType:
		case SumType:
		case AverageType:
		case MinType:
		case MaxType:
		case GcdType:
		case LcmType:
		case RandBetweenType:
		case ModType:
		case TruncType:
		case CeilType:
		case FloorType:
		case DegreesType:
		case RadiansType:
		case RoundType:
		case SumFromToType:
		case MultiplyFromToType:
		case IntegrationType:
		case OctalType:
		case HexType:
		case BinaryType:
		case DecimalType:
		case CombinationType:
		case ArrangementType:
			return 50;
		case AbsoluteType:
		case BracketsType:
		case BracketsParamsType:
			return 30;
		case ExponentType:
		case FactorialType:
		case  Factorial2Type:
		case  PercentType:
		case  PercentThousandType:
			return 40;
		default:
			return 0;
		}
	}

	/**
	 * Collects the distinct variable kinds in the subtree. For x+x*y this gives XType and YType,
	 * with repeats merged by the set.
	 */
	public Set<NumberActionType> recursionVariableNumberCollection() {
		Set<NumberActionType> set = new HashSet<NumberActionType>();
		if (isVariableNumber()) {
			set.add(actionType);
		}
		if (!isParamsEmpty()) {
			for (NumberTreeNode node: params) {
				set.addAll(node.recursionVariableNumberCollection());
			}
		}
		if (isNumberTreeNode()) {//如果是复杂节点，递归处理
			set.addAll(((NumberTreeNode) number).recursionVariableNumberCollection());
		}
		if (leftNode != null) {
			set.addAll(leftNode.recursionVariableNumberCollection());
		}
		if (rightNode != null) {
			set.addAll(rightNode.recursionVariableNumberCollection());
		}
		return set;
	}
	public void setActionType(NumberActionType actionType) {
		this.actionType = actionType;
	}

	/**
	 * Passing null makes the next generateNodeCalculateState call rebuild the stack.
	 */
	public void setCalculateStacks(Stack<NumberTreeNode> calculateStacks) {
		this.calculateStacks = calculateStacks;
	}
	public void setIsEndBrackets(boolean isEndBrackets) {
		this.isEndBrackets = isEndBrackets;
	}
	/**
	 * Also points the child's parent back at this node so level and the upward walks work; a
	 * replaced child keeps its old parent link.
	 */
	public final void setLeftNode(NumberTreeNode leftNode) {
		this.leftNode = leftNode;
		if (this.leftNode != null) {
			this.leftNode.setParent(this);
		}
	}
	 
	public final void setLength(int length) {
		this.length = length;
	}
	public final void setNumber(Object number) {
		this.number = number;
	}
	public final void setNumberConstType(NumberConstType numberConstType) {
		this.numberConstType = numberConstType;
	}
	public void setParent(NumberTreeNode parent) {
		this.parent = parent;
	}
	 
	public void setResultString(String resultString) {
		this.resultString = resultString;
	}
	  
	/**
	 * Keeps the parent link in step, as setLeftNode does.
	 */
	public final void setRightNode(NumberTreeNode rightNode) {
		this.rightNode = rightNode;
		if (this.rightNode != null) {
			this.rightNode.setParent(this);
		}
	}
	public void setValue(BigDecimal value) {
		this.value = value;
	}
	public final void setValueForDouble(double valueForDouble) {
		this.valueForDouble = valueForDouble;
	}
	/**
	 * Printing a node prints the whole subtree dump.
	 */
	@Override
	public String toString() {
		return fullDescription();
	}
}
