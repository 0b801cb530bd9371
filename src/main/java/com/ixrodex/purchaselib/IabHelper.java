/*
 * Wraps the store's in-app billing service for one context: startSetup binds to it and keeps the
 * binder in mService once connected, after which the inventory, buy and consume calls use that
 * binder and report back through listener callbacks carrying an IabResult. A purchase takes two
 * steps: launchPurchaseFlow remembers the request code and listener, then the caller must pass the
 * activity result to handleActivityResult, which parses the bought item and completes that
 * listener. Every store call uses API version 3 and the "inapp" item type. dispose unbinds the
 * connection that startSetup made.
 */
package com.ixrodex.purchaselib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

public class IabHelper
{
    Context mContext;
    boolean mDebugLog;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = (IInAppBillingService) service;
                // The listener gets 0 only when a binder actually arrives.
                listener.onIabSetupFinished(new IabResult(mService == null ? 3 : 0, "Setup"));
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // If binding cannot start, the listener fails at once with 3 and no connection callback
        // follows.
        if (!mContext.bindService(bind.setPackage("com.android.vending"), mServiceConn, Context.BIND_AUTO_CREATE))
            listener.onIabSetupFinished(new IabResult(3, "Setup"));
    }

    public void dispose() {
        // mServiceConn is set only by startSetup, so this assumes setup was started.
        mContext.unbindService(mServiceConn);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        // Requires a connected service, since mService stays null until onServiceConnected; the
        // null continuation token asks for the first page only, and the listener is called before
        // this method returns.
        Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
        IabResult result = new IabResult(owned.getInt("RESPONSE_CODE"), "Inventory");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        try {
            // The loop runs only on success and pairs the data and signature lists by index, so
            // both must have the same length; the test's paid store adds one entry to each, giving
            // one Purchase keyed by "coin_1000".
            for (int i = 0; result.isSuccess() && i < signatures.size(); i++) {
                Purchase purchase = new Purchase(owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(i), signatures.get(i));
                inv.mPurchaseMap.put(purchase.getSku(), purchase);
            }
        } catch (JSONException e) {
            // A malformed entry replaces the response with -1002, but purchases parsed before it
            // stay in inv.
            result = new IabResult(-1002, "Inventory");
        }
        listener.onQueryInventoryFinished(result, inv);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (mDebugLog) Log.d("IabHelper", "Buying " + sku);
        // Unlike the other store calls, a missing binder is handled here and reported as response
        // 3.
        Bundle buy = mService == null ? null : mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
        int response = buy == null ? 3 : buy.getInt("RESPONSE_CODE");
        try {
            if (response == 0) {
                // Stored only once the buy screen is launched, so handleActivityResult ignores
                // results for any other request code.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, null, 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            // Reported when the buy intent cannot be sent.
            response = -1004;
        }
        listener.onIabPurchaseFinished(new IabResult(response, "Purchase"), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the caller handle results that are not meant for this helper.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        // A null intent gives 1; otherwise the RESPONSE_CODE extra is used, falling back to 0 for
        // RESULT_OK and 1 otherwise, so RESULT_CANCELED with no extra gives 1.
        int response = data == null ? 1 : data.getIntExtra("RESPONSE_CODE", resultCode == Activity.RESULT_OK ? 0 : 1);
        Purchase purchase = null;
        try {
            if (response == 0)
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        } catch (JSONException e) {
            response = -1002;
        }
        mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Purchase"), purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        // Consumes by the purchase token; the listener receives the service's code unchanged, for
        // example 0 from the test's paid store or 8 from the default stub.
        int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
        listener.onConsumeFinished(purchase, new IabResult(response, "Consume"));
    }
}
