/*
 * Turns the inventory answer for voice_velocity into the reader activity's active flag, reaching
 * the activity through the setup listener that created this one.
 */
package com.pelrolia.chitatelapp.activity;

import android.util.Log;

import com.billing.BillingResult;
import com.billing.InventoryQueryListener;
import com.billing.PurchaseInventory;

class ReaderPurchaseQueryListener implements InventoryQueryListener
{
    final ReaderBillingSetupListener billingListener;

    ReaderPurchaseQueryListener(ReaderBillingSetupListener billingListener)
    {
        this.billingListener = billingListener;
    }

    @Override
    public void onPurchaseQueried(BillingResult result, PurchaseInventory inventory)
    {
        if (result.isSuccess()) {
            try {
                if (inventory.hasPurchase("voice_velocity")) {
                    // The flag is only ever set to true here; if the product is absent or the
                    // lookup throws, active keeps whatever value it already had.
                    billingListener.activity.active = true;
                    Log.d("BILLING_TAG", "Voices speed was purchased.");
                } else {
                    Log.d("BILLING_TAG", "Voices speed was purchased.");
                }

            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
                Log.d("BILLING_TAG", "Error when checked voice speed purchasing");
            }

        } else {
            // A failed query is logged and the flag is left as is.
            Log.d("BILLING_TAG", result.getMessage());
        }
    }
}
