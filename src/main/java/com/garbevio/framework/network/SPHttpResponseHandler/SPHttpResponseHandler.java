package com.garbevio.framework.network.SPHttpResponseHandler;

/**
 * Callbacks of SPHttpClient, called on the main thread. Override the ones needed.
 */
public class SPHttpResponseHandler {

	/**
	 * content is the answer's text of a 2xx answer.
	 */
	public void onSuccess(Object content) {
	}

	/**
	 * error is why the request failed: an IOException when no server answers or the status is
	 * not 2xx.
	 */
	public void onFailure(Throwable error) {
	}
}
