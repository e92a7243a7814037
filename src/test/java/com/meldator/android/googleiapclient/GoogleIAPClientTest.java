/*
 * Drives GoogleIAPClient with JSON command strings, as a game engine would. It checks what reaches
 * the UnityIAPListener by reading messages logged under the Unity tag in the form
 * IAPClient.method(message). setUp puts gem, priced in won, and sword, priced in dollars, in
 * IabHelper's catalog, then builds the client on a plain activity and runs init. The tests cover
 * product listing with parsed prices, malformed input, a purchase of an unknown product, and a
 * non-consumable purchase taken through completion, finishing and restore.
 */
package com.meldator.android.googleiapclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.meldator.android.iapclient.IAPClient;
import com.meldator.android.iapclient.UnityIAPListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * GoogleIAPClient as a Unity game uses it: its listener is a UnityIAPListener, whose messages the
 * Unity stand-in logs as "IAPClient.method(message)".
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleIAPClientTest {

    private GoogleIAPClient client;

    @Before
    public void setUp() throws Exception {
        // setCatalog clears the static catalog first, so each test starts with exactly these two
        // products.
        IabHelper.setCatalog(
                "{\"productId\":\"gem\",\"title\":\"Gem\",\"description\":\"A gem\",\"price\":\"₩1,200\"}",
                "{\"productId\":\"sword\",\"title\":\"Sword\",\"description\":\"A sword\",\"price\":\"$5.00\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = new GoogleIAPClient(activity);
        // The listener must be set before init, because init's setup callback calls
        // initializationDidFinish on it.
        client.setListener(new UnityIAPListener());
        client.init();
    }

    /** The messages that reached the Unity method, in order. */
    private List<String> unityMessages(String method) {
        List<String> messages = new ArrayList<String>();
        // For method m the prefix is "IAPClient.m(". The substring drops it and the trailing ")",
        // leaving only the message.
        String prefix = "IAPClient." + method + "(";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
            }
        }
        return messages;
    }

    @Test
    public void productsComeWithParsedPriceAndUnknownIdsLeftOut() throws Exception {
        // unknown is not in the catalog and is dropped. The result keeps the request's order, so
        // sword comes before gem.
        client.requestProducts("{\"identifiers\":[\"sword\",\"unknown\",\"gem\"]}");

        List<String> messages = unityMessages("_PerformProductsRequestDidFinish");
        assertEquals(1, messages.size());
        JSONArray products = new JSONObject(messages.get(0)).getJSONArray("data");
        assertEquals(2, products.length());
        assertEquals("sword", products.getJSONObject(0).getString("identifier"));
        JSONObject gem = products.getJSONObject(1);
        assertEquals("Gem", gem.getString("title"));
        assertEquals("A gem", gem.getString("description"));
        assertEquals("₩1,200", gem.getString("formatted_price"));
        // 1200.0 and KRW are parsed out of the store's formatted price "₩1,200".
        assertEquals(1200.0, gem.getDouble("price"), 0.0);
        assertEquals("KRW", gem.getString("currency_code"));
    }

    @Test
    public void badProductsJsonCallsNoListener() {
        // identifiers is a string, not an array, so neither a finished nor a failed products
        // request is reported.
        client.requestProducts("{\"identifiers\":\"gem\"}");

        assertEquals(0, unityMessages("_PerformProductsRequestDidFinish").size());
        assertEquals(0, unityMessages("_PerformProductsRequestFailed").size());
    }

    @Test
    public void unknownProductPurchaseFails() {
        // The request has no consumable key, yet the failed message shows consumable true, so it
        // defaults to true.
        client.requestPurchase("{\"identifier\":\"missing\",\"quantity\":1}");

        assertEquals("[{\"identifier\":\"missing\",\"quantity\":1,\"consumable\":true}]",
                unityMessages("_PerformFailedTransaction").toString());
    }

    @Test
    public void nonConsumableIsFinishedWithoutConsumingAndRestored() throws Exception {
        // consumable false makes finishPayment report success without consuming.
        client.requestPurchase("{\"identifier\":\"sword\",\"quantity\":1,\"consumable\":false}");
        Intent data = new Intent();
        // The flow ends paid only with RESULT_OK and both purchase data and signature present; the
        // purchase is then added to the owned list.
        data.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, "{\"orderId\":\"GPA.2\",\"productId\":\"sword\","
                + "\"purchaseTime\":1,\"developerPayload\":\"\",\"purchaseToken\":\"token-sword\"}");
        data.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "sig");
        assertTrue(client.handleActivityResult(IAPClient.REQUEST_CODE_PURCHASE, Activity.RESULT_OK, data));

        String payment = unityMessages("_PerformCompleteTransaction").get(0);
        assertEquals("GPA.2", new JSONObject(payment).getString("order_id"));

        // sword was requested as non-consumable, so finishing skips consumption and the purchase
        // stays owned.
        client.finishPayment(payment);
        assertEquals("GPA.2", new JSONObject(unityMessages("_PerformPaymentDidFinish").get(0)).getString("order_id"));

        // The restore lists the still-owned sword purchase, with its order id GPA.2.
        client.restorePurchases();
        List<String> restored = unityMessages("_PerformRestoreTransaction");
        assertTrue(restored.toString(), restored.toString().contains("\"order_id\":\"GPA.2\""));
    }
}
