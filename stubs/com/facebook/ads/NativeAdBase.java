// Stand-in for the Facebook Audience Network's NativeAdBase: no ad network is reachable here, so every load ends in onError and the ad has no content.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String placementId;
	private Runnable pendingError;

	protected NativeAdBase(Context context, String placementId) {
		this.placementId = placementId;
	}

	/**
	 * Always null here, while the real SDK returns the loaded ad's text.
	 */
	public String getAdvertiserName() {
		return null;
	}

	public String getAdBodyText() {
		return null;
	}

	public String getAdCallToAction() {
		return null;
	}

	public void unregisterView() {
	}

	/** A destroyed ad reports nothing more. */
	public void destroy() {
		if (pendingError != null) {
			mainHandler.removeCallbacks(pendingError);
			pendingError = null;
		}
	}

	public LoadConfigBuilder buildLoadAdConfig() {
		return new LoadConfigBuilder();
	}

	/** Posts onError to the config's listener on the main looper. */
	public void loadAd(final LoadConfig config) {
		destroy();
		pendingError = new Runnable() {
			@Override
			public void run() {
				pendingError = null;
				if (config != null && config.listener != null) {
					config.listener.onError(NativeAdBase.this, new AdError(1000, "Network Error: no ad network is reachable here"));
				}
			}
		};
		mainHandler.post(pendingError);
	}

	public static final class LoadConfigBuilder {

		private NativeAdListener listener;

		public LoadConfigBuilder withAdListener(NativeAdListener listener) {
			this.listener = listener;
			return this;
		}

		public LoadConfig build() {
			return new LoadConfig(listener);
		}
	}

	public static final class LoadConfig {

		private final NativeAdListener listener;

		private LoadConfig(NativeAdListener listener) {
			this.listener = listener;
		}
	}
}
