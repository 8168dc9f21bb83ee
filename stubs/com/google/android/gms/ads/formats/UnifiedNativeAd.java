// Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd: the getters the app binds; no ad network is reachable here, so no instance is ever delivered.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.MediaContent;

import java.util.List;

public abstract class UnifiedNativeAd {

	public abstract NativeAd.Image getIcon();

	public abstract List<NativeAd.Image> getImages();

	public abstract String getHeadline();

	public abstract String getBody();

	public abstract String getCallToAction();

	public abstract MediaContent getMediaContent();

	public interface OnUnifiedNativeAdLoadedListener {

		void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
	}
}
