/*
 * When billing setup finishes, asks for the purchase state of all seven voice products and passes
 * the answer to VoicePurchaseQueryListener, which records bought flags and prices.
 */
package com.pelrolia.chitatelapp.activity;

import android.util.Log;

import com.billing.BillingResult;
import com.billing.BillingSetupListener;

import java.util.ArrayList;
import java.util.List;

class VoiceBillingSetupListener implements BillingSetupListener
{
    final VoiceActivity activity;

    VoiceBillingSetupListener(VoiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onBillingReady(BillingResult result)
    {
        try {
            // A setup failure is only logged; the query below still runs.
            if (!result.isSuccess()) {
                Log.d("BILLING_TAG", result.getMessage());
            }

            // Each id here is also checked in VoicePurchaseQueryListener and mapped to a group and
            // index in VoicePurchaseUpdateListener, so adding a product means touching all three.
            List<String> productIds = new ArrayList<>();
            productIds.add("alexander_russian");
            productIds.add("anna_russian");
            productIds.add("carol_english");
            productIds.add("maria_russian");
            productIds.add("julia_russian");
            productIds.add("victoria_russian");
            productIds.add("vladimir_russian");
            activity.billingHelper.queryPurchases(true, productIds, new VoicePurchaseQueryListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
