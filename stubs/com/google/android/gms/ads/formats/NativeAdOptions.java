// Stand-in for the Google Mobile Ads SDK's NativeAdOptions: carries the image orientation a native request asks for.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

	public static final int ORIENTATION_PORTRAIT = 1;

	private final int imageOrientation;

	private NativeAdOptions(int imageOrientation) {
		this.imageOrientation = imageOrientation;
	}

	public static final class Builder {

		private int imageOrientation;

		public Builder setImageOrientation(int orientation) {
			this.imageOrientation = orientation;
			return this;
		}

		public NativeAdOptions build() {
			return new NativeAdOptions(imageOrientation);
		}
	}
}
