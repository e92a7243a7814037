package com.meldator.android.iapclient;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of the in-app billing client.<br>
 * The default implementations do nothing; store specific clients override them.
 */
public class IAPClient {

    public static final String TAG = "IAPClient";

    public static final int REQUEST_CODE_PURCHASE = 113492;

    private Activity context;

    private IAPListener listener;

    // -----------------------------------------------------------------------------

    private static IAPClient _sharedInstance = null;

    /**
     * Returns the most recently constructed client, or null if none has been constructed yet.
     */
    public static IAPClient sharedInstance() {
        return _sharedInstance;
    }

    public IAPClient(Activity ctx) {
        this.context = ctx;
        // Every construction replaces the shared instance, so the last client created wins. The
        // static field also keeps that client's Activity reachable.
        IAPClient._sharedInstance = this;
    }

    // -----------------------------------------------------------------------------

    /**
     * call this method at the {@link Activity#onCreate(Bundle)} in {@link Activity}.
     */
    public void init() {}

    /**
     * check if you can use in-app billing.
     * 
     * @return true if in-app billing is available.
     */
    public boolean isBillingSupported() {
        return false;
    }

    /**
     * call this method at the {@link Activity#onDestroy()}.
     */
    public void cleanup() {}

    /**
     * Returns current context.
     * 
     * @return current context.
     */
    public final Activity getContext() {
        return this.context;
    }

    /**
     * Return current IAP listener.
     */
    public final IAPListener getListener() {
        return this.listener;
    }

    /**
     * Change IAP listener.
     */
    public final void setListener(IAPListener newListener) {
        this.listener = newListener;
    }

    /**
     * Returns the name of the intermediation market. A default implementation, an empty string is returned.
     * 
     * @return An empty string.
     */
    public String getStore() {
        return "";
    }

    /**
     * Requests product information.
     * <ul>
     * <li>The elements of the array should contain an identifier of products set in the store.
     * <li>The product information is notified asynchronously by {@link IAPListener}
     * </ul>
     * 
     * @param json
     *            JSON string that contains strings of identifier. <br>
     *            <br>
     *            ex) { "identifiers" : [ "product_1", "product_2" ... ] }
     */
    public final void requestProducts(String json) {
        // Any JSONException, such as malformed text or a missing or non-array "identifiers" key,
        // is only logged. No request is made and the listener is not notified.
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray idArray = jsonObj.getJSONArray("identifiers");

            int size = idArray.length();
            // Identifiers keep the order they have in the JSON array.
            String[] identifiers = new String[size];

            for (int i = 0; i < size; i++) {
                String id = idArray.getString(i);
                identifiers[i] = id;
            }

            this.requestProducts(identifiers);
        } catch (JSONException e) {
            Log.e(TAG, "requestProduct() : invalid json format.");
            e.printStackTrace();
        }
    }

    /**
     * Request information for products.<br>
     * See at {@link #requestProducts(ArrayList)}.
     */
    public final void requestProducts(String[] identifiers) {
        // Copies the identifiers into a list for the overridable overload. A null array throws
        // NullPointerException in the loop.
        ArrayList<String> arrList = new ArrayList<String>();
        for (String id : identifiers) {
            arrList.add(id);
        }
        this.requestProducts(arrList);
    }

    /**
     * Default implementation, nothing to do.
     */
    public void requestProducts(ArrayList<String> ids) {}

    /**
     * 
     * @param json
     *            purchase information.
     *            <ul>
     *            <li>identifier</li>
     *            <li>quantity</li>
     *            <li>consumable (optional, true by default)</li>
     *            </ul>
     */
    public final void requestPurchase(String json) {
        // On a JSON error this stays null and is still passed on, so overrides of
        // requestPurchase(IAPPurchase) must accept null.
        IAPPurchase purchase = null;

        try {
            JSONObject jsonObj = new JSONObject(json);
            String identifier = jsonObj.getString("identifier");
            int quantity = jsonObj.getInt("quantity");
            // A missing "consumable" key means consumable. A value present but not boolean throws,
            // which leaves the purchase null.
            boolean isConsumable = true;
            if (jsonObj.has("consumable")) {
                isConsumable = jsonObj.getBoolean("consumable");
            }

            purchase = new IAPPurchase(identifier);
            purchase.setQuantity(quantity);
            purchase.setConsumable(isConsumable);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.requestPurchase(purchase);
    }

    /**
     * start purchasing with IAPPurchase object.
     */
    public void requestPurchase(IAPPurchase purchase) {
        // TODO : override this, Default implementation is empty.
    }

    /**
     * 
     * @param json
     *            finished payment information.
     *            <ul>
     *            <li>identifier</li>
     *            <li>quantity</li>
     *            <li>order_id</li>
     *            <li>order_date</li>
     *            <li>receipt (optional)</li>
     *            <li>signature (optional)</li>
     *            </ul>
     */
    public final void finishPayment(String json) {
        // On a JSON error this stays null and is still passed on, so overrides of
        // finishPayment(IAPPayment) must accept null.
        IAPPayment payment = null;

        try {
            JSONObject jsonObj = new JSONObject(json);
            // identifier, quantity, order_id and order_date are required. Unlike
            // IAPPayment.parse(JSONObject), developer_unique_id is not read here.
            String identifier = jsonObj.getString("identifier");
            int quantity = jsonObj.getInt("quantity");
            String orderId = jsonObj.getString("order_id");
            String orderDate = jsonObj.getString("order_date");

            payment = new IAPPayment(orderId, orderDate, identifier, quantity);

            // receipt and signature are optional and stay null when their keys are absent.
            if (jsonObj.has("receipt")) {
                String receipt = jsonObj.getString("receipt");
                payment.setReceipt(receipt);
            }

            if (jsonObj.has("signature")) {
                String signature = jsonObj.getString("signature");
                payment.setSignature(signature);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.finishPayment(payment);
    }

    /**
     * call this method after your product deliver successfully.
     * 
     * @param payment
     *            finished payment information.
     */
    public void finishPayment(IAPPayment payment) {
        // TODO : override this, Default implementation is empty.
    }

    /**
     * call this method for restoring the purchased history.
     */
    public void restorePurchases() {
        // TODO : override this, Default implementation is empty.
    }

    /**
     * Handles an activity result of the purchase flow. default implementation is nothing to do, returns false.
     * 
     * @return true if the result was handled.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // TODO : override this
        return false;
    }

}
