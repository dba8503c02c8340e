/*
 * Static helpers that percent-encode and decode URL text, split a query string into a map and join
 * a map back, and cut off the query or fragment part. encodeFullURL encodes each piece between '/'
 * and ':' through encodeURL, so the separators stay readable. Where encoding fails, the input is
 * returned as it was.
 */
package com.telvoria.netutil;

import com.telvoria.foundation.StringUtils;
import com.telvoria.utils.EncodingUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Pattern;

public class URLUtils {
    /**
     * Null gives ""; a decode failure, such as a malformed % escape, returns the input unchanged.
     * A '+' decodes to a space.
     */
    public static String decodeURL(String str) {
        if (str != null) {
            try {
                return java.net.URLDecoder.decode(str, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }
        return "";
    }

    public static String encodeFullURL(String str) {
        return encodeFullURL(str, "UTF-8");
    }

    public static String encodeFullURL(String str, String encoding) {
        try {
            StringBuilder sb = new StringBuilder();

            int start = 0;
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) == '/' || str.charAt(i) == ':') {
                    String value = str.substring(start, i);
                    value = encodeURL(value, encoding);
                    sb.append(value);
                    sb.append(str.charAt(i));

                    start = i + 1;
                }
            }

            // Adds the piece after the last separator. A string ending in '/' or ':' adds nothing
            // here.
            if (start < str.length()) {
                String value = str.substring(start);
                value = encodeURL(value, encoding);
                sb.append(value);
            }

            return sb.toString().replace("+", "%20");
        } catch (Exception e) {
            return str;
        }
    }

    public static String encodeURL(String str) {
        return encodeURL(str, EncodingUtils.defaultEncodingName);
    }

    public static String encodeURL(String str, String encoding) {
        if (str != null) {
            String encodeName = encoding;

            // Only the automatic value is swapped for the default encoding; any other name goes to
            // URLEncoder as given.
            if (!StringUtils.isNullOrEmpty(encoding)) {
                if (encoding.equalsIgnoreCase(EncodingUtils.automaticValue)) {
                    encodeName = EncodingUtils.defaultEncodingName;
                }
            }

            String result;
            try {
                result = java.net.URLEncoder.encode(str, encodeName);
                // URLEncoder writes a space as '+', so "a b" becomes "a+b" and then "a%20b". A
                // literal '+' was already encoded to "%2B", so it is untouched.
                return result.replace("+", "%20");
            } catch (Exception e) {
                e.printStackTrace();
                result = str;
            }
            return result;
        } else {
            return "";
        }
    }

    /**
     * Opens a connection to the URL and reports its Content-Type header, which can be null when
     * the server sends none.
     */
    public static String getMimeType(String url) throws IOException, MalformedURLException {
        URL u = new URL(url);
        return u.openConnection().getContentType();
    }

    public static String joinQueryParameter(HashMap<String, String> parameters) {
        StringBuffer sb = new StringBuffer();

        // Keys and values are not encoded, and the pair order follows HashMap iteration. The '&'
        // left after the last pair is handed to trimRightOne.
        for (String k : parameters.keySet()) {
            sb.append(k + "=" + parameters.get(k) + "&");
        }

        String result = sb.toString();
        result = StringUtils.trimRightOne(result, '&');

        return result;
    }

    public static HashMap<String, String> parserURLQuery(String urlQuery) {
        if (urlQuery == null) {
            return null;
        }

        // A '?' at index 0 is not stripped, so "?a=1" yields the name "?a". For "x?a=1&b", "a=1"
        // is kept and "b" is dropped.
        int questionIndex = urlQuery.indexOf("?");
        if (questionIndex != -1 && questionIndex != 0) {
            urlQuery = urlQuery.substring(questionIndex + 1);
        }

        String[] nameValues = urlQuery.split(Pattern.quote("&"));

        // Only inputs made of separators, such as "&&", split into an empty array.
        if (nameValues.length == 0) return null;

        HashMap<String, String> result = new HashMap<String, String>();
        for (String nameValue : nameValues) {
            // The limit -1 keeps an empty value, so "a=" gives name "a" and value "". "a=b=c" has
            // three parts and is skipped.
            String[] name_value = nameValue.split("=", -1);

            if (name_value.length != 2)
                continue;

            String name = name_value[0].trim();
            String value = decodeURL(name_value[1].trim());
            // Empty names are dropped; for a repeated name, the last value wins.
            if (name.length() != 0) {
                result.put(name, value);
            }
        }

        return result;
    }

    public static String trimURLBookMark(final String url) {
        if (url == null)
            return "";

        String result = url;

        int sharpIndex = url.indexOf("#");
        // A '#' at index 0 leaves the url whole.
        if (sharpIndex != -1 && sharpIndex != 0) {
            result = url.substring(0, sharpIndex);
        }

        return result;
    }

    public static String trimURLSearch(final String url) {
        if (url == null)
            return "";

        String result = url;

        int questionIndex = url.indexOf("?");
        // A '?' at index 0 leaves the url whole.
        if (questionIndex != -1 && questionIndex != 0) {
            result = url.substring(0, questionIndex);
        }

        return result;
    }

    public static String trimURLSearchAndBookMark(String url) {
        // The query is cut first: "a#x?y" becomes "a#x" and then "a".
        String result = trimURLSearch(url);
        result = trimURLBookMark(result);
        return result;
    }

}
