/*
 * Syncs stored voice purchase state with the billing inventory for seven voice products. For each
 * product it writes a bought flag through VoiceHelper under a language group (0 for the English
 * product, 1 for the Russian ones) and a voice index. For products not owned it also copies the
 * listed price into VoiceActivity's static price arrays at the same index. The voices list is then
 * reset so it redraws from these flags and prices.
 */
package com.pelrolia.chitatelapp.activity;

import android.util.Log;

import com.billing.BillingResult;
import com.billing.InventoryQueryListener;
import com.billing.PurchaseInventory;
import com.pelrolia.chitatelapp.helpers.VoiceHelper;

class VoicePurchaseQueryListener implements InventoryQueryListener
{
    final VoiceBillingSetupListener listener;

    VoicePurchaseQueryListener(VoiceBillingSetupListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onPurchaseQueried(BillingResult result, PurchaseInventory inventory)
    {
        if (result.isSuccess()) {
            try {
                // Example: if alexander_russian is owned, group 1, index 0 is set true; if not
                // owned, the flag is set false and its price goes into russianVoices[0].
                if (inventory.hasPurchase("alexander_russian")) {
                    VoiceHelper.setVoiceBought(listener.activity.getApplicationContext(), 1, 0, true);
                    Log.d("BILLING_TAG", "Alexander was purchased.");
                } else {
                    VoiceHelper.setVoiceBought(listener.activity.getApplicationContext(), 1, 0, false);
                    // The price lookup has its own try, so a product with no details loses only
                    // its price, not the checks for the products after it.
                    try {
                        VoiceActivity.russianVoices[0] = inventory.getProductDetails("alexander_russian").getPrice();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("BILLING_TAG", "Voice has  purchased.");
                }

                if (inventory.hasPurchase("anna_russian")) {
                    VoiceHelper.setVoiceBought(listener.activity.getApplicationContext(), 1, 1, true);
                    Log.d("BILLING_TAG", "Anna was purchased.");
                } else {
                    VoiceHelper.setVoiceBought(listener.activity.getApplicationContext(), 1, 1, false);
                    try {
                        VoiceActivity.russianVoices[1] = inventory.getProductDetails("anna_russian").getPrice();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("BILLING_TAG", "Voice has not purchased.");
                }

                // The English product uses group 0 and englishVoices, while the rest use group 1
                // and russianVoices.
                if (inventory.hasPurchase("carol_english")) {
                    VoiceHelper.setVoiceBought(listener.activity.getApplicationContext(), 0, 0, true);
                    Log.d("BILLING_TAG", "Carol was purchased.");
                } else {
                    VoiceHelper.setVoiceBought(listener.activity.getApplicationContext(), 0, 0, false);
                    try {
                        VoiceActivity.englishVoices[0] = inventory.getProductDetails("carol_english").getPrice();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("BILLING_TAG", "Voice has not purchased.");
                }

                // Russian indexes run 0 to 5 in the order checked here, which places julia before
                // maria, unlike the id order in VoiceBillingSetupListener.
                if (inventory.hasPurchase("julia_russian")) {
                    VoiceHelper.setVoiceBought(listener.activity.getApplicationContext(), 1, 2, true);
                    Log.d("BILLING_TAG", "Julia was purchased.");
                } else {
                    VoiceHelper.setVoiceBought(listener.activity.getApplicationContext(), 1, 2, false);
                    try {
                        VoiceActivity.russianVoices[2] = inventory.getProductDetails("julia_russian").getPrice();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("BILLING_TAG", "Voice has not purchased.");
                }

                if (inventory.hasPurchase("maria_russian")) {
                    VoiceHelper.setVoiceBought(listener.activity.getApplicationContext(), 1, 3, true);
                    Log.d("BILLING_TAG", "Maria was purchased.");
                } else {
                    VoiceHelper.setVoiceBought(listener.activity.getApplicationContext(), 1, 3, false);
                    try {
                        VoiceActivity.russianVoices[3] = inventory.getProductDetails("maria_russian").getPrice();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("BILLING_TAG", "Voice has not purchased.");
                }

                if (inventory.hasPurchase("victoria_russian")) {
                    VoiceHelper.setVoiceBought(listener.activity.getApplicationContext(), 1, 4, true);
                    Log.d("BILLING_TAG", "Victoria was purchased.");
                } else {
                    VoiceHelper.setVoiceBought(listener.activity.getApplicationContext(), 1, 4, false);
                    try {
                        VoiceActivity.russianVoices[4] = inventory.getProductDetails("victoria_russian").getPrice();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("BILLING_TAG", "Voice has not purchased.");
                }

                if (inventory.hasPurchase("vladimir_russian")) {
                    VoiceHelper.setVoiceBought(listener.activity.getApplicationContext(), 1, 5, true);
                    Log.d("BILLING_TAG", "Vladimir was purchased.");
                } else {
                    // This branch writes only the price and no bought flag for group 1, index 5,
                    // so a value stored earlier, such as the true set by the setup tasks, stays as
                    // it was.
                    try {
                        VoiceActivity.russianVoices[5] = inventory.getProductDetails("vladimir_russian").getPrice();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("BILLING_TAG", "Voice has not purchased.");
                }

            } catch (Exception e) {
                // Reached if a hasPurchase or setVoiceBought call throws; the products after the
                // failing one are left unchecked for this round.
                if (e != null) {
                    e.printStackTrace();
                }
                Log.d("BILLING_TAG", "Error when checked voicespurchasing");
            }

        } else {
            // A failed query changes no flags or prices.
            Log.d("BILLING_TAG", result.getMessage());
        }
        // Runs after success, failure and caught errors alike, so the list always refreshes from
        // whatever state is stored.
        listener.activity.voicesFragment.reset();
    }
}
