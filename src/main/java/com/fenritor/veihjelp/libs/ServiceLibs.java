package com.fenritor.veihjelp.libs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * HTTP calls to the app's services. When the system property veihjelp.server is set (for example
 * http://127.0.0.1:8080), every request goes there with its own path and query instead.
 */
public class ServiceLibs {

	public static final String SERVER_PROPERTY = "veihjelp.server";

	private static HttpURLConnection open(String url) throws IOException {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && server.length() > 0) {
			url = server + new URL(url).getFile();
		}
		return (HttpURLConnection) new URL(url).openConnection();
	}

	private static StringBuilder read(HttpURLConnection connection) throws IOException {
		if (connection.getResponseCode() / 100 != 2) {
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		StringBuilder body = new StringBuilder();
		InputStream in = connection.getInputStream();
		Reader reader = new InputStreamReader(in, "UTF-8");
		char[] buffer = new char[4096];
		int n;
		while ((n = reader.read(buffer)) > 0) {
			body.append(buffer, 0, n);
		}
		in.close();
		return body;
	}

	/**
	 * Returns the body of a successful GET, or null.
	 */
	public static String sendGetRequest(String url) {
		StringBuilder body = sendGetNobilRequest(url);
		return body == null ? null : body.toString();
	}

	/**
	 * Same as sendGetRequest, but the body comes as a StringBuilder that the caller may edit.
	 */
	public static StringBuilder sendGetNobilRequest(String url) {
		try {
			return read(open(url));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Posts the object as JSON and returns the answer; a failed call throws.
	 */
	public static String sendPostJsonRequest(String url, JSONObject params) throws IOException {
		HttpURLConnection connection = open(url);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = connection.getOutputStream();
		out.write(params.toString().getBytes("UTF-8"));
		out.close();
		return read(connection).toString();
	}
}
