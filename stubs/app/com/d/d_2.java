// Stand-in for the store billing helper (obfuscated com.d.d_2; no store is reachable here).
// Setup reports ready, every query answers unpaid (no purchase, no product details), and a
// purchase flow answers with a failed result.
package com.d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.billing.BillingResult;
import com.billing.BillingSetupListener;
import com.billing.InventoryQueryListener;
import com.billing.PurchaseInfo;
import com.billing.PurchaseInventory;
import com.billing.PurchaseUpdateListener;

import java.util.List;

public class d_2 {
	public d_2(Context context, String base64Key) {
	}

	// start setup
	public void a(BillingSetupListener listener) {
		listener.onBillingReady(new BillingResult(0, "Setup successful."));
	}

	public void queryPurchases(boolean details, List<String> ids, InventoryQueryListener listener) {
		listener.onPurchaseQueried(new BillingResult(0, "Inventory refresh successful."),
				new PurchaseInventory());
	}

	// launch a purchase flow
	public void a(Activity activity, String productId, int requestCode, PurchaseUpdateListener listener, String payload) {
		listener.onPurchaseUpdated(new BillingResult(6, "Purchase failed: billing unavailable"),
				new PurchaseInfo(productId));
	}

	// handle an activity result: no flow ever starts an activity here
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	// dispose
	public void a() {
	}
}
