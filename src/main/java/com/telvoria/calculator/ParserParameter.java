/*
 * Builds a calculation tree for one expression level as operands and operators arrive. Operands
 * fill the left, right and third slots in order, with up to two binary operators between them, and
 * adjacent slots are joined into a subtree by priority to free room. Prefix operators gather on a
 * stack and postfix operators in a queue. setItem moves the pending prefixes into a snapshot, and
 * the next assignOperator or setItem wraps the latest operand in them. Errors go to the delegate's
 * error list, and assignOperator and assignFrontAndRearOperator report success by whether that
 * list is empty.
 */
package com.telvoria.calculator;

import com.telvoria.foundation.BooleanMutable;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Queue;
import java.util.Stack;

public class ParserParameter
{	
	/**
	 * Operand slots are filled strictly left, then right, then third, and each may hold a single
	 * number or an already joined subtree.
	 */
	private NumberTreeNode leftItem;
	private NumberTreeNode rightItem;
	private NumberTreeNode thirdItem;
	/**
	 * leftOperatorItem sits between leftItem and rightItem, and rightOperatorItem sits between
	 * rightItem and thirdItem.
	 */
	private NumberTreeNode leftOperatorItem;
	private NumberTreeNode rightOperatorItem;
	
	/**
	 * Holds the prefix operators taken from frontOperatorQueue when the latest operand was set. It
	 * is null once they have been applied, which setItem reads as the previous operand being
	 * finished.
	 */
	private Stack<NumberTreeNode> frontOperatorQueueAfterSetItem;
	
	/**
	 * Holds the prefix operators seen since the last operand, with the most recently pushed on
	 * top.
	 */
	private Stack<NumberTreeNode> frontOperatorQueue = new Stack<NumberTreeNode>();
	/**
	 * Holds the postfix operators in arrival order, to be applied to the latest operand.
	 */
	private Queue<NumberTreeNode> rearOperator = new LinkedList<NumberTreeNode>();
	
	private IParserParameter delegate;

	public ParserParameter(IParserParameter delegate)
	{
		this.delegate = delegate;
	}
	
	/**
	 * Wraps the most recently filled slot (third, else right, else left) in its pending prefix and
	 * postfix operators and stores the result back in that slot.
	 */
	public boolean assignFrontAndRearOperator()
	{
	    // 判断有没有项
	    if(isThirdItem()) 
	    {		            	
	    	setThirdItem(assignFrontAndRearOperatorToNode(thirdItem));
	    } 
	    else if(isRightItem()) 
	    {	
	    	setRightItem(assignFrontAndRearOperatorToNode(rightItem));
	    } 
	    else 
	    {		            
	    	setLeftItem(assignFrontAndRearOperatorToNode(leftItem));
	    }
	    
	    return delegate.getErrorArray().size() == 0 ? true : false;
	}
	
	// 将缓存的前置和后置操作数操作符赋予操作数
	public NumberTreeNode assignFrontAndRearOperatorToNode(NumberTreeNode numberNode)
	{
		// Applies the snapshot taken in setItem plus the live postfix queue, then drops the
		// snapshot so the same prefixes are not applied twice.
		NumberTreeNode resultNode = assignFrontAndRearOperatorToNode(
				numberNode,
				this.frontOperatorQueueAfterSetItem,
				this.rearOperator);
		
		this.frontOperatorQueueAfterSetItem = null;
		
		return resultNode;
	}
	
