package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Stand-in for Google Play's in-app billing (v3) and its IabHelper; Play's billing service is not
 * rebuilt. Setup succeeds, and every "async" call answers at once on the caller's thread. The
 * store sells the products of its catalog, which whoever runs the stand-in puts in through
 * setCatalog (empty by default). It answers unpaid: a purchase flow ends paid only when its
 * activity result carries purchase data and a signature, which only test code gives.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    public static final String ITEM_TYPE_INAPP = "inapp";

    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /**
     * The store's catalog by product id, and the purchases that the device owns.
     */
    private static final Map<String, SkuDetails> catalog = new HashMap<String, SkuDetails>();
    private static final List<Purchase> owned = new ArrayList<Purchase>();

    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener = null;

    public interface OnIabSetupFinishedListener {
        public void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        public void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        public void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        public void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx) {}

    /**
     * Replaces the store's catalog.
     * 
     * @param skuDetails
     *            each product's details in Play's JSON (productId, title, description, price).
     */
    public static void setCatalog(String... skuDetails) throws JSONException {
        catalog.clear();
        for (String json : skuDetails) {
            SkuDetails details = new SkuDetails(json);
            catalog.put(details.getSku(), details);
        }
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * Answers the details of the asked products that the catalog holds, and the owned purchases.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                if (catalog.containsKey(sku)) {
                    details.put(sku, catalog.get(sku));
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(details, owned));
    }

    /**
     * Opens the store's purchase screen for a product of the catalog; the flow ends in
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        if (!catalog.containsKey(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                    "Item unavailable: " + sku), null);
            return;
        }

        purchaseRequestCode = requestCode;
        purchaseListener = listener;

        Intent intent = new Intent("com.android.vending.billing.PURCHASE");
        intent.putExtra("ITEM_ID", sku);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Ends a pending purchase flow.
     * 
     * @return true if the result belonged to the flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }

        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        String purchaseData = (data == null) ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = (data == null) ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (resultCode != Activity.RESULT_OK || purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "User canceled."), null);
            return true;
        }

        try {
            Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
            owned.add(purchase);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * Consumes an owned purchase (same product id and token), which then stops being owned.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        for (Purchase p : owned) {
            if (p.getSku().equals(purchase.getSku()) && p.getToken().equals(purchase.getToken())) {
                owned.remove(p);
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Successful consume of sku " + purchase.getSku()));
                return;
            }
        }
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                "Item not owned: " + purchase.getSku()));
    }

    public void dispose() {
        purchaseListener = null;
    }
}
