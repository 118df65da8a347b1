package com.b.a.a.a;

import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;

/**
 * Hooks of one RequestHelper call, all on the main thread: onStart, then onParse with the body
 * and the envelope's code/msg, then onSuccess (code 0), onFailure (server refused, or nothing
 * parsed) or onError (network or parse exception), and onFinish last.
 */
public abstract class HttpCallback {

	/**
	 * Turns the body into the result: the returned info carries the data and code 0 on success.
	 */
	protected abstract ApiErrorInfo onParse(String response, ApiErrorInfo info) throws Exception;

	/** Lets the client run the protected parse hook. */
	public final ApiErrorInfo parse(String response, ApiErrorInfo info) throws Exception {
		return onParse(response, info);
	}

	public void onStart(ResponseInfo info) {
	}

	public void onSuccess(Object data, ResponseInfo info) {
	}

	public void onFailure(ApiErrorInfo errorInfo, ResponseInfo info) {
	}

	public void onError(ApiErrorInfo errorInfo, ResponseInfo info, Exception e) {
	}

	/**
	 * Called last for every call that was not cancelled. fromCache is always false: RequestHelper
	 * keeps no response cache of its own.
	 */
	public void onFinish(boolean fromCache, ResponseInfo info) {
	}
}