	// 通过前置和后置操作数操作符栈组织一颗计算树
	public NumberTreeNode assignFrontAndRearOperatorToNode(
			NumberTreeNode numberNode, 
			Stack<NumberTreeNode> frontOperatorStack, 
			Queue<NumberTreeNode> rearOperatorQueue)
	{
		// With nothing pending, the operand is returned unchanged.
		if((frontOperatorStack != null && rearOperatorQueue != null)
				&& (frontOperatorStack.size() == 0
						&& rearOperatorQueue.size() == 0)) 
		{
			return numberNode;
		}
		
		// 验证操作符队列
		if(!checkFrontOperatorValid(frontOperatorStack, rearOperatorQueue))
		{
			// On a validation error the operand is returned unwrapped, and the error is already on
			// the delegate's list.
			return numberNode;
		}
		
		NumberTreeNode currentNode = numberNode;
		
		// While both sides still hold operators, a prefix whose priority exceeds the head postfix
		// wraps first, otherwise the postfix does, so ties go to the postfix. For a negation and a
		// factorial on 3 where negation is not higher, the factorial wraps 3 and the negation then
		// wraps the factorial node.
		if(rearOperatorQueue != null && frontOperatorStack != null)
		{
			while(rearOperatorQueue.size() > 0
					&& frontOperatorStack.size() > 0) 
			{
			    if(frontOperatorStack.peek().comparePriority(
			    		rearOperatorQueue.peek()) > 0) 
			    {
			    	currentNode = this.popFrontNode(frontOperatorStack, currentNode);
			    } 
			    else 
			    {
			    	currentNode = this.dequeueRearNode(rearOperatorQueue, currentNode);
			    }
			}
		}
		
		// Leftover postfix operators wrap in queue order, then leftover prefixes from the top
		// downward, so the bottom-most prefix ends outermost.
		if(rearOperatorQueue != null)
		{
			while(rearOperatorQueue.size() > 0) 
			{
				currentNode = this.dequeueRearNode(rearOperatorQueue, currentNode);
			}
		}
		
		if(frontOperatorStack != null)
		{
			while(frontOperatorStack.size() > 0) 
			{
				currentNode = this.popFrontNode(frontOperatorStack, currentNode);
			}
		}
		
		return currentNode;
	}
	
	// 赋值操作数符
	public boolean assignOperator(NumberTreeNode tokenItem)
	{
		// The previous operand must first be finished with its prefix and postfix operators before
		// it can become an operator's child.
		if(!assignFrontAndRearOperator()) 
		{
			return false;
		}
		
	    if(isLeftOperatorItem()) 
	    {
	        if(isRightOperatorItem())
	        {
	            // With two operators already held, three operands may be present, so one pair is
	            // collapsed to free the right operator slot.
	            this.checkJoin();
	        }
	        
	        this.setRightOperatorItem(tokenItem);
	        
	        // Equal or lower priority collapses the left pair at once, giving left-to-right
	        // grouping. For 1+2*3-, assuming '*' ranks above '+' and '-' does not, '*' waits. The
	        // later '-' first joins 2*3 through checkJoin, then joins 1+(2*3) into leftItem and
	        // moves into the left operator slot.
	        if(this.rightOperatorItem.comparePriority(this.leftOperatorItem) <= 0)
	        {
	            this.join1And2Value();
	        }
	    } 
	    else
	    {
	        this.setLeftOperatorItem(tokenItem);
	    }
	    
	    return delegate.getErrorArray().size() == 0 ? true : false;
	}
	
