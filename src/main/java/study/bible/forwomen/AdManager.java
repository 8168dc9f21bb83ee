/*
 * Loads and shows one interstitial ad, shared app-wide through the enum singleton. loadAd builds
 * the ad and sends a request that carries the last known location. Its listener keeps the shared
 * loaded flag in BibleApplication current, retries failed loads and starts a fresh load after each
 * close. showInterstitial shows an ad only after a load has set that flag, unless AppHelper
 * chooses the fallback ad.
 */
package study.bible.forwomen;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public enum AdManager {

	INSTANCE;

	public InterstitialAd interstitialAd;
	private final AppHelper appHelper = AppHelper.INSTANCE;
	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	/**
	 * Set to true once an ad is shown; nothing in this enum resets it.
	 */
	private boolean adShown;

	private void loadAdRequest() {
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		Location location = BibleApplication.lastLocation;
		if(location!=null){
			adRequestBuilder.setLocation(location);
		}

		AdRequest adRequest = adRequestBuilder.build();

		interstitialAd.loadAd(adRequest);
	}

	public synchronized boolean showInterstitial(final Context con) {
		if (appHelper.useFallbackAd(con)) {
			appHelper.showFallbackAd(con, "");
		} else {
			// If Ads are loaded, show Interstitial else show nothing.
			if (interstitialAd != null) {
				if (BibleApplication.interstitialLoaded) {
					adShown = true;

					// In mode 1 the shared loaded flag alone decides; any other mode also checks
					// the ad's own isLoaded.
					if (BibleApplication.interstitialMode == 1) {
						interstitialAd.show();
					} else {
						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
						}
					}
				}
			}
		}

		return adShown;
	}

	public void loadAd(final String adUnitId, final Context context) {
		// create the interstitial ad
		// Each call builds a new InterstitialAd, replacing the previous one and its listener.
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(adUnitId);
		loadAdRequest();

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError errorCode) {
				BibleApplication.interstitialLoaded = false;

				// The shared count goes up on every failure, so failures one and two trigger a
				// reload and the third only logs.
				BibleApplication.failedLoadCount = BibleApplication.failedLoadCount + 1;
				if (BibleApplication.failedLoadCount < 3) {
					loadAd(adUnitId, context);
				}

				analytics.logEvent(context, "Admob", "Interstitial", "Failed: " + errorCode.toString());
			}
			@Override
			public void onAdLeftApplication() {
			}
			@Override
			public void onAdClicked() {
				analytics.logEvent(context, "Admob", "Interstitial", "Click");
			}
			@Override
			public void onAdClosed() {
				analytics.logEvent(context, "Admob", "Interstitial", "Closed");

				// Each close starts loading from the admob_inter_next unit, whatever unit the
				// first load used.
				loadAd(context.getResources().getString(R.string.admob_inter_next), context);
			}
			@Override
			public void onAdLoaded() {
				BibleApplication.interstitialLoaded = true;
			}
			@Override
			public void onAdOpened() {
			}
		});
	}
}
