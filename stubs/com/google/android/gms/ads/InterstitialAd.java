// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no ad network is reachable here, so every load ends in onAdFailedToLoad and nothing is ever loaded to show. Each load is written to android.util.Log under the tag "InterstitialAd" with its unit and the request's location.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	/** Posts the failure; the listener is read when it runs (the app sets it after calling loadAd). */
	public void loadAd(AdRequest request) {
		// No unit id check here. The real InterstitialAd throws IllegalStateException when the id
		// is unset.
		Log.i("InterstitialAd", "loadAd " + adUnitId + " location=" + request.getLocation());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				AdListener listener = adListener;
				if (listener != null) {
					listener.onAdFailedToLoad(LoadAdError.noNetwork());
				}
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	/** Nothing is ever loaded, so there is nothing to show. */
	public void show() {
	}
}
