// Stand-in for the Google Mobile Ads SDK's AdSize: only the anchored adaptive banner size the app asks for.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

	private final int widthDp;
	private final int heightDp;

	private AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}

	/** A banner as wide as asked and 50 dp high. */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
		// A fixed 50 dp height here, while the real adaptive height varies with the device.
		return new AdSize(widthDp, 50);
	}
}
