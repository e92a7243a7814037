/*
 * Connects the app's generic billing interface to Google Play through IabHelper. init starts setup
 * and records whether billing works. Product queries, purchases, consumption and restores each
 * call into the helper and report back through the listener from its callbacks. Each purchase
 * request is kept by product id so that finishPayment can skip consumption for non-consumable
 * products. Store purchases become IAPPayment objects through toPayment, which keeps the raw JSON
 * and signature as receipt. requestProducts, requestPurchase, finishPayment and restorePurchases
 * use helper without a null check, so init must come first.
 */
package com.meldator.android.googleiapclient;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.meldator.android.iapclient.IAPClient;
import com.meldator.android.iapclient.IAPListener;
import com.meldator.android.iapclient.IAPPayment;
import com.meldator.android.iapclient.IAPProduct;
import com.meldator.android.iapclient.IAPPurchase;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * In-app billing client for Google Play (in-app billing v3), working through {@link IabHelper}.<br>
 * Receipts are not verified here: native code verifies them before it finishes a payment.
 */
public class GoogleIAPClient extends IAPClient {

    public static final String TAG = "GoogleIAPClient";

    /**
     * Returned by getStore as this client's store name.
     */
    private static final String STORE_NAME = "GooglePlay";

    /**
     * Null until init and again after cleanup; handleActivityResult checks for that and returns
     * false.
     */
    private IabHelper helper = null;

    /**
     * Written only by init's setup callback, so it stays false until setup reports success.
     */
    private boolean billingSupported = false;

    /**
     * Requested purchases by product id, so finishPayment knows whether to consume.
     */
    private HashMap<String, IAPPurchase> purchases = new HashMap<String, IAPPurchase>();

    /**
     * Only hands the activity to IAPClient; no billing work starts until init.
     */
    public GoogleIAPClient(Activity ctx) {
        super(ctx);
    }

