package com.gv.djc.model;

/**
 * The answer of a request that the server refused: its "code" (not 0) and "msg".
 */
public class ApiError extends ApiResult {

	public ApiError() {
	}

	public ApiError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