	// 检测前置操作符队列和后置操作符队列是否有效
	// 通过检查前置和后置操作符队列中元素的数目确定是否有效
	public boolean checkFrontOperatorValid(Stack<NumberTreeNode> frontOperatorStack, 
			Queue<NumberTreeNode> rearOperatorQueue)
	{
		if(frontOperatorStack != null)
		{
			int errorCount = 0;
			
			// Stack iteration runs bottom to top, so only adjacent negations are counted, and any
			// other prefix between them resets the count.
			for (NumberTreeNode tokenItem : frontOperatorStack) 
			{
				if(tokenItem.getActionType() == NumberActionType.NegativeType)
				{
					++errorCount;
					
					// Two negations in a row record CalculateMinusTooMuch and stop the check.
					if(errorCount >= 2)
					{
						delegate.getErrorArray().add(
								CalculatorError.errorWithCode(tokenItem, 
										"CalculateMinusTooMuch"));
						
						return false;
					}
				}
				else
				{
					errorCount = 0;
				}
			}
		}
		
		int errorCount = 0;
		
		// Postfix operators are checked in arrival order. Two adjacent factorial-type operators
		// fail in any mix of single and double, and an exponent still lacking its power fails at
		// once.
		for (NumberTreeNode tokenItem : rearOperatorQueue) 
		{
			if(tokenItem.getActionType() == NumberActionType.FactorialType
					|| tokenItem.getActionType() == NumberActionType.Factorial2Type)
			{
				++errorCount;
				
				if(errorCount >= 2)
				{
					delegate.getErrorArray().add(
							CalculatorError.errorWithCode(tokenItem, 
									"CalculateFactorialTooMuch"));
					
					return false;
				}
			}
			else if(tokenItem.getActionType() == NumberActionType.ExponentType
					&& tokenItem.getNumber() == null)
			{
				delegate.getErrorArray().add(
						CalculatorError.errorWithCode(tokenItem, 
								"CalculatePowMissingParameters"));
				
				return false;
			}
			else
			{
				errorCount = 0;
			}
		}
		
		return true;
	}
	
	protected void checkJoin()
	{
	    // 如果数值列表中不是左右操作符肯定不做处理
	    if(!isLeftOperatorItem() || !isRightOperatorItem()) 
	    {
	    	return;
	    }
	    
	    // 判断优先级
	    if(this.rightOperatorItem.comparePriority(this.leftOperatorItem) > 0) 
	    {
	        // The right pair is joined if its operator outranks the left one, otherwise the left
	        // pair is joined.
	        this.join2And3Value();
	    } 
	    else
	    {
	    	this.join1And2Value();
	    }
	}
	
	// 清楚变量中的值
	protected void clear()
	{
	   // Resets every slot and empties the prefix stack, the snapshot and the postfix queue, so
	   // the object is ready for a new expression level.
	   if(isLeftItem()) this.leftItem = null;
	   if(isRightItem()) this.rightItem = null;
	   if(isThirdItem()) this.thirdItem = null;
	   
	   if(isLeftOperatorItem())
	   {
	       this.leftOperatorItem = null;
	   }
	   if(isRightOperatorItem())
	   {
	       this.rightOperatorItem = null;
	   }
	   
	   if(this.frontOperatorQueue != null)
	   {
		   frontOperatorQueue.clear();
	   }
	   
	   if(this.frontOperatorQueueAfterSetItem != null)
	   {
	       this.frontOperatorQueueAfterSetItem.clear();
	   }
	   
	   if(this.rearOperator != null)
	   {
	       this.rearOperator.clear();
	   }
	}
	
	// 出列并赋予节点左节点信息
	public NumberTreeNode dequeueRearNode(Queue<NumberTreeNode> rearOperatorQueue, NumberTreeNode number)
	{
		// The queue must be non-empty. The removed postfix operator takes number as its left child
		// and becomes the new subtree root.
		NumberTreeNode numberNode = rearOperatorQueue.poll();
		numberNode.setLeftNode(number);
		
		return numberNode;
	}
	
	// 获取前置操作符集合
	public Stack<NumberTreeNode> getFrontOperatorQueue()
	{
		return this.frontOperatorQueue;
	}
	
	// 获取前置操作符栈中的第一个节点
	public NumberTreeNode headFrontNode()
	{
		if(frontOperatorQueue == null || frontOperatorQueue.size() == 0)
		{
			return null;
		}
		
		// Stack's iterator starts at the bottom, so this returns the earliest pushed prefix, not
		// the top.
		return frontOperatorQueue.iterator().next();
	}
	
