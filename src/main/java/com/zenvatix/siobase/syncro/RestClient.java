package com.zenvatix.siobase.syncro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Minimal blocking HTTP client: the body of the reply as text, or null when the server cannot be
 * reached or answers with an error status.
 */
public class RestClient {

	static final int TIMEOUT = 10000;

	public static String doGet(String url) {
		return doRequest(url, null);
	}

	/** POST of a JSON body. */
	public static String doPost(String url, String json) {
		return doRequest(url, json);
	}

	private static String doRequest(String url, String json) {
		HttpURLConnection C = null;
		try {
			C = (HttpURLConnection) new URL(url).openConnection();
			C.setConnectTimeout(TIMEOUT);
			C.setReadTimeout(TIMEOUT);
			if (json != null) {
				C.setRequestMethod("POST");
				C.setDoOutput(true);
				C.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream OUT = C.getOutputStream()) {
					OUT.write(json.getBytes(StandardCharsets.UTF_8));
				}
			}
			if (C.getResponseCode() / 100 != 2)
				return null;
			try (InputStream IN = C.getInputStream()) {
				ByteArrayOutputStream B = new ByteArrayOutputStream();
				byte[] BUF = new byte[4096];
				for (int n; (n = IN.read(BUF)) > 0; )
					B.write(BUF, 0, n);
				return new String(B.toByteArray(), StandardCharsets.UTF_8).trim();
			}
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			if (C != null)
				C.disconnect();
		}
	}
}
