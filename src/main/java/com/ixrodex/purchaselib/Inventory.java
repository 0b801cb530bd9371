/*
 * Maps each SKU to its Purchase; an unknown SKU gives null.
 */
package com.ixrodex.purchaselib;

import java.util.HashMap;

public class Inventory
{
    HashMap<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