	// 上一个操作符是否需要操作数
	public NumberTreeNode isLastFrontOperatorNeedParameter()
	{
	    // 如果没有值则直接返回就好了
	    if(frontOperatorQueue == null || frontOperatorQueue.size() <= 0)
	    {
	    	return null;
	    }
	    
	    // 获取最后的节点的信息
	    ListIterator<NumberTreeNode> listIterator = frontOperatorQueue.listIterator(frontOperatorQueue.size());
	    
	    while(listIterator.hasPrevious())
	    {
	    	NumberTreeNode numberNode = listIterator.previous();
	    	
	    	switch (numberNode.getActionType()) 
	    	{
				case LogType:
					if(numberNode.getNumber() == null)
					{
						return numberNode;
					}
					
					break;
				default:
					break;
			}
	    }
	    
	    return null;
	}
	
	// 判断上一个后置操作符是否需要操作数
	public boolean isLastRearOperatorNeedParameter()
	{
	    if(rearOperator == null || rearOperator.size() <= 0)
	    {
	    	return false;
	    }
	    
	    // 获取后置操作符中的最后一个节点
	    NumberTreeNode numberNode = lastestRearNode();
	    
	    switch (numberNode.getActionType()) 
	    {
			case ExponentType:
				return numberNode.getNumber() == null;
	
			default:
			    break;
			}
	    
	    return false;
	}
	
	// 是否有左边的数值
	public boolean isLeftItem()
	{
		return (this.leftItem != null);
	}
	
	// 是否有左边的操作符
	public boolean isLeftOperatorItem()
	{
		return (this.leftOperatorItem != null);
	}
	
	public boolean isNeedNumber()
	{
	    // Decides from slot occupancy whether the next token should be an operand (true) or an
	    // operator (false). A missing left operand, or an operator still waiting for its right
	    // side, needs a number. An operand with no operator after it needs an operator.
	    if(!isLeftItem()) return true;
	    // 当有值的时候查看是否有操作符, 没有操作符, 肯定还需要操作符
	    if(!isLeftOperatorItem()) return false;
	    
	    // 如果有左边和右边是, 而没有第三数值则还需要数值
	    if(isRightItem())
	    {
	        // 需要操作符
	        if(!isRightOperatorItem()) return false;
	        
	        // 不需要数值
	        if(isThirdItem()) return false;
	        else return true;
	    } 
	    else 
	    {
	        return true;
	    }
	}
	
	// 指示是否是右边的值
	public boolean isRightItem()
	{
		return (this.rightItem != null);
	}
	
	// 是否是右边的操作数
	public boolean isRightOperatorItem()
	{
		return (this.rightOperatorItem != null);
	}
	
	// 是否是第三的数值
	public boolean isThirdItem()
	{
		return (this.thirdItem != null);
	}
	
