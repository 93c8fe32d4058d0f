package com.garbevio.framework.network.SPHttpResponseHandler;

/**
 * Keeps an object of the caller and hands it back with the answer.
 */
public class SPHttpObjectResponseHandler extends SPHttpResponseHandler {

	private Object obj;

	public SPHttpObjectResponseHandler(Object obj) {
		this.obj = obj;
	}

	@Override
	public void onSuccess(Object content) {
		onSuccess(obj, content);
	}

	public void onSuccess(Object obj, Object content) {
	}
}
