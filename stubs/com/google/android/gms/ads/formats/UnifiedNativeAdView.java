// Stand-in for the Google Mobile Ads SDK's UnifiedNativeAdView: a FrameLayout layouts can inflate, remembering which child shows which part of the ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

	private MediaView mediaView;
	private View headlineView;
	private View bodyView;
	private View callToActionView;
	private View iconView;
	private UnifiedNativeAd nativeAd;

	public UnifiedNativeAdView(Context context) {
		super(context);
	}

	public UnifiedNativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMediaView(MediaView view) {
		this.mediaView = view;
	}

	public void setHeadlineView(View view) {
		this.headlineView = view;
	}

	public View getHeadlineView() {
		return headlineView;
	}

	public void setBodyView(View view) {
		this.bodyView = view;
	}

	public View getBodyView() {
		return bodyView;
	}

	public void setCallToActionView(View view) {
		this.callToActionView = view;
	}

	public View getCallToActionView() {
		return callToActionView;
	}

	public void setIconView(View view) {
		this.iconView = view;
	}

	public View getIconView() {
		return iconView;
	}

	/**
	 * Only stores the ad, unlike the Google Mobile Ads SDK, whose view also registers it so clicks
	 * and impressions get tracked.
	 */
	public void setNativeAd(UnifiedNativeAd ad) {
		this.nativeAd = ad;
	}

	public void destroy() {
		nativeAd = null;
	}
}
