/*
 * Sends plain HTTP GET and HEAD requests through HttpURLConnection, with an optional timeout.
 * sendHttpRequest returns the body of a 200 response as one string, and returns null for any other
 * status or when a timeout is caught. sendHttpRequestWithRetries repeats that call until it gets a
 * non-null result or runs out of attempts. checkHttpHeader sends a HEAD request and reports
 * whether one response header exactly equals an expected value.
 */
package com.pv.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpUtils {
	
	/**
	 * log and error discard their messages, so the logging calls in these helpers produce no
	 * output.
	 */
	private static void log(String s) {
    }
	
    private static void error(String s) {
    }
	
	/**
	 * A timeoutMs of zero or less keeps the connection's default timeouts. Any IOException other
	 * than a timeout, such as a malformed URL or a refused connection, propagates to the caller.
	 */
	public static String sendHttpRequest(String serverUrl, int timeoutMs)
			throws IOException {
		log("sendHttpRequest = " + serverUrl);

		URL url = new URL(serverUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		if (timeoutMs > 0) {
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
		}

		BufferedReader input = null;
		String HTTPResponse = null;

		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				while ((line = input.readLine()) != null) {
					// HTTPResponse stays null until the first line arrives, so an empty 200 body
					// also returns null. readLine strips line endings, so a body of "a\nb" comes
					// back as "ab".
					if (HTTPResponse == null) {
						HTTPResponse = line;
					} else {
						HTTPResponse += line;
					}
				}
			} else {
				log("Server Returns Error Response" + conn.getResponseCode());
			}
		} catch (SocketTimeoutException stex) {
			log("Connection timed out " + stex.toString());
		} finally {
			if (input != null)
				input.close();
		}
		log("HTTP Response = " + HTTPResponse);
		return HTTPResponse;
	}

	public static boolean checkHttpHeader(String URI, String headerKey, String headerValue,
			int timeoutMs) throws IOException {
		if (URI == null || headerKey == null || headerValue == null)
			throw new IllegalArgumentException(
					"URI, header name and header value can't be null.");
		log("Checking " + URI + " header \"" + headerKey + "\"" + "for value \""
				+ headerValue + "\".");

		URL url = new URL(URI);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("HEAD");
		if (timeoutMs > 0) {
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
		}
		// Unlike sendHttpRequest, this method catches no timeout, so a SocketTimeoutException
		// reaches the caller as an IOException.
		conn.connect();

		boolean headerExists = false;

		int responseCode = conn.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			// Check if header exists and if it does - return true only for
			// exact value match.
			String val = conn.getHeaderField(headerKey);
			// A missing header gives false, and the value comparison is case-sensitive.
			if (val != null)
				headerExists = val.equals(headerValue);
		} else {
			log("Header request for " + URI + " returned error " + responseCode + ".");
		}

		return headerExists;

	}
	
	/**
	 * Makes at most retries attempts, and none when retries is zero or less. Only an IOException
	 * triggers the 100 ms pause; a null result from a non-200 status retries at once. For example,
	 * retries 3 with three IOExceptions gives three requests and three pauses, then null. An
	 * interrupt during the pause stops the loop and returns null.
	 */
	public static String sendHttpRequestWithRetries(String URL, int timeoutInMillis, int retries)
    {
        String jsonString = null;
        int i = 0;
        while((jsonString == null) && (i < retries))
        {
            try
            {
                jsonString = HttpUtils.sendHttpRequest(URL, timeoutInMillis);
            }
            catch (IOException io)
            {
                error("Failed to send Rpc request. " + io.toString());

                try
                {
                    Thread.sleep(100);
                }
                catch(InterruptedException ie)
                {
                    // Stop retrying.
                    break;
                }
            }
            i++;
        }

        return jsonString;
    }
	
	/**
	 * Unlike sendHttpRequest, this keeps line breaks by joining lines with "\n", and it returns
	 * null if reading fails.
	 */
	@SuppressWarnings("unused")
	private static String convertStreamToString(InputStream is) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is), 4096);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(line);

			}
			is.close();
			return sb.toString();
		} catch (IOException e) {
			error("Error converting InputStream to String.");
		}

		return null;
	}

}
