package com.gv.app;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * A failed request or parse: the network could not be reached, the server answered with an
 * HTTP status other than 200, or its reply could not be read.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final byte TYPE_NETWORK = 1;
	public static final byte TYPE_SOCKET = 2;
	public static final byte TYPE_HTTP_CODE = 3;
	public static final byte TYPE_HTTP_ERROR = 4;
	public static final byte TYPE_JSON = 5;
	public static final byte TYPE_IO = 6;
	public static final byte TYPE_RUN = 7;

	private final byte type;
	private final int code;

	private ApiException(byte type, int code, Exception cause) {
		super(cause != null ? cause.getMessage() : "HTTP " + code, cause);
		this.type = type;
		this.code = code;
	}

	public byte getType() {
		return type;
	}

	public int getCode() {
		return code;
	}

	/** Any exception: network failures keep their kind, everything else counts as a run error. */
	public static ApiException wrap(Exception e) {
		if (e instanceof ApiException)
			return (ApiException) e;
		if (e instanceof JSONException)
			return wrapJson(e);
		if (e instanceof UnknownHostException || e instanceof ConnectException
				|| e instanceof SocketException || e instanceof IOException)
			return network(e);
		return new ApiException(TYPE_RUN, 0, e);
	}

	public static ApiException wrapException(Exception e) {
		return wrap(e);
	}

	public static ApiException fromException(Exception e) {
		return wrap(e);
	}

	/** A failure while talking to the server. */
	public static ApiException network(Exception e) {
		if (e instanceof ApiException)
			return (ApiException) e;
		if (e instanceof UnknownHostException || e instanceof ConnectException)
			return new ApiException(TYPE_NETWORK, 0, e);
		if (e instanceof SocketException || e instanceof SocketTimeoutException)
			return new ApiException(TYPE_SOCKET, 0, e);
		if (e instanceof IOException)
			return new ApiException(TYPE_IO, 0, e);
		return new ApiException(TYPE_HTTP_ERROR, 0, e);
	}

	/** A reply that is not the JSON it should be. */
	public static ApiException wrapJson(Exception e) {
		return new ApiException(TYPE_JSON, 0, e);
	}

	public static ApiException wrapJsonException(Exception e) {
		return wrapJson(e);
	}

	public static ApiException json(Exception e) {
		return wrapJson(e);
	}

	/** The server answered with an HTTP status other than 200. */
	public static ApiException fromResponseCode(int code) {
		return new ApiException(TYPE_HTTP_CODE, code, null);
	}

	public static ApiException fromCode(int code) {
		return fromResponseCode(code);
	}

	/** Shows the user what went wrong. */
	public void makeToast(Context context) {
		if (context == null)
			return;
		String text;
		switch (type) {
		case TYPE_HTTP_CODE:
			text = context.getString(R.string.api_err_http_status, code);
			break;
		case TYPE_HTTP_ERROR:
			text = context.getString(R.string.api_err_http);
			break;
		case TYPE_SOCKET:
			text = context.getString(R.string.api_err_socket);
			break;
		case TYPE_NETWORK:
			text = context.getString(R.string.api_err_network);
			break;
		case TYPE_JSON:
			text = context.getString(R.string.api_err_json);
			break;
		case TYPE_IO:
			text = context.getString(R.string.api_err_io);
			break;
		default:
			text = context.getString(R.string.api_err_run);
			break;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public void handle(Context context) {
		makeToast(context);
	}
}
