package com.telvoria.librarys;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Guesses the character set of bytes or of a file with juniversalchardet.
 */
public class DetectCharsetUtil {

	/** Used when nothing is detected or the detected set is not available here. */
	public static final String DEFAULT_ENCODING = "UTF-8";

	private String encoding = DEFAULT_ENCODING;

	private StringBuffer stringBuilder = null;

	/**
	 * Detects the character set of the bytes and returns them decoded with it; getEncoding then
	 * names the set used.
	 */
	public String detectBytes(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		UniversalDetector detector = new UniversalDetector();
		detector.handleData(bytes, 0, bytes.length);
		detector.dataEnd();
		encoding = supportedOrDefault(detector.getDetectedCharset());
		try {
			return new String(bytes, encoding);
		} catch (UnsupportedEncodingException e) {
			encoding = DEFAULT_ENCODING;
			return new String(bytes, Charset.forName(DEFAULT_ENCODING));
		}
	}

	/**
	 * The character set of the last detectBytes call; never null.
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * Detects the character set of a file; getStringBuilder then holds its name, or is null when
	 * none was found.
	 */
	public void detectFileCharset(String path) throws IOException {
		String charset = UniversalDetector.detectCharset(new File(path));
		stringBuilder = (charset != null) ? new StringBuffer(charset) : null;
	}

	public StringBuffer getStringBuilder() {
		return stringBuilder;
	}

	private static String supportedOrDefault(String charset) {
		try {
			if (charset != null && Charset.isSupported(charset)) {
				return charset;
			}
		} catch (IllegalArgumentException e) {
		}
		return DEFAULT_ENCODING;
	}
}
