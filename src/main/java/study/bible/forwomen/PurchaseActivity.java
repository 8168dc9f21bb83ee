/*
 * Shows the product id from resources and passes it to BillingStandIn.purchase when the buy button
 * is pressed. The answer callback writes the flag only when paid. It logs a Purchase analytics
 * event with the id and the result either way. It then shows a long message for success or
 * failure.
 */
package study.bible.forwomen;

import android.os.Bundle;
import android.widget.TextView;

import com.android.billing.BillingStandIn;

/**
 * Offers the remove-ads product; only a paid answer of the store stores "isPurchased".
 */
public class PurchaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase);
        final String productId = getString(R.string.product_id);
        ((TextView) findViewById(R.id.productTitle)).setText(productId);
        findViewById(R.id.buyButton).setOnClickListener(v -> BillingStandIn.purchase(this, productId, paid -> {
            if (paid) {
                AppHelper.INSTANCE.getPreferences(this).edit().putBoolean("isPurchased", true).apply();
            }
            AnalyticsTracker.INSTANCE.logEvent(this, "Purchase", productId, String.valueOf(paid));
            AppHelper.INSTANCE.showMessage(this, findViewById(android.R.id.content), getString(paid ? R.string.purchase_done : R.string.purchase_failed), "LONG");
        }));
    }
}
