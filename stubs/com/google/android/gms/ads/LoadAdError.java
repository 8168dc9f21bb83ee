// Stand-in for the Google Mobile Ads SDK's LoadAdError: the reason an ad did not load, readable through toString.
package com.google.android.gms.ads;

public final class LoadAdError {

	/** The only failure the stand-ins report: no ad network can be reached. */
	static LoadAdError noNetwork() {
		return new LoadAdError(2, "Network error: no ad network is reachable here");
	}

	private final int code;
	private final String message;

	LoadAdError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "LoadAdError{code=" + code + ", message=" + message + "}";
	}
}
