package com.gv.http.callback;

import com.gv.http.error.AppException;

/**
 * What a Request hands its reply to: parse turns the reply text into the result, then onSuccess
 * or onFailure is called on the main thread.
 */
public abstract class ICallback<T> {

	public abstract T parse(String content) throws AppException;

	public abstract void onSuccess(T result);

	public abstract void onFailure(AppException e);
}
