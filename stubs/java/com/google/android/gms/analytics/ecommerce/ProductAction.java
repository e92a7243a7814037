package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v4's ecommerce ProductAction (see GoogleAnalytics).
 */
public class ProductAction {

    /**
     * The library also has add, checkout and refund actions, and tax and shipping setters.
     */
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_DETAIL = "detail";
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> params = new HashMap<String, String>();

    public ProductAction(String action) {
        params.put("&pa", action);
    }

    public ProductAction setTransactionId(String value) {
        params.put("&ti", value);
        return this;
    }

    public ProductAction setTransactionAffiliation(String value) {
        params.put("&ta", value);
        return this;
    }

    public ProductAction setTransactionRevenue(double value) {
        params.put("&tr", String.valueOf(value));
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(params);
    }
}
