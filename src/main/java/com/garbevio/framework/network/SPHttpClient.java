/*
 * Runs a POST of the given params on a background thread and reports back to an
 * SPHttpResponseHandler on the main thread. doPost writes the body, checks the status and reads
 * the whole answer as UTF-8 text. post wraps it, posting onSuccess with that text, or onFailure
 * with whatever exception came out of it.
 */
package com.garbevio.framework.network;

import android.os.Handler;
import android.os.Looper;

import com.garbevio.framework.network.SPHttpResponseHandler.SPHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SPHttpClient {

	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Bound to the main looper, so the posted callbacks run on the UI thread whichever thread
	 * builds the client.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Sends the POST on a new thread and calls the handler back on the main thread: onSuccess
	 * with the answer's text on a 2xx status, onFailure with the exception otherwise.
	 */
	public void post(final String url, final SPRequestParams params,
			final SPHttpResponseHandler handler) {
		// Each call starts its own thread; there is no pool, no queue and no way to cancel.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String text = doPost(url, params);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handler.onSuccess(text);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handler.onFailure(e);
						}
					});
				}
			}
		}).start();
	}

	private static String doPost(String url, SPRequestParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			// Needed before getOutputStream, which connects and sends the headers, so the content
			// type must be set before that call.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", params.getContentType());
			OutputStream out = conn.getOutputStream();
			try {
				out.write(params.getBody().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				// The error body is not read, so the handler gets only the status code and the URL
				// in the message.
				throw new IOException("HTTP status " + status + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				return new String(bytes.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
