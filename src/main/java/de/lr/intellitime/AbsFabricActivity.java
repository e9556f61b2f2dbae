/*
 * Base activity that starts crash reporting and an in-app billing client on creation and keeps a
 * flag telling whether the pro product is owned. The billing client is built in onCreate, so
 * subclasses can use it once super.onCreate has returned, and it is released in onDestroy. Three
 * billing callbacks set the flag: after initialization, after a purchase and after purchase
 * history is restored. Nothing in this class resets it to false.
 */
package de.lr.intellitime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public abstract class AbsFabricActivity extends ActionBarActivity implements
		BillingProcessor.IBillingHandler {

	public static String productId_pro = "de.lr.intellitime.iab.pro";

	public BillingProcessor billingProcessor;
	public String licenseKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
	public boolean isProVersion = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fabric.with(this, new Crashlytics());

		billingProcessor = new BillingProcessor(this, licenseKey, this);
	}

	@Override
	protected void onDestroy() {
		if (billingProcessor != null)
			billingProcessor.release();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase screens report back here; requests the billing client does not handle go on to
		// the superclass. The client is non-null because onCreate built it.
		if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBillingInitialized() {
		Log.d("Billing", "onBillingInitialized");
		billingProcessor.loadOwnedPurchasesFromGoogle();
		if (billingProcessor.isPurchased(productId_pro)) {
			isProVersion = true;
		}
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		Log.d("Billing", "onProductPurchased");
		if (productId.equals(productId_pro)) {
			isProVersion = true;
		}
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		Log.d("Billing", "onBillingError");
	}

	@Override
	public void onPurchaseHistoryRestored() {
		Log.d("Billing", "onPurchaseHistoryRestored");
		billingProcessor.loadOwnedPurchasesFromGoogle();
		// Scans every owned product id, so the pro flag is set if any of them matches.
		for (String productId : billingProcessor.listOwnedProducts()) {
			if (productId.equals(productId_pro)) {
				isProVersion = true;
			}
		}
	}
}
