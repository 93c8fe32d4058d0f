package com.garbevio.framework.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The body of a POST: either form fields or one whole JSON text, in UTF-8.
 */
public class SPRequestParams {

	private Map<String, String> fields = new LinkedHashMap<String, String>();
	private String body;

	/**
	 * Adds a form field, sent URL-encoded.
	 */
	public void put(String key, String value) {
		fields.put(key, value);
	}

	/**
	 * Makes the whole body a JSON text; form fields are then not sent.
	 */
	public void put(String body) {
		this.body = body;
	}

	String getContentType() {
		return body != null ? "application/json; charset=UTF-8"
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	String getBody() throws UnsupportedEncodingException {
		if (body != null) {
			return body;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : fields.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
