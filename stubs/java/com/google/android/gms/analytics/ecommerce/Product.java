package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v4's ecommerce Product (see GoogleAnalytics).
 */
public class Product {

    private final Map<String, String> params = new HashMap<String, String>();

    /**
     * Only five Product fields are kept; the library also has brand, category, coupon and
     * position.
     */
    public Product setId(String value) {
        params.put("id", value);
        return this;
    }

    public Product setName(String value) {
        params.put("nm", value);
        return this;
    }

    public Product setPrice(double value) {
        params.put("pr", String.valueOf(value));
        return this;
    }

    public Product setQuantity(int value) {
        params.put("qt", String.valueOf(value));
        return this;
    }

    public Product setVariant(String value) {
        params.put("va", value);
        return this;
    }

    /**
     * The product's parameters, each name behind the given prefix (e.g. "&pr1").
     */
    public Map<String, String> build(String prefix) {
        Map<String, String> hit = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            hit.put(prefix + entry.getKey(), entry.getValue());
        }
        return hit;
    }
}