	// 判断操作符的位置是否合法
	public boolean isValidOperator(NumberTreeNode operatorNode, BooleanMutable hasHiddenSign)
	{
	    // 只要右边有值
	    if(isRightOperatorItem())
	    {
	        // With a right operator held, a new operator is allowed after a third operand. Without
	        // a third operand, a subtraction is accepted as a hidden sign, setting hasHiddenSign,
	        // only when prefixes are pending and no postfix is.
	        if(isThirdItem()) return true;
	        
	        // 没有右边的数值肯定是不行的
	        if(!isRightItem()) return false;
	        
	        if(this.rearOperator != null && rearOperator.size() > 0)
	        {
	            return false;
	        }
	        else if(frontOperatorQueue != null 
	        		&& frontOperatorQueue.size() > 0
	        		&& operatorNode.getActionType() == NumberActionType.SubtractionType)
	        {
	        	hasHiddenSign.setValue(true);
	            return true;
	        }
	        
	        return false;
	    } 
	    // 判断左边是否有操作数符
	    else if(isLeftOperatorItem())
	    {
	    	// With only a left operator, a third operand is inconsistent and fails. A right
	    	// operand allows the operator, and a lone left operand follows the same hidden-sign
	    	// rule as above.
	    	if(isThirdItem()) return false;
	        if(!isRightItem())
	        {
	        	if(!isLeftItem()) return false;
	        	
	        	if(this.rearOperator != null && rearOperator.size() > 0)
	        	{
	        		return false;
	        	}
	        	else if(frontOperatorQueue != null 
	        			&& frontOperatorQueue.size() > 0
	        			&& operatorNode.getActionType() == NumberActionType.SubtractionType)
	        	{
	        		hasHiddenSign.setValue(true);
	        		return true;
	        	}
	        	
	        	return false;
	        }
	        
	        return true;
	    } 
	    // 判断有没有值
	    else if(isThirdItem() || isRightItem())
	    {
	    	// With no operators yet, a second operand without an operator between the two is
	    	// invalid.
	    	return false;
	    }
	    else if(!isLeftItem())
	    {
	    	// 如果没有左边的值时
	    	if(this.rearOperator != null && this.rearOperator.size() > 0)
	    	{
	            return false;
	    	}
	    	else if(operatorNode.getActionType() != NumberActionType.SubtractionType)
	    	{
	            return false;
	    	}
			else
			{
				// A subtraction with nothing before it is read as a leading sign and reported
				// through hasHiddenSign.
				hasHiddenSign.setValue( true); 
	         	return true;
			}
		}
	    else
	    {
	    	// A lone left operand may be followed by any operator.
	    	return true;
	    }
	    
	}
	
	protected void join1And2Value()
	{
		// Makes the left operator the parent of left and right, then shifts third into right and
		// the right operator into the left slot. For example, 1, +, 2, *, 3 becomes (1+2), *, 3
		// with rightOperatorItem empty.
		this.leftOperatorItem.setLeftNode(this.leftItem);
		this.leftOperatorItem.setRightNode(this.rightItem);
	    this.rightItem = this.thirdItem;
	    this.leftItem = this.leftOperatorItem;
	    this.leftOperatorItem = this.rightOperatorItem;
	    this.rightOperatorItem = null;
	}
	
	protected void join2And3Value()
	{
		// Makes the right operator the parent of right and third, stores that subtree in
		// rightItem, and empties third and the right operator slot.
		this.rightOperatorItem.setLeftNode(rightItem);
		this.rightOperatorItem.setRightNode(thirdItem);
	    this.thirdItem = null;
	    this.rightItem = this.rightOperatorItem;
	    this.rightOperatorItem = null;
	}
	
	// 获取前置操作符队列中的最后一个元素
	public NumberTreeNode lastestFrontNode()
	{
		if(frontOperatorQueue == null || frontOperatorQueue.size() == 0)
		{
			return null;
		}
		
		// Stack.peek returns the most recently pushed prefix.
		return frontOperatorQueue.peek();
	}
	
	// 获取后置操作符中的最后一个元素
	public NumberTreeNode lastestRearNode()
	{
		if(rearOperator == null || rearOperator.size() == 0)
		{
			return null;
		}
		
		// The cast relies on rearOperator being the LinkedList created with the field.
		return ((LinkedList<NumberTreeNode>) rearOperator).getLast();
	}
	
	// 弹出栈并赋予节点左位置节点信息
	public NumberTreeNode popFrontNode(Stack<NumberTreeNode> frontOperatorStack, NumberTreeNode number)
	{
		// Pops the top prefix, which takes number as its left child and is returned as the new
		// subtree root. Stack.pop throws if the stack is empty.
		NumberTreeNode numberNode = frontOperatorStack.pop();
		numberNode.setLeftNode(number);
		
		return numberNode;
	}
	
	// 入列和入栈
	public void pushFrontOperator(NumberTreeNode operator)
	{
		frontOperatorQueue.push(operator);
	}
	
	public void pushRearOperator(NumberTreeNode operator)
	{
		rearOperator.offer(operator);
	}
	
