// Stand-in for the store billing library's setup callback.
package com.billing;

public interface BillingSetupListener {
	void onBillingReady(BillingResult result);
}
