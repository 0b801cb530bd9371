/*
 * Wraps one purchase record, keeping the raw JSON and signature as given and parsing the JSON once
 * in the constructor so that the getters can read fields from it.
 */
package com.ixrodex.purchaselib;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
    String mOriginalJson;
    String mSignature;
    JSONObject mJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Malformed data throws JSONException here, so no Purchase is made from it; IabHelper
        // turns that into response -1002.
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    /**
     * The opt getters return an empty string or 0 for a missing key instead of throwing.
     */
    public String getOrderId() { return mJson.optString("orderId"); }
    public String getPackageName() { return mJson.optString("packageName"); }
    public String getSku() { return mJson.optString("productId"); }
    public long getPurchaseTime() { return mJson.optLong("purchaseTime"); }
    public int getPurchaseState() { return mJson.optInt("purchaseState"); }
    public String getDeveloperPayload() { return mJson.optString("developerPayload"); }
    public String getToken() { return mJson.optString("purchaseToken"); }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
}
