/*
 * Wraps one ErrorDataUnit and reads its message.
 */
package com.common.unit;

public class ReturnErrorData {

	private ErrorDataUnit error;

	public ErrorDataUnit getError() {
		return error;
	}

	public void setError(ErrorDataUnit error) {
		this.error = error;
	}

	/**
	 * Needs setError with a non-null value first, else throws NullPointerException.
	 */
	public String getErrorMessage() {
		return error.message;
	}

}
