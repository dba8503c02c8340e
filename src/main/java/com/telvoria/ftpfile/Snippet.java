/*
 * Declares only an empty, protected initLoadServer method.
 */
package com.telvoria.ftpfile;

public class Snippet {

	protected void initLoadServer() {
	}

}
