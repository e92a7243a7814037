/*
 * Checks IAPProduct and IAPPayment: price formatting and parsing tied to a currency locale, round
 * trips through their JSON strings, and parse returning null when a required key is missing or the
 * text is not JSON.
 */
package com.meldator.android.iapclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPObjectsTest {

    @Test
    public void productPriceIsFormattedAndParsedWithItsLocale() {
        IAPProduct product = new IAPProduct("gem");
        // 1200 in the US locale formats as $1,200.00 with currency USD.
        product.setPrice(1200L, Locale.US);
        assertEquals("$1,200.00", product.getFormattedPrice());
        assertEquals("USD", product.getCurrencyCode());

        // Setting the formatted string goes the other way: ₩ picks a Korean locale, giving price
        // 1200.0 and currency KRW.
        product.setFormattedPrice("₩1,200");
        assertEquals(1200.0, product.getPrice(), 0.0);
        assertEquals("KRW", product.getCurrencyCode());

        // No currency has this symbol: no locale, no price, no currency fields.
        product.setFormattedPrice("12 zorkmids");
        // The earlier KRW locale is cleared rather than kept.
        assertNull(product.getCurrencyLocale());
        assertEquals(0.0, product.getPrice(), 0.0);
        assertFalse(product.toJSONObject().has("currency_code"));
    }

    @Test
    public void productAndPaymentParseWhatTheyWrite() throws Exception {
        IAPProduct product = new IAPProduct("gem");
        product.setTitle("Gem");
        product.setDescription("A gem");
        product.setFormattedPrice("$0.99");
        // Comparing the toString of the object with that of its parse checks that every written
        // field is read back.
        assertEquals(product.toString(), IAPProduct.parse(product.toString()).toString());

        // Quantity 2 and a millisecond time string must also survive the round trip.
        IAPPayment payment = new IAPPayment("GPA.1", "1355833449082", "gem", 2);
        payment.setReceipt("receipt");
        payment.setSignature("sig");
        payment.setDeveloperUniqueId("payload");
        assertEquals(payment.toString(), IAPPayment.parse(payment.toString()).toString());
    }

    @Test
    public void missingRequiredKeyParsesToNull() throws Exception {
        JSONObject product = new IAPProduct("gem").toJSONObject();
        // title is required, so without it parse gives null rather than a partial product.
        product.remove("title");
        assertNull(IAPProduct.parse(product));

        JSONObject payment = new IAPPayment("GPA.1", "1", "gem", 1).toJSONObject();
        payment.remove("order_id");
        assertNull(IAPPayment.parse(payment));
        // Text that is not JSON also gives null instead of throwing.
        assertNull(IAPPayment.parse("not json"));
    }
}
