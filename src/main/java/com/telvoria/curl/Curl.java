package com.telvoria.curl;

/**
 * JNI binding of libcurl's easy interface (native part: src/main/c/curlandroid). A handle from
 * curl_init is an index into the native handle table, 0 means none. Option numbers are libcurl's own;
 * callbacks run on the thread that called curl_perform.
 */
public class Curl {

	static {
		System.loadLibrary("curlandroid");
	}

	public static final int CURLOPT_PORT = 3;
	public static final int CURLOPT_TIMEOUT = 13;
	public static final int CURLOPT_NOPROGRESS = 43;
	public static final int CURLOPT_NOBODY = 44;
	public static final int CURLOPT_UPLOAD = 46;
	public static final int CURLOPT_SSL_VERIFYPEER = 64;
	public static final int CURLOPT_CONNECTTIMEOUT = 78;
	public static final int CURLOPT_SSL_VERIFYHOST = 81;
	public static final int CURLOPT_NOSIGNAL = 99;
	public static final int CURLOPT_URL = 10002;
	public static final int CURLOPT_USERPWD = 10005;
	public static final int CURLOPT_FTPPORT = 10017;
	public static final int CURLOPT_POSTQUOTE = 10039;
	public static final int CURLOPT_WRITEFUNCTION = 20011;
	public static final int CURLOPT_PROGRESSFUNCTION = 20056;
	public static final int CURLOPT_HEADERFUNCTION = 20079;
	public static final int CURLOPT_DEBUGFUNCTION = 20094;

	/** Names of libcurl's curl_infotype values, indexed by the Debug callback's type. */
	public static final String[] CURLINFO = {
		"TEXT", "HEADER_IN", "HEADER_OUT", "DATA_IN", "DATA_OUT", "SSL_DATA_IN", "SSL_DATA_OUT"
	};

	/** Receives data (WRITEFUNCTION, HEADERFUNCTION); a return value other than buffer.length fails the transfer. */
	public interface Write {
		int callback(byte[] buffer);
	}

	/** Fills buffer with upload data (READFUNCTION) and returns the count, 0 at the end. */
	public interface Read {
		int callback(byte[] buffer);
	}

	/** Transfer progress (PROGRESSFUNCTION); a nonzero return aborts the transfer. */
	public interface Progress {
		int callback(double dlTotal, double dlNow, double ulTotal, double ulNow);
	}

	/** libcurl's debug output (DEBUGFUNCTION, with VERBOSE on); type indexes CURLINFO. */
	public interface Debug {
		int callback(int type, byte[] buffer);
	}

	/** Result of the last curl_perform on this object, set by the native code. */
	private int lastErrno;
	private String lastError = "";

	public Curl() {
	}

	public native int curl_init();

	/** Frees the handle; called from a callback it takes effect when curl_perform returns. */
	public native void curl_cleanup(int handle);

	public native String curl_version();

	public native void curl_setopt(int handle, int option, long value);

	public native void curl_setopt(int handle, int option, String value);

	public native void curl_setopt(int handle, int option, Write callback);

	public native void curl_setopt(int handle, int option, Read callback);

	public native void curl_setopt(int handle, int option, Progress callback);

	public native void curl_setopt(int handle, int option, Debug callback);

	/** Sets a string list option (e.g. POSTQUOTE) from one or two NUL-terminated commands in the server's charset. */
	public native boolean curl_setopt_slist(int handle, int option, byte[] first, byte[] second);

	/** Runs the transfer; true on CURLE_OK. curl_errno and curl_error then tell the result. */
	public native boolean curl_perform(int handle);

	/** CURLcode of the last curl_perform. */
	public int curl_errno() {
		return lastErrno;
	}

	/** libcurl's message for the last curl_perform. */
	public String curl_error() {
		return lastError;
	}
}
