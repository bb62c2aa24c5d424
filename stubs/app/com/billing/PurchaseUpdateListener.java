// Stand-in for the store billing library's purchase flow callback.
package com.billing;

public interface PurchaseUpdateListener {
	void onPurchaseUpdated(BillingResult result, PurchaseInfo info);
}
