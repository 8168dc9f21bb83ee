// Stand-in for the Google Mobile Ads SDK's NativeAd: only the nested Image type the app reads drawables from.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

	public abstract static class Image {

		public abstract Drawable getDrawable();
	}
}
