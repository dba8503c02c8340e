package com.telvoria.net;

// HTTP and WebDAV methods.
public enum HTTPMethod {
	/**
	 * Includes the WebDAV verbs besides the standard HTTP ones.
	 */
	GET, POST, DELETE, PUT, HEAD, PROPFIND, COPY, MOVE, LOCK, UNLOCK, PROPPATCH, SEARCH, MKCOL,;
}
