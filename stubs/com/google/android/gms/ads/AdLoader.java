// Stand-in for the Google Mobile Ads SDK's AdLoader (native ads): no ad network is reachable here, so every load ends in onAdFailedToLoad and no native ad is ever delivered.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final AdListener adListener;

	private AdLoader(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(LoadAdError.noNetwork());
				}
			}
		});
	}

	public static class Builder {

		private final String adUnitId;
		private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
		private AdListener adListener;
		private NativeAdOptions options;

		public Builder(Context context, String adUnitId) {
			this.adUnitId = adUnitId;
		}

		public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
			this.loadedListener = listener;
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			this.adListener = listener;
			return this;
		}

		public Builder withNativeAdOptions(NativeAdOptions options) {
			this.options = options;
			return this;
		}

		public AdLoader build() {
			// Keeps only the ad listener, so the loaded listener is never called, unlike the real
			// loader.
			return new AdLoader(adListener);
		}
	}
}
