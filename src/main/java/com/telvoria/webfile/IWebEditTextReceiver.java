/*
 * Lets an object expose its Android Handler for others to post messages to.
 */
package com.telvoria.webfile;

import android.os.Handler;

public interface IWebEditTextReceiver {
   
	public Handler getmHandler();
}
