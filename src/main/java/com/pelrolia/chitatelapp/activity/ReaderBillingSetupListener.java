/*
 * Once billing setup reports back, asks for the purchase state of the voice_velocity product and
 * hands the answer to ReaderPurchaseQueryListener.
 */
package com.pelrolia.chitatelapp.activity;

import android.util.Log;

import com.billing.BillingResult;
import com.billing.BillingSetupListener;

import java.util.ArrayList;
import java.util.List;

class ReaderBillingSetupListener implements BillingSetupListener
{
    final ReaderActivity activity;

    ReaderBillingSetupListener(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onBillingReady(BillingResult result)
    {
        try {
            // A failed setup is only logged; the purchase query still runs, and any exception it
            // throws is printed and dropped.
            if (!result.isSuccess()) {
                Log.d("BILLING_TAG", result.getMessage());
            }
            List<String> productIds = new ArrayList<String>();
            productIds.add("voice_velocity");
            activity.billingHelper.queryPurchases(true, productIds, new ReaderPurchaseQueryListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
