/*
 * Walks the usual sequence a game follows with these libraries. It fills the catalog, attaches a
 * listener to GoogleIAPClient and runs init, then requests products. It starts a purchase that the
 * store screen cancels and sends analytics for the shop screen and a product detail through
 * GAHelper. Nothing is asserted; every logged message is printed so the calls and listener
 * messages can be read in order.
 */
package com.meldator.android.googleiapclient;

import android.app.Activity;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.meldator.android.gahelper.GAHelper;
import com.meldator.android.iapclient.IAPClient;
import com.meldator.android.iapclient.IAPProduct;
import com.meldator.android.iapclient.UnityIAPListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Library example: what a Unity game does with the billing client and the analytics helper. The
 * Unity and Google Analytics stand-ins log what reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void example() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper.setCatalog(
                "{\"productId\":\"gem_10\",\"title\":\"10 Gems\",\"description\":\"A bag of gems\",\"price\":\"₩1,200\"}",
                "{\"productId\":\"gem_50\",\"title\":\"50 Gems\",\"description\":\"A box of gems\",\"price\":\"₩5,500\"}");

        // A one-element array lets the anonymous listener hand out the first product, since a
        // captured local cannot be reassigned.
        final IAPProduct[] requested = new IAPProduct[1];
        GoogleIAPClient client = new GoogleIAPClient(activity);
        client.setListener(new UnityIAPListener() {

            @Override
            public void productsRequestDidFinish(IAPProduct[] products) {
                // super keeps UnityIAPListener's usual handling; the override only records the
                // first product, gem_10.
                super.productsRequestDidFinish(products);
                requested[0] = products[0];
            }
        });
        // init runs after setListener, since its setup callback reports to the listener.
        client.init();

        client.requestProducts("{\"identifiers\":[\"gem_10\",\"gem_50\"]}");
        // gem_10 is in the catalog, so this opens the purchase screen and waits for the activity
        // result on the next line.
        client.requestPurchase("{\"identifier\":\"gem_10\",\"quantity\":1}");
        // The store screen closes unpaid.
        client.handleActivityResult(IAPClient.REQUEST_CODE_PURCHASE, Activity.RESULT_CANCELED, null);

        // This GAHelper is built directly on the activity, not taken as the shared instance, so
        // the billing client is handed to it explicitly.
        GAHelper gaHelper = new GAHelper(activity);
        gaHelper.setIAPClient(client);
        gaHelper.sendScreen("UA-00000000-1", "Shop");
        // requested[0] is already set, because the products request above answered before
        // returning.
        gaHelper.sendProductDetail("UA-00000000-1", requested[0]);

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }
}
