/*
 * Same WebDAV editor under a second class, launched with a server key to open an existing entry.
 */
package com.telvoria.webdav;

public class EditWebDAVServer extends AddWebDAVServer {

}
