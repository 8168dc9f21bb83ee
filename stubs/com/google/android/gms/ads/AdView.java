// Stand-in for the Google Mobile Ads SDK's AdView: no ad network is reachable here, so every load ends in onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;

	// Reads the listener when it runs, so a listener set after loadAd still hears the failure.
	private final Runnable failure = new Runnable() {
		@Override
		public void run() {
			AdListener listener = adListener;
			if (listener != null) {
				listener.onAdFailedToLoad(LoadAdError.noNetwork());
			}
		}
	};

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		// Checks nothing here. The real AdView throws IllegalStateException when the size or unit
		// id is unset.
		mainHandler.post(failure);
	}

	public void pause() {
	}

	public void resume() {
	}

	/** A destroyed view reports nothing more. */
	public void destroy() {
		mainHandler.removeCallbacks(failure);
		adListener = null;
	}
}
