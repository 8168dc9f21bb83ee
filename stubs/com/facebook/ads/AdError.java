// Stand-in for the Facebook Audience Network's AdError: why an ad did not load.
package com.facebook.ads;

public class AdError {

	private final int errorCode;
	private final String errorMessage;

	public AdError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
