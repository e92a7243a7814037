/*
 * Relays each IAPListener callback to a Unity GameObject through UnityPlayer.UnitySendMessage,
 * with one named script method per event. Payment, purchase and product data travel as JSON text
 * built by each model's toString or toJSONObject, while initialization and product failure send an
 * empty string. The Unity side needs a GameObject and methods whose names match these constants
 * exactly, since the match is made by string when the message is sent.
 */
package com.meldator.android.iapclient;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IAPListener to communicate with Unity3D adapter script.
 */
public class UnityIAPListener implements IAPListener {

    /**
     * Name of the receiving GameObject in the Unity scene; renaming it on only one side stops
     * every message from arriving.
     */
    private static final String UNITY_GAMEOBJECT_NAME = "IAPClient";

    private static final String FUNC_NAME_INIT_FINISH = "_InitializationDidFinish";

    // message of billing ----
    private static final String FUNC_NAME_PRODUCT_REQUEST_FINISH = "_PerformProductsRequestDidFinish";
    private static final String FUNC_NAME_PRODUCT_REQUEST_FAILED = "_PerformProductsRequestFailed";
    private static final String FUNC_NAME_COMPLETE_TRANSACTION = "_PerformCompleteTransaction";
    private static final String FUNC_NAME_RESTORE_TRANSACTION = "_PerformRestoreTransaction";
    private static final String FUNC_NAME_FAILED_TRANSACTION = "_PerformFailedTransaction";
    private static final String FUNC_NAME_REFUNDED_TRANSACTION = "_PerformRefundedTransaction";

    // message of payment ----
    private static final String FUNC_NAME_PAYMENT_FINISH = "_PerformPaymentDidFinish";
    private static final String FUNC_NAME_PAYMENT_FINISH_FAILED = "_PerformPaymentFinishDidFail";

    private static final String TAG = "UnityIAPListener";

    @Override
    public void initializationDidFinish() {
        // No data goes with this event, so the payload is an empty string, as UnitySendMessage
        // always takes a string argument.
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, FUNC_NAME_INIT_FINISH, "");
    }

    @Override
    public void productsRequestDidFinish(IAPProduct[] products) {
        // Starts as null so the finally block can tell whether the wrapper object was created.
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();

            JSONArray jsonArray = new JSONArray();
            // Each product is exported as its own JSON object; two products give a payload shaped
            // like {"data":[{...},{...}]}.
            for (IAPProduct product : products) {
                JSONObject obj = product.toJSONObject();
                jsonArray.put(obj);
            }

            jsonObj.put("data", jsonArray);

        } catch (JSONException e) {
            Log.e(TAG, "productRequestDidFinish() : error during making json data.");
            e.printStackTrace();

        } finally {

            // Unity gets either the success message with the JSON text or, when jsonObj is still
            // null, the failure message through productsRequestFailed.
            if (jsonObj != null) {
                UnityPlayer
                        .UnitySendMessage(UNITY_GAMEOBJECT_NAME, FUNC_NAME_PRODUCT_REQUEST_FINISH, jsonObj.toString());
            } else {
                this.productsRequestFailed();
            }
        }
    }

    @Override
    public void productsRequestFailed() {
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, FUNC_NAME_PRODUCT_REQUEST_FAILED, "");
    }

    @Override
    public void purchaseDidComplete(IAPPayment payment) {
        // toString yields the JSON from toJSONObject, or the literal text "null" if that export
        // failed, so the Unity script must handle both.
        String jsonStr = payment.toString();
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, FUNC_NAME_COMPLETE_TRANSACTION, jsonStr);
    }

    @Override
    public void purchaseDidRestore(IAPPayment payment) {
        String jsonStr = payment.toString();
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, FUNC_NAME_RESTORE_TRANSACTION, jsonStr);
    }

    @Override
    public void purchaseDidFail(IAPPurchase purchase) {
        // The failure payload carries only identifier, quantity and consumable, because no payment
        // exists yet.
        String jsonStr = purchase.toString();
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, FUNC_NAME_FAILED_TRANSACTION, jsonStr);
    }

    @Override
    public void purchaseDidRefund(IAPPayment payment) {
        String jsonStr = payment.toString();
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, FUNC_NAME_REFUNDED_TRANSACTION, jsonStr);
    }

    @Override
    public void paymentDidFinish(IAPPayment payment) {
        String jsonStr = payment.toString();
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, FUNC_NAME_PAYMENT_FINISH, jsonStr);
    }

    @Override
    public void paymentFinishDidFail(IAPPayment payment) {
        String jsonStr = payment.toString();
        UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_NAME, FUNC_NAME_PAYMENT_FINISH_FAILED, jsonStr);
    }

}
