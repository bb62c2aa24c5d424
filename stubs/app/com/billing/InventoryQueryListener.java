// Stand-in for the store billing library's purchase query callback.
package com.billing;

public interface InventoryQueryListener {
	void onPurchaseQueried(BillingResult result, PurchaseInventory inventory);
}
