package com.meldator.android.iapclient;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that contains information to purchase.
 */
public class IAPPurchase {

    public static final String TAG = "IAPPurchase";

    /**
     * Identifier of the product to purchase.
     */
    private String productId = "";

    /**
     * You purchased quantities, usually it could be set to 1.
     */
    private int quantity = 0;

    /**
     * Consumable by default, like IAPClient.requestPurchase(String) when the "consumable" key is
     * absent.
     */
    private boolean consumable = true;

    /**
     * @param newId
     *            Identifier of the product to purchase.
     */
    public IAPPurchase(String newId) {
        // The id is stored as given, and null is not replaced.
        this.productId = newId;
    }

    /**
     * Identifier of the product to purchase.
     */
    public String getProductId() {
        return this.productId;
    }

    /**
     * Identifier of the product to purchase.
     */
    public String getIdentifier() {
        return this.getProductId();
    }

    /**
     * You purchased quantities, usually it could be set to 1.
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * You purchased quantities, usually it could be set to 1.
     */
    public void setQuantity(int value) {
        // Any value is stored, including 0 or negative ones, unlike the IAPPayment constructor.
        this.quantity = value;
    }

    /**
     * Whether the product is consumable.
     * 
     * @return true if the product is consumable.
     */
    public boolean isConsumable() {
        return consumable;
    }

    /**
     * Sets whether the product is consumable.
     */
    public void setConsumable(boolean value) {
        this.consumable = value;
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObj = null;

        try {
            jsonObj = new JSONObject();
            jsonObj.put("identifier", this.getProductId());
            jsonObj.put("quantity", this.getQuantity());
            jsonObj.put("consumable", this.isConsumable());

        } catch (JSONException e) {
            Log.e(TAG, "json export error.");
            e.printStackTrace();
        }
        // jsonObj is not reset when an error occurs, so a failed export can return a partly filled
        // object rather than null.
        return jsonObj;
    }

    @Override
    public String toString() {
        String str = "null";
        JSONObject jsonObj = this.toJSONObject();
        if (jsonObj != null) {
            str = jsonObj.toString();
        }
        return str;
    }
}
