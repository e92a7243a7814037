/*
 * Hosts the cocos2d-x game activity and bridges its native code to Google in-app billing, Kakao
 * and GCM. The static methods purchaseItem, purchaseFinish and requestRegisterGcm post messages to
 * Handlers created in onCreate, so the work runs on the thread that created the activity, and
 * onCreate must have run first. Purchase results come back through iapListener, which hands them
 * to native methods, while a payment string passed to purchaseFinish goes to finishPayment to
 * complete the transaction. Static fields (activity, mItemID, _payment and the Handlers) carry
 * state between these static entry points and the activity instance.
 */
package com.meldator.rl4kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.meldator.android.gahelper.GAHelper;
import com.meldator.android.googleiapclient.GoogleIAPClient;
import com.meldator.android.iapclient.IAPListener;
import com.meldator.android.iapclient.IAPPayment;
import com.meldator.android.iapclient.IAPProduct;
import com.meldator.android.iapclient.IAPPurchase;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.google.android.gcm.GCMRegistrar;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.api.Logger;
import com.kakao.cocos2dx.plugin.KakaoAndroid;
import com.kakao.cocos2dx.plugin.KakaoAndroidInterface;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class RunTheLand extends Cocos2dxActivity implements
        KakaoAndroidInterface {
    static {
        // The native library must be loaded before any native method below is called; onCreate
        // calls initJNIBridge.
        System.loadLibrary("cocos2dcpp");
    }

    static final String TAG = "AliceRunner";
    static final int REQUEST_CODE_BILLING = 1001;
    public static final int REQUEST_CODE_PURCHASE = 113492;

    private GAHelper gaHelper = null;
    private String _regId = null;

    IInAppBillingService mService;
    static Activity activity;
    IabHelper mHelper;

    private static String mItemID;
    public static boolean Push_on = true;

    private GoogleIAPClient iapClient = null;

    /**
     * Holds the payment string between purchaseDidComplete or purchaseFinish and the handler that
     * passes it to finishPayment.
     */
    private static String _payment = null;
    private IAPListener iapListener = new IAPListener() {

        @Override
        public void initializationDidFinish() {
            // Billing support is checked once the client has finished initialising.
            iapClient.isBillingSupported();
        }

        @Override
        public void productsRequestDidFinish(IAPProduct[] products) {
        }

        @Override
        public void productsRequestFailed() {
            Log.i(TAG, "productsRequestFailed");

            inAppBillingFailed("productsRequestFailed");

        }

        @Override
        public void purchaseDidComplete(IAPPayment payment) {
            // Stored as the current payment; purchaseFinish overwrites it before the finish
            // handler reads it.
            _payment = payment.toString();

            Log.i(TAG, "Success Purchase " + payment.toString());

            // The receipt goes to native code for verification before the payment is finished.
            verifyReceipt(payment.getProductId(), payment.toString(), payment.getReceipt(), payment.getSignature());

        }

        @Override
        public void purchaseDidRestore(IAPPayment payment) {
            Log.i(TAG, "purchaseDidRestore");
        }

        @Override
        public void purchaseDidRefund(IAPPayment payment) {
            Log.i(TAG, "purchaseDidRefund");
        }

        @Override
        public void purchaseDidFail(IAPPurchase purchase) {
            Log.i(TAG, "purchaseDidFail");

            inAppBillingFailed("purchaseDidFail");

        }

        @Override
        public void paymentDidFinish(IAPPayment payment) {
            // Hands the finished payment's product ID, receipt and signature to native code.
            inAppBillingFinish(payment.getProductId(), payment.getReceipt(),
                    payment.getSignature());
        }

        @Override
        public void paymentFinishDidFail(IAPPayment payment) {
            Log.i(TAG, "paymentFinishDidFail");

            inAppBillingFailed("paymentFinishDidFail");
        }

    };

    private native void initJNIBridge();

    private native void sendMessageBridge(String type, String operator,
            String message);

    private native void inAppBillingFinish(String productId,
            String receipt, String signature);

    private native void inAppBillingFailed(String error);

    private native void onReceiveGcmID(String id);

    private native void onVersionCode(String versionName);

    private native void registGcmComplete();

    private native void verifyReceipt(String productId, String payment,
            String receipt, String signature);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Kakao plugin receives this activity as its callback target, along with the data URI
        // the activity was launched with.
        KakaoAndroid.plugin = this;
        KakaoAndroid.uri = getIntent().getData();
        initJNIBridge();
        activity = this;

        // Guarded so the client and helper are created once per instance; init still runs on every
        // onCreate.
        if (iapClient == null) {
            iapClient = new GoogleIAPClient(this);
            iapClient.setListener(iapListener);
        }

        iapClient.init();

        if (gaHelper == null) {
            gaHelper = new GAHelper(this);
            gaHelper.setIAPClient(iapClient);
        }

        mItemID = "";

        // Handler() binds to the Looper of the thread running onCreate, which is the main thread,
        // so callers on any thread have their purchase work done there.
        purchaseItemHandler = new Handler() {
            public void handleMessage(Message msg) {
                // The item ID arrives through the static mItemID set by purchaseItem; the handler
                // reads it and then clears it, so each message uses the ID stored most recently.
                IAPPurchase purchase = new IAPPurchase(mItemID);

                // Each request buys a single consumable unit.
                purchase.setQuantity(1);
                purchase.setConsumable(true);

                iapClient.requestPurchase(purchase);
                Log.e(TAG, purchase.toString());

                mItemID = null;
                super.handleMessage(msg);
            }
        };

        purchaseFinishHandler = new Handler() {
            public void handleMessage(Message msg) {
                iapClient.finishPayment(_payment);
                super.handleMessage(msg);
            }
        };
        
        registerGCMHandler = new Handler() {
            public void handleMessage(Message msg) {
            	registerGcm();
                super.handleMessage(msg);
            }
        };

        /* Get Version Code */
        PackageInfo pi = null;
        try
        {
                pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }

        // Native code receives the version name string, not the numeric version code.
        onVersionCode(pi.versionName);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        super.onCreateView();

        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        // The 16-bit RGBA surface has a transparent background.
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_4444);

        glSurfaceView.setBackgroundColor(Color.TRANSPARENT);

        return glSurfaceView;
    }

    @Override
    public void sendMessage(final String type, final String operator,
            final String message) {

        // Runs the native call on the GL thread, where the cocos2d-x engine runs, rather than on
        // the caller's thread.
        runOnGLThread(new Runnable() {

            public void run() {

                sendMessageBridge(type, operator, message);

            }

        });

    }

    @Override
    public void kakaoCocos2dxExtension(String params) {
        Logger.getInstance().i("kakaoCocos2dxExtension params: " + params);
        try {
            // Exceptions from the plugin are printed and swallowed so a bad request string does
            // not end the activity.
            KakaoAndroid.getInstance().execute(this, params);

        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        KakaoAndroid.getInstance().resume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        iapClient.cleanup();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_PURCHASE) {
            Log.d(TAG, "Request Code is RequestCode Purchase");
            // Purchase results go to the billing client first, and Kakao gets them only when the
            // client returns false; every other request code goes straight to Kakao.
            if (!iapClient.handleActivityResult(requestCode, resultCode, data)) {
                Log.d(TAG, "iap client not hadled");

                KakaoAndroid.getInstance().activityResult(this, requestCode,
                    resultCode, data);
                
            } else {
                Log.d(TAG, "iap client hadled");
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            Log.d(TAG, "Request Code is Not RequestCode Purchase");
            KakaoAndroid.getInstance().activityResult(this, requestCode,
                    resultCode, data);
        }

    }

    static Handler purchaseItemHandler;
    static Handler purchaseFinishHandler;
    
    static Handler registerGCMHandler;

    public static void purchaseFinish(String payment) {
        _payment = payment;

        Log.e(TAG, "call purchase Finish: " + payment);
        // Posting a message moves finishPayment onto the main thread; onCreate must already have
        // created the Handler.
        purchaseFinishHandler.sendMessage(new Message());
    }

    public static void purchaseItem(String itemID) {

        Log.e(TAG, "call purchase item: " + itemID);

        mItemID = itemID;
        purchaseItemHandler.sendMessage(new Message());
    }

    public static void requestRegisterGcm(String itemID) {

    	// Registration runs through registerGCMHandler on the thread that created it.
    	registerGCMHandler.sendMessage(new Message());
    }
    
    public void registerGcm()
    {
    	// GCMRegistrar checks that the device and manifest support GCM before any ID is read.
    	GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		// Native code receives the stored ID even when it is empty.
		onReceiveGcmID(regId);
		
		// An empty ID starts a new registration whose result reaches
		// GCMIntentService.onRegistered; an existing ID that Kakao has not yet confirmed is sent
		// again.
		if (regId.equals("")) {
			GCMRegistrar.register(this, getString(R.string.gcm_project_number));
		} else if(!GCMRegistrar.isRegisteredOnServer(this)) {
			Log.e("id",regId);
			registerKakaoPush(this, regId);
		}
    }
    
	/**
	 * Follows the same flow as GCMIntentService.registerKakaoPush: only a non-empty ID is sent,
	 * and the device is marked registered on the server only if Kakao returns status 0 and its
	 * stored push token equals this ID; errors leave it unmarked for the next registerGcm.
	 */
	void registerKakaoPush(final Context context, final String regId) {
		if (!regId.equalsIgnoreCase("")) {
			final Kakao kakao = KakaoAndroid.getInstance().getKakao();

			try {
				kakao.registerPushToken(regId,
						new KakaoResponseHandler(context) {

							@Override
							protected void onComplete(int httpStatus,
									int kakaoStatus, JSONObject result) {
								if (kakaoStatus == 0
										&& regId.equals(kakao.getPushToken())) {
									GCMRegistrar.setRegisteredOnServer(context,
											true);
								}
							}

							@Override
							protected void onError(int httpStatus,
									int kakaoStatus, JSONObject result) {
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    public static void setPush(String val) {
        // Only the exact string "TRUE" turns push on, and "true" or anything else turns it off.
        // The value is saved to the same preference GCMIntentService.onMessage reads, and commit
        // writes it synchronously.
        GCMIntentService.Push_On = val.equals("TRUE");

        SharedPreferences mPrefs = getContext().getSharedPreferences("pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putBoolean("PUSH_ON", GCMIntentService.Push_On);
        ed.commit();
    }

    public static void LinkPlayStore(String url) {
        // Both link methods do nothing until onCreate has stored an activity, and they start the
        // view intent on the UI thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The intent targets this app's own store listing.
                    intent.setData(Uri
                            .parse("market://details?id=com.meldator.rl4kakao"));
                    activity.startActivity(intent);
                }
            });
        }
    }

    public static void openURL(String url) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The url must parse as a URI that some installed app can view; otherwise
                    // startActivity throws ActivityNotFoundException.
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                }
            });
        }
    }
}
