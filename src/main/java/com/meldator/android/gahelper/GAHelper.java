package com.meldator.android.gahelper;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.meldator.android.iapclient.IAPClient;
import com.meldator.android.iapclient.IAPPayment;
import com.meldator.android.iapclient.IAPProduct;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class GAHelper {
	public final static String TAG = "GAHelper";

	private static GAHelper _sharedInstance = null;
	private Activity context = null;
	private IAPClient iapClient = null;
	private GoogleAnalytics analytics = null;
	private HashMap<String, Tracker> trackersDict = new HashMap<String, Tracker>();

	public GAHelper(Activity context) {
		this.context = context;
		if (this.context == null) {
			Log.e("GAHelper", "GAHelper() : failed to initialize. context is null.");
		} else {
			analytics = GoogleAnalytics.getInstance(this.context);
			// Only a construction with a non-null context registers itself, and the most recent
			// one replaces any earlier shared instance.
			_sharedInstance = this;
		}
	}

	public static GAHelper sharedInstance() {
		// Returns null until a GAHelper has been constructed with a non-null context.
		return _sharedInstance;
	}

	public IAPClient getIAPClient() {
		return iapClient;
	}

	public void setIAPClient(IAPClient iapClient) {
		this.iapClient = iapClient;
	}

	// Method for fetching a tracker object; trackers are cached per tracker id.
	private Tracker getTracker(String trackerId) {
		Tracker tracker = null;
		// Trackers are built once per tracker id and reused, so settings applied at creation stay
		// fixed for that id.
		if (trackersDict.containsKey(trackerId)) {
			tracker = trackersDict.get(trackerId);
		} else {
			String packageName = context.getPackageName();
			PackageInfo pi = null;
			try {
				PackageManager pm = context.getPackageManager();
				pi = pm.getPackageInfo(packageName, 0);
			} catch (Exception ex) {
				ex.printStackTrace();
				// Nothing is cached on this path, so the next call for the same id tries the
				// package lookup again.
				return null;
			}

			// ...otherwise create a new one.
			tracker = analytics.newTracker(trackerId);
			tracker.setAppName(pi.packageName);
			if (iapClient != null) {
				// The installer id is read only when the tracker is first created. Trackers cached
				// before setIAPClient() was called keep no installer id.
				tracker.setAppInstallerId(iapClient.getStore());
			}

			tracker.setAppVersion(pi.versionName);

			// Caching here means later sendScreen() and sendPayment() calls reuse the screen name
			// and currency already set on this tracker.
			trackersDict.put(trackerId, tracker);
		}

		return tracker;
	}

	/**
	 * 	Send a screen view into Google Analytics.
	 * @param trackerId The tracking identifier for Google Analytics
	 * @param screenName The name of screen name to send
	 */
	public void sendScreen(String trackerId, String screenName) {
		if (trackerId == null) {
			Log.e("GAHelper", "sendScreen() : failed to send screen view. tracker id is null.");
		} else if (screenName == null) {
			Log.e("GAHelper", "sendScreen() : failed to send screen view. screen name is null.");
		} else {
			Tracker tracker = getTracker(trackerId);
			// The screen name is stored on the tracker, so it also applies to later hits sent
			// through the same tracker id.
			tracker.setScreenName(screenName);

			tracker.send(new HitBuilders.AppViewBuilder().build());
			Log.i(TAG, "sendScreen("+screenName+") -> Google Analytics");
		}
	}

	/**
	 * 	Send a product info into Google Analytics.
	 * @param trackerId The tracking identifier for Google Analytics
	 * @param product The product info object
	 */
	public void sendProductPurchase(String trackerId, IAPProduct product) {
		if (trackerId == null) {
			Log.e("GAHelper", "sendProductHit() : failed to send product action. tracker id is null.");
		} else if (product == null) {
			Log.e("GAHelper", "sendProductHit() : failed to send product action. product is null.");
		} else {
			Tracker tracker = getTracker(trackerId);
			Product p = getProduct(product);

            ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);

			HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
			builder.addImpression(p, "Clicked for purchase");
			builder.addProduct(p);
			builder.setProductAction(productAction);

			tracker.send(builder.build());
			Log.i(TAG, "sendProductPurchase("+product.getProductId()+") -> Google Analytics");
		}
	}

	/**
	 * 	Send a product info into Google Analytics.
	 * @param trackerId The tracking identifier for Google Analytics
	 * @param product The product info object
	 */
	public void sendProductDetail(String trackerId, IAPProduct product) {
		if (trackerId == null) {
			Log.e("GAHelper", "sendProductDetail() : failed to send product action. tracker id is null.");
		} else if (product == null) {
			Log.e("GAHelper", "sendProductDetail() : failed to send product action. product is null.");
		} else {
			Tracker tracker = getTracker(trackerId);
			Product p = getProduct(product);

            ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);

			HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
			builder.addImpression(p, "Viewed Detailed information");
			builder.addProduct(p);
			builder.setProductAction(productAction);

			tracker.send(builder.build());
			Log.i(TAG, "sendProductHit("+product.getProductId()+") -> Google Analytics");
		}
	}

	/**
	 * 	Convert in-app product info from IAPProduct to Product instance Google Analytics uses.
	 * @param product The in-app product info object
	 * @return the Product instance to use in Google Analytics
	 */
	public Product getProduct(IAPProduct product) {
		Product p = new Product();
		// An empty or null title falls back to the product id, so the reported name is never blank
		// when an id exists.
		if (product.getTitle() != null && product.getTitle().length() != 0) {
			p.setName(product.getTitle());
		} else {
			p.setName(product.getProductId());
		}
		p.setId(product.getProductId());
		p.setPrice(product.getPrice());
		// One unit of the product; sendPayment() sets the payment's quantity.
		p.setQuantity(1);
		if (iapClient != null)
			p.setVariant(iapClient.getStore());

		return p;
	}

	/**
	 * 	Send a payment info into Google Analytics.
	 * @param trackerId The tracking identifier for Google Analytics
	 * @param product The product info object
	 * @param payment The payment object	
	 */
	public void sendPayment(String trackerId, IAPProduct product, IAPPayment payment) {
		if (trackerId == null) {
			Log.e("GAHelper", "sendPayment() : failed to send payment. tracker id is null.");
		} else if (payment == null) {
			Log.e("GAHelper", "sendPayment() : failed to send payment. payment is null.");
		} else {
			Tracker tracker = getTracker(trackerId);

			Product p = getProduct(product);
			p.setQuantity(payment.getQuantity());

			ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE);
			productAction.setTransactionId(payment.getOrderId());
			if (iapClient != null) {
				productAction.setTransactionAffiliation(iapClient.getStore());
			}

			// Revenue is the item's price times the payment's quantity.
			productAction.setTransactionRevenue(product.getPrice() * payment.getQuantity());

			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Ecommerce", "Purchase");
			builder.addProduct(p);
			builder.setProductAction(productAction);

			// set currency code
			String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();
			// The currency defaults to the US locale's code. If the product's locale has no
			// currency, Currency.getInstance() throws IllegalArgumentException; the exception is
			// only printed, and the default is kept.
			if (product.getCurrencyLocale() != null) { 
				try {
					Currency currency = Currency.getInstance(product.getCurrencyLocale());
					if (currency != null) {
						currencyCode = currency.getCurrencyCode();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			// The currency is set on the tracker rather than on the hit. It must precede send() to
			// reach this hit, and it persists for later hits on the same tracker.
			tracker.set("&cu", currencyCode);

			tracker.send(builder.build());
			Log.i(TAG, "sendPayment("+payment.getProductId()+") -> Google Analytics");
		}
	}
	
	/**
	 * 	Send a event info into Google Analytics.
	 * @param trackerId The tracking identifier for Google Analytics
	 * @param category The event category
	 * @param action The action to send along
	 * @param label The label to send along
	 * @param value A non-negative number to send along
	 */
	public void sendEvent(String trackerId, String category, String action, String label, long value) {
		if (trackerId == null) {
			Log.e("GAHelper", "sendEvent() : failed to send event. tracker id is null.");
		} else if (category == null) {
			Log.e("GAHelper", "sendEvent() : failed to send event. category is null.");
		} else if (action == null) {
			Log.e("GAHelper", "sendEvent() : failed to send event. action is null.");
		} else {
			Tracker tracker = getTracker(trackerId);
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
			builder.setCategory(category);
			builder.setAction(action);
			// An empty label is left unset rather than sent as an empty string.
			if (label != null && label.length() > 0)
				builder.setLabel(label);
			builder.setValue(value);
			
			tracker.send(builder.build());
			Log.i(TAG, "sendEvent("+category+","+action+") -> Google Analytics");
		}
	}

	/**
	 * 	Send a timing interval into Google Analytics.
	 * @param trackerId The tracking identifier for Google Analytics
	 * @param category The timing category to send along
	 * @param time Time interval in seconds
	 * @param name This may be used to add a sample tag to the hit
	 * @param label This may be used to add a sublabel to the hit
	 */
	public void sendTiming(String trackerId, String category, double time, String name, String label) {
		if (trackerId == null) {
			Log.e("GAHelper", "sendTiming() : failed to send timing event. tracker id is null.");
		} else if (category == null) {
			Log.e("GAHelper", "sendTiming() : failed to send timing event. category is null.");
		} else {
			Tracker tracker = getTracker(trackerId);
			
			// Seconds are converted to milliseconds and truncated by the long cast. For example,
			// 1.2345 s becomes 1234 ms.
			HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder();
			builder.setCategory(category);
			// time unit is milli-seconds.
			builder.setValue((long)(time * 1000.0));
			// An empty name or label is left off the hit.
			if (name != null && name.length() > 0)
				builder.setVariable(name);
			if (label != null && label.length() > 0)
				builder.setLabel(label);
			
			tracker.send(builder.build());
			Log.i(TAG, "sendTiming("+category+","+time+") -> Google Analytics");
		}
	}
}
