package com.telvoria.net;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses one HTTP header line at a time: either the request line ("GET /path?query HTTP/1.1") or a
 * "Field: value" line. The same parser is reused for every line of a request, so each call
 * replaces the state of the previous one.
 */
public class HTTPRequestParser {
	private static final Pattern REQUEST_LINE = Pattern.compile("^([A-Za-z]+)\\s+(\\S+)\\s+HTTP/\\d+(\\.\\d+)?$");

	private boolean isHTTPMethodDescriptor;
	private String httpMethod;
	private String resource;
	private String field;
	private String fieldValue;

	/**
	 * @param httpHeader one header line without its line end
	 *
	 * @return true when the line was the request line
	 */
	public boolean parseHTTPHeader(String httpHeader) {
		isHTTPMethodDescriptor = false;
		httpMethod = null;
		resource = null;
		field = null;
		fieldValue = null;

		if (httpHeader == null) {
			return false;
		}

		String line = httpHeader.trim();
		Matcher matcher = REQUEST_LINE.matcher(line);
		if (matcher.matches()) {
			isHTTPMethodDescriptor = true;
			httpMethod = matcher.group(1);
			resource = matcher.group(2);
			return true;
		}

		int colon = line.indexOf(':');
		if (colon < 0) {
			field = line;
			fieldValue = "";
		} else {
			field = line.substring(0, colon).trim();
			fieldValue = line.substring(colon + 1).trim();
		}
		return false;
	}

	public boolean isHTTPMethodDescriptor() {
		return isHTTPMethodDescriptor;
	}

	public String getHTTPMethod() {
		return httpMethod;
	}

	/**
	 * @return the request target as sent, still encoded, with its query string
	 */
	public String getResource() {
		return resource;
	}

	public String getField() {
		return field;
	}

	public String getFieldValue() {
		return fieldValue;
	}
}
