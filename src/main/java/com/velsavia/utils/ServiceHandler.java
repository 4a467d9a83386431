/*
 * Sends one blocking HTTP request and returns its body as text. makeServiceCall URL-encodes the
 * pairs as a form, then appends them to the URL for GET or writes them as the body for POST. It
 * reads the response line by line and always disconnects in the finally block. A status of 400 or
 * more, or any exception, yields null, so callers must treat null as failure. Because the call
 * blocks, Android requires it to run off the main thread, as in UserProfile's AsyncTask.
 */
package com.velsavia.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

import android.util.Log;

public class ServiceHandler {

	public final static int GET = 1;
	public final static int POST = 2;

	public ServiceHandler() {
	}

	/**
	 * Making a service call: method GET (fields in the query) or POST (form fields).
	 * Returns the body, or null on failure.
	 */
	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					// Pairs are joined with '&', and a null value is sent as empty, giving for
					// example a=1&b=.
					if (form.length() > 0)
						form.append('&');
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
				}
			}
			// For example, a GET to x?id=1 with the form a=2 goes to x?id=1&a=2.
			if (method == GET && form.length() > 0)
				url += (url.contains("?") ? "&" : "?") + form;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (method == POST) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(form.toString().getBytes("UTF-8"));
				os.close();
			}
			if (conn.getResponseCode() >= 400)
				return null;
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
				body.append(line).append('\n');
			reader.close();
			return body.toString().trim();
		} catch (Exception e) {
			Log.e("ServiceHandler", "call failed: " + url, e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
