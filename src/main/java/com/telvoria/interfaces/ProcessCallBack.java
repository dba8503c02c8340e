package com.telvoria.interfaces;

/**
 * Progress of a long file operation: the worker polls for cancel and reports what it has done.
 */
public interface ProcessCallBack {

	boolean isProcessCanceled();

	/** currentFinished is added to the size done so far; tag is the current item's name or null. */
	void processCurrentFinished(long currentFinished, long total, Object tag);

	/** currentSize is the whole size done so far; tag is the current item's name or null. */
	void processUpdateCurrentSize(long currentSize, long total, Object tag);
}
