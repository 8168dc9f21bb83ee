// Stand-in for the app store's billing service (the remove-ads purchase): no store is reachable here, so every product answers unpaid unless a test sets it with setPaidForTest.
package com.android.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class BillingStandIn {

	public interface Callback {

		void onResult(boolean paid);
	}

	private static final Map<String, Boolean> paidProducts = new HashMap<>();

	private BillingStandIn() {
	}

	public static synchronized boolean isPaid(String productId) {
		Boolean paid = paidProducts.get(productId);
		return paid != null && paid;
	}

	/** Only tests call this; nothing in the app does. */
	public static synchronized void setPaidForTest(String productId, boolean paid) {
		paidProducts.put(productId, paid);
	}

	/** Answers with isPaid(productId), posted on the main looper. */
	public static void purchase(Activity activity, final String productId, final Callback cb) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cb != null) {
					cb.onResult(isPaid(productId));
				}
			}
		});
	}
}
