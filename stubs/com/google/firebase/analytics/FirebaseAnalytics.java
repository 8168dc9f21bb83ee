// Stand-in for Firebase Analytics: nothing is sent anywhere; each event is written to android.util.Log under the tag "FirebaseAnalytics".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public final class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	private FirebaseAnalytics() {
	}

	/**
	 * Context is ignored here; Firebase's own instance is built from it.
	 */
	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/** Logs "name {key=value, ...}" with the keys in sorted order. */
	public void logEvent(String name, Bundle params) {
		StringBuilder line = new StringBuilder(String.valueOf(name)).append(" {");
		if (params != null) {
			Set<String> keys = new TreeSet<>(params.keySet());
			String separator = "";
			for (String key : keys) {
				line.append(separator).append(key).append('=').append(params.get(key));
				separator = ", ";
			}
		}
		Log.i("FirebaseAnalytics", line.append('}').toString());
	}
}
