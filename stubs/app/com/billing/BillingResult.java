// Stand-in for the store billing library's result type (not served by any repository).
package com.billing;

public class BillingResult {
	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	// 0 = OK, 6 = error, 7 = item already owned
	public boolean isSuccess() {
		return response == 0;
	}

	public String getMessage() {
		return message;
	}

	public int getResponse() {
		return response;
	}
}
