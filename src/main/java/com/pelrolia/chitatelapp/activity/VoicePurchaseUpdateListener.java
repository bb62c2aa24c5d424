/*
 * Records a single completed voice purchase. The purchased product id is mapped to a (group,
 * index) pair, the bought flag for that pair is set through VoiceHelper, and the voices list is
 * reset. A result with response code 7 takes the same path as a success. Other failures are only
 * logged, and an exception shows a short toast saying the purchase could not be made and to try
 * later.
 */
package com.pelrolia.chitatelapp.activity;

import android.util.Log;
import android.widget.Toast;

import com.billing.BillingResult;
import com.billing.PurchaseInfo;
import com.billing.PurchaseUpdateListener;
import com.pelrolia.chitatelapp.helpers.VoiceHelper;

class VoicePurchaseUpdateListener implements PurchaseUpdateListener
{
    final VoiceActivity activity;

    VoicePurchaseUpdateListener(VoiceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPurchaseUpdated(BillingResult result, PurchaseInfo info)
    {
        try {
            if (result.isSuccess()) {
                // Map the product id to its voice group and index
                int group = -1, index = -1;
                // The pairs match those used by VoicePurchaseQueryListener; for example,
                // julia_russian gives group 1, index 2. An id not listed leaves both values at -1,
                // and that pair is still passed to setVoiceBought.
                if (info.getProductId().equals("alexander_russian")) {
                    group = 1;
                    index = 0;
                }
                if (info.getProductId().equals("anna_russian")) {
                    group = 1;
                    index = 1;
                }
                if (info.getProductId().equals("carol_english")) {
                    group = 0;
                    index = 0;
                }
                if (info.getProductId().equals("julia_russian")) {
                    group = 1;
                    index = 2;
                }
                if (info.getProductId().equals("maria_russian")) {
                    group = 1;
                    index = 3;
                }
                if (info.getProductId().equals("victoria_russian")) {
                    group = 1;
                    index = 4;
                }
                if (info.getProductId().equals("vladimir_russian")) {
                    group = 1;
                    index = 5;
                }

                VoiceHelper.setVoiceBought(activity.getApplicationContext(), group,
                        index, true);
                activity.voicesFragment.reset();
            } else if (result.getResponse() == 7) {
                // Response code 7 repeats the same mapping and also marks the voice bought, so the
                // stored state ends up as it would after a success.
                int group = -1, index = -1;
                if (info.getProductId().equals("alexander_russian")) {
                    group = 1;
                    index = 0;
                }
                if (info.getProductId().equals("anna_russian")) {
                    group = 1;
                    index = 1;
                }
                if (info.getProductId().equals("carol_english")) {
                    group = 0;
                    index = 0;
                }
                if (info.getProductId().equals("julia_russian")) {
                    group = 1;
                    index = 2;
                }
                if (info.getProductId().equals("maria_russian")) {
                    group = 1;
                    index = 3;
                }
                if (info.getProductId().equals("victoria_russian")) {
                    group = 1;
                    index = 4;
                }
                if (info.getProductId().equals("vladimir_russian")) {
                    group = 1;
                    index = 5;
                }

                VoiceHelper.setVoiceBought(activity.getApplicationContext(), group,
                        index, true);
                activity.voicesFragment.reset();
            } else {
                // Other responses leave the stored flags and the list unchanged.
                Log.d("BILLING_TAG", result.getMessage());
            }
        } catch (Exception e) {
            // Catches a null product id or a failing helper or reset call; the toast is the only
            // report the user sees.
            e.printStackTrace();

            Toast.makeText(activity,
                    "Не удалось провести покупку голоса. Попробуйте позже.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
