// Stand-in for the Google Play in-app billing helper (the IabHelper sample code; not served by any registry): only the members the app calls.
// No Purchase is ever produced by the stand-in helper.
package com.gv.utils.google.billing;

import java.io.Serializable;

public class Purchase implements Serializable {

    private String orderId;
    private String sku;
    private String developerPayload;
    private String originalJson;
    private String signature;

    public Purchase(String orderId, String sku, String developerPayload, String originalJson, String signature) {
        this.orderId = orderId;
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase [orderId=" + orderId + ", sku=" + sku + ", payload=" + developerPayload + "]";
    }
}
