package com.b.a;

import android.content.Context;

import java.io.IOException;

/**
 * A failed call of this package's HTTP helpers: an HTTP status other than 200, a protocol error
 * of the client, or an I/O failure.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_STATUS = 1;
	public static final int TYPE_HTTP = 2;
	public static final int TYPE_IO = 3;

	private final int type;
	private final int statusCode;

	protected ApiException(int type, int statusCode, String message, Throwable cause) {
		super(message, cause);
		this.type = type;
		this.statusCode = statusCode;
	}

	public int getType() {
		return type;
	}

	/** The HTTP status for TYPE_STATUS, else 0. */
	public int getStatusCode() {
		return statusCode;
	}

	public static ApiException fromStatus(Context context, int statusCode) {
		return new ApiException(TYPE_STATUS, statusCode, "HTTP status " + statusCode, null);
	}

	public static ApiException fromHttp(Context context, org.apache.commons.httpclient.HttpException e) {
		return new ApiException(TYPE_HTTP, 0, e.getMessage(), e);
	}

	public static ApiException fromIo(Context context, Exception e) {
		if (e instanceof ApiException)
			return (ApiException) e;
		return new ApiException(e instanceof IOException ? TYPE_IO : TYPE_HTTP, 0, e.getMessage(), e);
	}
}
