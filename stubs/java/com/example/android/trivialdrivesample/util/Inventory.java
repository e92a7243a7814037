package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Google Play billing stand-in (see IabHelper): the answer to an inventory query.
 */
public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    /**
     * The sample's Inventory starts empty and is filled through add methods instead.
     */
    Inventory(Map<String, SkuDetails> skuMap, List<Purchase> purchases) {
        this.skuMap.putAll(skuMap);
        this.purchases.addAll(purchases);
    }

    public boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases);
    }
}
