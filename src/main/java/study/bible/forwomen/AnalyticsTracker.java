/*
 * Sends events to Firebase and Facebook only while AppHelper reports analytics as enabled. Each
 * backend is skipped silently until its init method has created its logger.
 */
package study.bible.forwomen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {

	INSTANCE;

	private static AppEventsLogger facebookLogger;
	private FirebaseAnalytics firebaseAnalytics;

	public void initFacebook(Context con) {
		facebookLogger = AppEventsLogger.newLogger(con);
	}

	public void logEvent(Context con, String category, String action, String label){
		if (AppHelper.INSTANCE.isAnalyticsEnabled(con)){
			if(firebaseAnalytics != null) {
				Bundle bundle = new Bundle();
				bundle.putString("Action", action);
				bundle.putString("Label", label);
				// Firebase event names get underscores for spaces, so a category such as "Bible
				// Study" is sent as "Bible_Study".
				firebaseAnalytics.logEvent(category.replaceAll(" ", "_"), bundle);
			}
			if(facebookLogger != null){
				Bundle params = new Bundle();
				// Facebook receives the action as the parameter key and the label as its value,
				// under the category with its spaces kept.
				params.putString(action, label);

				facebookLogger.logEvent(category, params);
			}
		}
	}

	public void logScreen(Activity con, String screen){
		// Like logEvent, sent only while analytics are enabled.
		if (AppHelper.INSTANCE.isAnalyticsEnabled(con) && firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("screen_name", screen);
			bundle.putString("screen_class", con.getLocalClassName());
			firebaseAnalytics.logEvent("screen_view", bundle);
		}
	}

	public void initFirebase(Context con) {
		firebaseAnalytics = FirebaseAnalytics.getInstance(con);
	}
}
