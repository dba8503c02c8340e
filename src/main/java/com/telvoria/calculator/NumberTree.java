/*
 * Owns the source text and a root node of NumberTreeRootType, and passes itself as delegate so
 * every node can slice that text.
 */
package com.telvoria.calculator;

public class NumberTree implements INumberTree {
	private NumberTreeNode root;
	private String sourceText;
	public NumberTree(String source)
	{
		sourceText = source;
		root = new NumberTreeNode(NumberActionType.NumberTreeRootType,this);
	}
	public NumberTreeNode getRoot() {
		return root;
	}
	public String getSourceText() {
		return sourceText;
	}
	
}
