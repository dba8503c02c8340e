package com.telvoria.net;

public class HTTPServerConst {
    /**
     * Download chunk size: 1024 * 5 = 5120 bytes.
     */
    public static int getDownloadBytesNumber() {
        return 1024 * 5;
    }

    /**
     * Upload chunk size: 1024 * 10 = 10240 bytes.
     */
    public static int getUploadBytesNumber() {
        return 1024 * 10;
    }

    /**
     * get app public document root path:
     *
     * @return app public document root path
     */
    public static String getDocumentRoot() {
        // A relative path with no leading slash.
        return "httpserver/webappfiles";
   }
}
