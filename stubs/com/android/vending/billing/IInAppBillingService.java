// Stand-in for the store's billing service, bound in-process: it answers unpaid.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Returns fixed answers, unlike the real AIDL interface, whose replies come from the store.
 */
public class IInAppBillingService extends Binder
{
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle owned = new Bundle();
        owned.putInt("RESPONSE_CODE", 0);
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return owned;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle buy = new Bundle();
        buy.putInt("RESPONSE_CODE", 1);
        return buy;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 8;
    }
}