    /**
     * Starts the billing setup. {@link IAPListener#initializationDidFinish()} is called when it
     * ends, whether it succeeded or not.
     */
    @Override
    public void init() {
        // Creates the helper that every later billing call goes through.
        helper = new IabHelper(getContext());
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                // Recorded before the listener is told, so an initializationDidFinish handler can
                // already read isBillingSupported.
                billingSupported = result.isSuccess();
                if (!billingSupported) {
                    Log.e(TAG, "init() : failed to set up in-app billing. " + result);
                }
                // Called on failure too, so the listener has to check isBillingSupported rather
                // than treat this call as success.
                getListener().initializationDidFinish();
            }
        });
    }

    @Override
    public boolean isBillingSupported() {
        return billingSupported;
    }

    /**
     * Disposes the billing helper.
     */
    @Override
    public void cleanup() {
        // The guard lets cleanup run before init or twice without error. Afterwards
        // handleActivityResult returns false, and the other billing calls need a new init.
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
    }

    @Override
    public String getStore() {
        return STORE_NAME;
    }

    /**
     * Products come in the order of ids; ids that the store doesn't know are left out.
     */
    @Override
    public void requestProducts(final ArrayList<String> ids) {
        // true asks for the details of ids. ids is final because the callback walks it again to
        // keep the caller's order.
        helper.queryInventoryAsync(true, ids, new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result.isFailure()) {
                    Log.e(TAG, "requestProducts() : failed to query inventory. " + result);
                    // On failure no products are reported; the listener gets only
                    // productsRequestFailed.
                    getListener().productsRequestFailed();
                    return;
                }

                ArrayList<IAPProduct> products = new ArrayList<IAPProduct>();
                // Walking ids rather than the inventory keeps the caller's order. For ids [sword,
                // unknown, gem] with only sword and gem in the store, the result is [sword, gem].
                for (String id : ids) {
                    if (inv.hasDetails(id)) {
                        SkuDetails details = inv.getSkuDetails(id);
                        IAPProduct product = new IAPProduct(id);
                        product.setTitle(details.getTitle());
                        product.setDescription(details.getDescription());
                        // Only the store's formatted string is set; IAPProduct derives the numeric
                        // price and currency from it, e.g. "₩1,200" gives 1200.0 and KRW.
                        product.setFormattedPrice(details.getPrice());
                        products.add(product);
                    }
                }
                // Gives an empty array, not a failure, when none of the ids is known.
                getListener().productsRequestDidFinish(products.toArray(new IAPProduct[products.size()]));
            }
        });
    }

    /**
     * Launches the purchase flow. Its result comes back through
     * {@link #handleActivityResult(int, int, Intent)} with {@link IAPClient#REQUEST_CODE_PURCHASE}.
     */
    @Override
    public void requestPurchase(final IAPPurchase purchase) {
        // A null request is logged and dropped, and the listener hears nothing.
        if (purchase == null) {
            Log.e(TAG, "requestPurchase() : failed to purchase. purchase is null.");
            return;
        }

        // Stored before launching so finishPayment can find it. A later request for the same
        // product id replaces the entry, and entries are never removed.
        purchases.put(purchase.getProductId(), purchase);
        // REQUEST_CODE_PURCHASE ties the flow to its later activity result. With IabHelper as
        // shown, a product missing from the catalog fails at once through this callback and no
        // screen opens.
        helper.launchPurchaseFlow(getContext(), purchase.getProductId(), REQUEST_CODE_PURCHASE,
                new IabHelper.OnIabPurchaseFinishedListener() {

                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        if (result.isFailure()) {
                            Log.e(TAG, "requestPurchase() : purchase failed. " + result);
                            // Cancellations and unparsable purchase data arrive here too; the
                            // listener gets back the original request, not a payment.
                            getListener().purchaseDidFail(purchase);
                        } else {
                            // Quantity comes from the request; the payment's other fields come
                            // from the store purchase.
                            getListener().purchaseDidComplete(toPayment(info, purchase.getQuantity()));
                        }
                    }
                }, "");
    }

    /**
     * A consumable purchase is consumed; the payment's receipt and signature are the store's
     * purchase.
     */
    @Override
    public void finishPayment(final IAPPayment payment) {
        // A null payment is logged and dropped without any listener call.
        if (payment == null) {
            Log.e(TAG, "finishPayment() : failed to finish payment. payment is null.");
            return;
        }

        // Only purchases requested through this client instance are known. A payment without an
        // entry, such as a restored one, goes on to be consumed.
        IAPPurchase purchase = purchases.get(payment.getProductId());
        // Non-consumables finish without touching the store, so they stay owned and come back in
        // restorePurchases.
        if (purchase != null && !purchase.isConsumable()) {
            getListener().paymentDidFinish(payment);
            return;
        }

        Purchase info = null;
        try {
            // Rebuilds the store purchase from the receipt JSON and signature that toPayment
            // stored; a receipt that is not valid purchase JSON fails here.
            info = new Purchase(IabHelper.ITEM_TYPE_INAPP, payment.getReceipt(), payment.getSignature());
        } catch (JSONException e) {
            Log.e(TAG, "finishPayment() : invalid receipt.");
            e.printStackTrace();
            getListener().paymentFinishDidFail(payment);
            return;
        }

        // With IabHelper as shown, consuming succeeds only for an owned purchase with the same
        // product id and token. A second finish of the same payment then fails, because the first
        // one removed it.
        helper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {

            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isSuccess()) {
                    getListener().paymentDidFinish(payment);
                } else {
                    Log.e(TAG, "finishPayment() : failed to consume. " + result);
                    getListener().paymentFinishDidFail(payment);
                }
            }
        });
    }

    /**
     * Each owned purchase is reported by {@link IAPListener#purchaseDidRestore(IAPPayment)}.
     */
    @Override
    public void restorePurchases() {
        // false with null ids asks for no product details, only the owned purchases.
        helper.queryInventoryAsync(false, null, new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result.isFailure()) {
                    Log.e(TAG, "restorePurchases() : failed to query inventory. " + result);
                    // On failure nothing is reported to the listener.
                    return;
                }

                for (Purchase info : inv.getAllPurchases()) {
                    // Quantity is fixed at 1, since restored purchases carry no requested quantity
                    // here.
                    getListener().purchaseDidRestore(toPayment(info, 1));
                }
            }
        });
    }

    /**
     * @return true if the result was handled; false before {@link #init()}.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Before init or after cleanup this returns false, so the activity can pass the result on
        // to other handlers.
        if (helper == null) {
            return false;
        }
        // With IabHelper as shown, this is true only for a pending purchase flow with a matching
        // request code. The flow is cleared before its callback runs, so a second result for it
        // returns false.
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The receipt is the store purchase's JSON, the developer unique id its developer payload.
     */
    private static IAPPayment toPayment(Purchase info, int quantity) {
        // The purchase time is passed as its decimal string, e.g. 1355833449082 becomes
        // "1355833449082", next to the order id, product id and quantity.
        IAPPayment payment = new IAPPayment(info.getOrderId(), String.valueOf(info.getPurchaseTime()),
                info.getSku(), quantity);
        // The JSON and signature are kept unchanged so that finishPayment can rebuild the store
        // purchase from them.
        payment.setReceipt(info.getOriginalJson());
        payment.setSignature(info.getSignature());
        payment.setDeveloperUniqueId(info.getDeveloperPayload());
        return payment;
    }
}
