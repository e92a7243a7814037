/*
 * Checks the Google Analytics hits that GAHelper builds once RunTheLand has set it up. The last
 * message logged under the GAv4 tag is read back, and its parameter pairs are looked for. Each
 * test calls one send method and asserts on pairs such as &t=screenview, so the order of
 * parameters in the hit does not matter.
 */
package com.meldator.android.gahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldator.android.iapclient.IAPPayment;
import com.meldator.android.iapclient.IAPProduct;
import com.meldator.rl4kakao.RunTheLand;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * GAHelper as RunTheLand sets it up, holding its GoogleIAPClient.
 */
@RunWith(RobolectricTestRunner.class)
public class GAHelperTest {

    /**
     * The shared instance after launch, which already holds the activity's billing client.
     */
    private GAHelper gaHelper;

    @Before
    public void setUp() {
        // The activity is launched first because the shared helper is read only after its setup.
        Robolectric.buildActivity(RunTheLand.class).setup();
        gaHelper = GAHelper.sharedInstance();
    }

    /** The last hit sent, as its sorted parameters. */
    private String lastHit() {
        // Starts empty, so a test that sent nothing compares against the empty string; the loop
        // keeps only the last message.
        String hit = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            hit = item.msg;
        }
        return hit;
    }

    @Test
    public void screenViewCarriesAppAndStore() {
        // UA-1 is the tracker id. The app id, version and the store name GooglePlay are filled in
        // by the helper.
        gaHelper.sendScreen("UA-1", "Title");

        String hit = lastHit();
        assertTrue(hit, hit.contains("&t=screenview"));
        assertTrue(hit, hit.contains("&cd=Title"));
        assertTrue(hit, hit.contains("&an=com.meldator.rl4kakao"));
        assertTrue(hit, hit.contains("&av=1.0"));
        assertTrue(hit, hit.contains("&aiid=GooglePlay"));
    }

    @Test
    public void productDetailNamesAnUntitledProductByItsId() {
        // A product with no title: the hit names it by its id, gem.
        IAPProduct product = new IAPProduct("gem");
        gaHelper.sendProductDetail("UA-1", product);

        String hit = lastHit();
        assertTrue(hit, hit.contains("&pr1nm=gem"));
        assertTrue(hit, hit.contains("&pa=detail"));
        assertTrue(hit, hit.contains("&il1nm=Viewed Detailed information"));
        assertTrue(hit, hit.contains("&il1pi1id=gem"));
    }

    @Test
    public void paymentCarriesTransactionAndCurrency() {
        IAPProduct product = new IAPProduct("gem");
        // 1200 in the Korean locale gives tr=1200.0 and cu=KRW.
        product.setPrice(1200L, Locale.KOREA);
        gaHelper.sendPayment("UA-1", product, new IAPPayment("GPA.1", "1", "gem", 1));

        String hit = lastHit();
        assertTrue(hit, hit.contains("&ti=GPA.1"));
        assertTrue(hit, hit.contains("&ta=GooglePlay"));
        assertTrue(hit, hit.contains("&tr=1200.0"));
        assertTrue(hit, hit.contains("&cu=KRW"));

        // coin has no price set, so the currency falls back to USD.
        gaHelper.sendPayment("UA-1", new IAPProduct("coin"), new IAPPayment("GPA.2", "1", "coin", 1));
        assertTrue(lastHit(), lastHit().contains("&cu=USD"));
    }

    @Test
    public void emptyLabelsAreLeftOffAndTimingIsInMilliseconds() {
        // The empty label is left out of the hit entirely rather than sent as &el=.
        gaHelper.sendEvent("UA-1", "level", "clear", "", 3);
        String hit = lastHit();
        assertTrue(hit, hit.contains("&ea=clear"));
        assertFalse(hit, hit.contains("&el="));

        // 1.2345 seconds is sent as utt=1234 milliseconds, and the empty label is left out.
        gaHelper.sendTiming("UA-1", "load", 1.2345, "", "");
        hit = lastHit();
        assertTrue(hit, hit.contains("&utt=1234"));
        assertFalse(hit, hit.contains("&utv="));
    }

    @Test
    public void nullTrackerIdSendsNothing() {
        // A null tracker id sends no GAv4 hit and logs exactly one message under the GAHelper tag.
        gaHelper.sendEvent(null, "level", "clear", "", 3);

        assertEquals("", lastHit());
        assertEquals(1, ShadowLog.getLogsForTag("GAHelper").size());
    }
}
