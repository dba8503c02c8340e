package com.telvoria.ftpfile;

import android.os.Bundle;

/** 编辑 FTP 主机地址
 */
public class EditFTPServer extends AddFTPServer {
	
	/* (non-Javadoc)
	 * @see com.telvoria.ftpfile.AddFTPServer#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the class differs: isEditServer() checks for this type, which turns on loading and
		// replacing the existing entry.
		super.onCreate(savedInstanceState);
	}
}