	// 设置前置操作符系的参数信息
	public void setFrontOperatorNeedParameter(NumberTreeNode number, 
			NumberTreeNode actionNode, 
			Stack<NumberTreeNode> frontOperatorQueue)
	{
		if(frontOperatorQueue == null)
		{
			return;
		}
		
	    // 弹出操作符直到找到需要参数的操作符
		while(frontOperatorQueue.size() > 0)
		{
			// Operators above actionNode are popped one by one, each wrapping the node built so
			// far. The operator that equals actionNode stays on the stack and receives that node
			// as its parameter.
			NumberTreeNode action = frontOperatorQueue.peek();
			
			if(action.equals(actionNode))
			{
				action.setNumber(number);
				
				break;
			}
			else
			{
			    // 没有找到相同的就就须要组织树形结构了
			    // 组织到树中
				number = popFrontNode(frontOperatorQueue, number);
			}
		}
	}
	
	// 设置操作数字
	public boolean setItem(NumberTreeNode numberNode)
	{					
		// When a log prefix still lacks its parameter and an opening bracket comes next, this
		// number becomes that parameter, wrapped in any later prefixes, instead of filling a slot.
		NumberTreeNode needParameterNode = isLastFrontOperatorNeedParameter();
		
		// 优先级最高了, 最高的会对括号之外的数字组合成一个特殊的项
		if(needParameterNode != null)
		{
			// 如果后面是左括号则表示为对数字的处理
			if(delegate.checkNextCharacter(CalculatorFlags.BracketsCodeStart))
			{
				// 给对应的前置操作符赋予参数
				setFrontOperatorNeedParameter(
						numberNode, 
						needParameterNode, 
						frontOperatorQueue);
				
				// 直接返回结果没有下文了
				return true;
			}
		}
		
		if(isLastRearOperatorNeedParameter())
		{
			// An exponent postfix still lacking its power takes this number as the power.
			lastestRearNode().setNumber(numberNode);
			
			return true;
		}
		
		// 假如第三项就验证是否需要操作符
		if(isThirdItem())
		{
		    // 很有可能是隐藏符号在工作
		    checkJoin();
		    // With all three slots full, one pair is joined to free a slot and the placement is
		    // retried.
		    return setItem(numberNode);
		}
		
		// 加入前置操作符和后置操作符均为空说明已经处理完了
		// 如果还有后置操作符没有参数则也说明有问题, 这时候就有可能是操作符的位置有问题
		if(frontOperatorQueueAfterSetItem == null)
		{
			// No snapshot means no operand is waiting for its prefix and postfix operators, so any
			// queued postfix has nothing to attach to and is reported as misplaced.
			if(rearOperator == null || rearOperator.size() <= 0)
			{
				// 如果是0时才代表是正确的
			}
			else
			{
				delegate.getErrorArray().add(CalculatorError.errorWithCode(rearOperator.peek(), 
						"CalculateOperatorPosstionIsError"));
				
				return false;
			}
		}
		else if(!assignFrontAndRearOperator())
		{
			// Otherwise the previous operand is finished first.
			return false;
		}
		
		// 查看是否需要操作内面
	    if(!isNeedNumber())
	    {
		    // 查看是不是平方根， 平方根的处理不一样
	    	NumberTreeNode lastFrontOperator = null;
		    
		    // A number arrived where an operator is expected. The bottom-most pending prefix, or
		    // the number itself when none is pending, decides what happens next. A square root
		    // takes the earlier operand as its parameter and empties that slot for the new item.
		    if(frontOperatorQueue != null && frontOperatorQueue.size() > 0)
	        {
	            // 平方根肯定是在最前面的
		    	lastFrontOperator = headFrontNode();
	        }
	        else
	        {
	        	lastFrontOperator = numberNode;
	        }
		    
		    if(lastFrontOperator.getActionType() == NumberActionType.SqureRootType)
		    {
		    	if(isRightItem())
		    	{
		    		lastFrontOperator.setNumber(rightItem);
		    		rightItem = null;
		    	}
		    	else
		    	{
		    		lastFrontOperator.setNumber(leftItem);
		    		leftItem = null;
		    	}
			}
		     else
		     {
		    	// Otherwise the latest filled operand decides whether a hidden multiplication
		    	// fits. If it does, a multiplication node goes through assignOperator as a typed
		    	// operator would; if not, CalculateMissingOperators is recorded.
		    	NumberTreeNode haveValueNumber;
		    	
		    	if(isRightItem())
		    	{
		    		if(isThirdItem()) haveValueNumber = thirdItem;
		            else haveValueNumber = rightItem;
		    	}
		    	else
		    	{
		    		haveValueNumber = leftItem;
		    	}
		    	
		    	if(haveValueNumber.isSupportHiddenMuiltiply(lastFrontOperator))
		        {
		            // 触发赋值操作
		    		if(!assignOperator(new NumberTreeNode(NumberActionType.MultiplicationType,
		    				numberNode.getDelegate())))
		    		{
		    			return false;
		    		}
		        }
		        else
		        {
		        	delegate.getErrorArray().add(CalculatorError.errorWithCode(numberNode, 
		        			"CalculateMissingOperators"));
			        
		        	return false;
		        }
	        }
	    }
	    
	    // Prefixes typed before this number move into a fresh snapshot, to be bound to it later by
	    // assignFrontAndRearOperator. addAll keeps bottom-to-top order, so pops still start from
	    // the latest prefix.
	    this.frontOperatorQueueAfterSetItem = new Stack<NumberTreeNode>();
	    
	    if(frontOperatorQueue != null)
	    {
	    	this.frontOperatorQueueAfterSetItem.addAll(frontOperatorQueue);
	    	frontOperatorQueue.clear();
	    }
	    
	    // 设置到对应的变量中区
	    if(isLeftItem())
	    {
	    	// The number goes into the first empty slot, trying left, then right, then third.
	    	if(!isRightItem()) rightItem = numberNode;
	        else
	        {
	        	if(!isThirdItem()) thirdItem = numberNode;
	        }
	    }
	    else
	    {
	    	leftItem = numberNode;
	    }
	    
	    return true;
	}

