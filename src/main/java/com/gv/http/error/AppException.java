package com.gv.http.error;

/**
 * A failed GameView server call: the connection failed, the server answered with an HTTP error,
 * or the reply could not be read into the expected type.
 */
public class AppException extends Exception {

	public enum ErrorType {
		IO, SERVER, JSON
	}

	private final ErrorType type;
	private final int statusCode;

	public AppException(ErrorType type, String message) {
		this(type, 0, message, null);
	}

	public AppException(ErrorType type, int statusCode, String message, Throwable cause) {
		super(message, cause);
		this.type = type;
		this.statusCode = statusCode;
	}

	public ErrorType getType() {
		return type;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		return "AppException[" + type + (statusCode != 0 ? " " + statusCode : "") + "]: " + getMessage();
	}
}
