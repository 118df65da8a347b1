// Stand-in for the Google Play in-app billing helper (the IabHelper sample code; not served by any registry): only the members the app calls.
package com.gv.utils.google.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
