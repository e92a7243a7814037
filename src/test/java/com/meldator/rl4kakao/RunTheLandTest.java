/*
 * Launches RunTheLand under Robolectric and checks how it connects native game calls, Kakao,
 * billing, analytics, GCM, push settings and store links. Native and Kakao calls are observed as
 * messages logged under the cocos2dcpp and Kakao tags and read back through logs. setUp fills
 * IabHelper's catalog with gem before launch. After each static entry point such as purchaseItem,
 * the main looper is idled before any check. The paid-purchase test follows the full order:
 * activity result, native receipt check, then purchaseFinish, whose second call fails.
 */
package com.meldator.rl4kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.google.android.gcm.GCMRegistrar;
import com.meldator.android.gahelper.GAHelper;
import com.meldator.android.googleiapclient.GoogleIAPClient;
import com.meldator.android.iapclient.IAPClient;
import com.meldator.android.iapclient.IAPPayment;
import com.kakao.cocos2dx.plugin.KakaoAndroid;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RunTheLandTest {

    /**
     * Purchase JSON in Play's format. Its orderId and purchaseTime become the payment's order id
     * and time string, and purchaseToken is what consumption matches on.
     */
    private static final String PURCHASE_DATA = "{\"orderId\":\"GPA.1\",\"productId\":\"gem\","
            + "\"purchaseTime\":1355833449082,\"developerPayload\":\"\",\"purchaseToken\":\"token-gem\"}";

    /**
     * Kept so that a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<RunTheLand> controller;
    private RunTheLand activity;

    @Before
    public void setUp() throws Exception {
        IabHelper.setCatalog("{\"productId\":\"gem\",\"title\":\"Gem\",\"description\":\"A gem\",\"price\":\"$0.99\"}");
        // The catalog is filled before launch, so it is in place for every billing call the
        // activity makes.
        controller = Robolectric.buildActivity(RunTheLand.class).setup();
        activity = controller.get();
    }

    /** The messages logged under tag, in order. */
    static List<String> logs(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void launchWiresNativeKakaoBillingAndAnalytics() {
        // Native code receives the version name at launch.
        assertTrue(logs("cocos2dcpp").contains("onVersionCode(1.0)"));
        assertSame(activity, KakaoAndroid.plugin);
        assertTrue(IAPClient.sharedInstance() instanceof GoogleIAPClient);
        // True because setup succeeded during launch.
        assertTrue(IAPClient.sharedInstance().isBillingSupported());
        assertSame(IAPClient.sharedInstance(), GAHelper.sharedInstance().getIAPClient());
        // onResume resumed Kakao.
        assertTrue(logs("Kakao").contains("resume"));
    }

    @Test
    public void kakaoCommandAnswersThroughTheBridge() {
        activity.kakaoCocos2dxExtension("{\"action\":\"login\"}");
        // Not JSON: no bridge message comes from it, so only the login command yields one.
        activity.kakaoCocos2dxExtension("not json");

        List<String> bridge = new ArrayList<String>();
        for (String line : logs("cocos2dcpp")) {
            if (line.startsWith("sendMessageBridge(")) {
                bridge.add(line);
            }
        }
        assertEquals(1, bridge.size());
        assertTrue(bridge.get(0).startsWith("sendMessageBridge(login,onError,"));
    }

    @Test
    public void cancelledPurchaseFails() {
        // The main looper is idled so the purchase flow is open before the activity result
        // arrives.
        RunTheLand.purchaseItem("gem");
        ShadowLooper.idleMainLooper();
        // A cancelled result with no data fails the flow, and native code hears purchaseDidFail.
        activity.onActivityResult(RunTheLand.REQUEST_CODE_PURCHASE, Activity.RESULT_CANCELED, null);

        assertTrue(logs("cocos2dcpp").contains("inAppBillingFailed(purchaseDidFail)"));
    }

    @Test
    public void paidPurchaseIsVerifiedByNativeThenFinishedOnce() {
        RunTheLand.purchaseItem("gem");
        ShadowLooper.idleMainLooper();
        Intent data = new Intent();
        data.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, PURCHASE_DATA);
        data.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "sig");
        activity.onActivityResult(RunTheLand.REQUEST_CODE_PURCHASE, Activity.RESULT_OK, data);

        // Expected payment built from PURCHASE_DATA: order GPA.1, time "1355833449082", product
        // gem, quantity 1, the JSON as receipt, signature sig and an empty developer payload.
        IAPPayment payment = new IAPPayment("GPA.1", "1355833449082", "gem", 1);
        payment.setReceipt(PURCHASE_DATA);
        payment.setSignature("sig");
        payment.setDeveloperUniqueId("");
        assertTrue(logs("cocos2dcpp").contains("verifyReceipt(gem," + payment + "," + PURCHASE_DATA + ",sig)"));
        // After the purchase completes, the payment goes to native verification first; nothing is
        // finished yet.
        assertFalse(logs("cocos2dcpp").toString().contains("inAppBillingFinish"));

        // Native code finishes by passing the payment's JSON string back. gem is consumable, so it
        // is consumed and inAppBillingFinish gets the product, receipt and signature.
        RunTheLand.purchaseFinish(payment.toString());
        ShadowLooper.idleMainLooper();
        assertTrue(logs("cocos2dcpp").contains("inAppBillingFinish(gem," + PURCHASE_DATA + ",sig)"));

        // The second finish of the same payment fails, because consumption already removed the
        // owned purchase.
        RunTheLand.purchaseFinish(payment.toString());
        ShadowLooper.idleMainLooper();
        assertTrue(logs("cocos2dcpp").contains("inAppBillingFailed(paymentFinishDidFail)"));
    }

    @Test
    public void activityResultsThatBillingDoesNotHandleReachKakao() {
        // Neither request code has a pending purchase flow, so billing returns false for both and
        // Kakao receives them, logged with -1, the value of RESULT_OK.
        activity.onActivityResult(RunTheLand.REQUEST_CODE_BILLING, Activity.RESULT_OK, null);
        activity.onActivityResult(RunTheLand.REQUEST_CODE_PURCHASE, Activity.RESULT_OK, null);

        assertTrue(logs("Kakao").contains("activityResult(1001,-1)"));
        assertTrue(logs("Kakao").contains("activityResult(113492,-1)"));
    }

    @Test
    public void destroyEndsTheBillingClient() {
        RunTheLand.purchaseItem("gem");
        ShadowLooper.idleMainLooper();
        // Destroying the activity ends the billing client, so the pending purchase's result is no
        // longer handled.
        controller.pause().stop().destroy();

        assertFalse(IAPClient.sharedInstance().handleActivityResult(RunTheLand.REQUEST_CODE_PURCHASE,
                Activity.RESULT_CANCELED, null));
    }

    @Test
    public void gcmRegistrationReachesNativeAndKakao() {
        // Before any id exists, native code gets an empty onReceiveGcmID() and a registration
        // service is started.
        RunTheLand.requestRegisterGcm("");
        ShadowLooper.idleMainLooper();
        assertTrue(logs("cocos2dcpp").contains("onReceiveGcmID()"));

        // GCM delivers the new id to GCMIntentService.
        Intent registration = shadowOf(activity).getNextStartedService();
        // Running the started service delivers an id. It becomes Kakao's push token and is marked
        // registered on the server.
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        // Every looper is idled so that work posted by the service runs before the checks.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        String regId = GCMRegistrar.getRegistrationId(activity);
        assertEquals(regId, KakaoAndroid.getInstance().getKakao().getPushToken());
        assertTrue(GCMRegistrar.isRegisteredOnServer(activity));

        // Once registered, the stored id is passed to native code.
        RunTheLand.requestRegisterGcm("");
        ShadowLooper.idleMainLooper();
        assertTrue(logs("cocos2dcpp").contains("onReceiveGcmID(" + regId + ")"));

        // An id that GCM holds but the server does not is registered from the activity.
        GCMRegistrar.setRegisteredOnServer(activity, false);
        // With the server flag cleared, the request registers the held id again.
        RunTheLand.requestRegisterGcm("");
        ShadowLooper.idleMainLooper();
        assertTrue(GCMRegistrar.isRegisteredOnServer(activity));
    }

    @Test
    public void setPushSavesTheSwitch() {
        // "TRUE" saves PUSH_ON as true, and "no" saves it as false.
        RunTheLand.setPush("TRUE");
        assertTrue(activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("PUSH_ON", false));

        RunTheLand.setPush("no");
        assertFalse(activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("PUSH_ON", true));
    }

    @Test
    public void storeAndUrlAreOpened() {
        // The argument plays no part; the link always opens this app's Play Store page.
        RunTheLand.LinkPlayStore("ignored");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.meldator.rl4kakao", store.getDataString());

        RunTheLand.openURL("http://localhost/page");
        assertEquals("http://localhost/page", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
