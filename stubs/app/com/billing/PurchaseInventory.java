// Stand-in for the store billing library's inventory of owned products and their details.
package com.billing;

public class PurchaseInventory {
	public boolean hasPurchase(String productId) {
		return false;
	}

	// the stand-in store gives no product details (no prices)
	public ProductDetails getProductDetails(String productId) {
		return null;
	}
}
