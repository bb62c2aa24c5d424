// Stand-in for the store billing library's purchase record.
package com.billing;

public class PurchaseInfo {
	private final String productId;

	public PurchaseInfo(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}
}
