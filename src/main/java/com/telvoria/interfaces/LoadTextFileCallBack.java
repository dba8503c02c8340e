package com.telvoria.interfaces;

public interface LoadTextFileCallBack {

	/** Called on the UI thread with the text that was read. */
	void loadTextFinished(String text);
}
