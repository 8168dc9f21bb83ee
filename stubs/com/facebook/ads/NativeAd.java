// Stand-in for the Facebook Audience Network's NativeAd: loads always fail here (see NativeAdBase), so views are never bound to an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

	public NativeAd(Context context, String placementId) {
		super(context, placementId);
	}

	/**
	 * Does nothing here, unlike the real method, which makes the views track the ad's clicks and
	 * impressions.
	 */
	public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
	}
}
