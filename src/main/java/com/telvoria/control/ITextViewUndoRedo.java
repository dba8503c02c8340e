package com.telvoria.control;

/**
 * Manage undo and redo action for an EditView or TextView 
 *
 */
public interface ITextViewUndoRedo
{
	/**
	 * Called when EditText changed, to manage undo and redo action
	 */
	abstract void onTextChanged();
}