	public void setLeftItem(NumberTreeNode leftItem) 
	{
		this.leftItem = leftItem;
	}
	
	public void setLeftOperatorItem(NumberTreeNode leftOperatorItem) 
	{
		this.leftOperatorItem = leftOperatorItem;
	}

	// 设置父节点的值
	public void setParentValue(NumberTreeNode parentNode)
	{
		// Hands the collected operands to parentNode. A lone left operand becomes its left child.
		// Otherwise the left operator is completed with left and right as its children and
		// attached as the parent's right child if the left is taken, else as its left child.
		if(!isLeftOperatorItem())
		{
			parentNode.setLeftNode(leftItem);
			leftItem = null;
		}
		else
		{
			leftOperatorItem.setLeftNode(leftItem);
			leftOperatorItem.setRightNode(rightItem);
			leftItem = null;
			rightItem = null;
		    
		    // 查找到一个操作数的父节点
		    if(parentNode.getLeftNode() != null)
		    {
		        parentNode.setRightNode(leftOperatorItem);
		    }
		    else
		    {
		        parentNode.setLeftNode(leftOperatorItem);
		    }
	
		    leftOperatorItem = null;
		}
	}

	public void setRightItem(NumberTreeNode rightItem) 
	{
		this.rightItem = rightItem;
	}

	public void setRightOperatorItem(NumberTreeNode rightOperatorItem) 
	{
		this.rightOperatorItem = rightOperatorItem;
	}

	public void setThirdItem(NumberTreeNode thirdItem) 
	{
		this.thirdItem = thirdItem;
	}
}
