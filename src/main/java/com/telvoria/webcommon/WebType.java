/*
 * Names two kinds, FTP and WebDAV; declared order sets ordinals 0 and 1.
 */
package com.telvoria.webcommon;

public enum WebType {
	WebTypeFTP, WebTypeWebDAV;
}
