// Stand-in for the store billing library's product details (price shown on the buy button).
package com.billing;

public interface ProductDetails {
	String getPrice();
}
