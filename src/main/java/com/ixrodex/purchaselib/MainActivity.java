/*
 * Connects a Unity game to Google Play in-app billing through a shared IabHelper, and reports the
 * results to the Unity object "GoogleIABManager". onCreate builds the helper and starts its setup.
 * When setup succeeds, it queries the inventory, and an owned coin_1000 purchase is consumed.
 * Unity starts a purchase through InAppBuyItem_U. The purchase screen's result comes back through
 * onActivityResult to the helper, which leads to mPurchaseFinishedListener. A successful purchase
 * is then consumed. Only a successful consume sends Unity the purchase JSON through
 * InAppConsumeResult_J. The static fields tie this together: they are set in onCreate, and
 * onDestroy nulls the helper.
 */
package com.ixrodex.purchaselib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity
{
    private final static String LOG_TAG = "GoogleIABManager";
    /**
     * Request code given to launchPurchaseFlow, so the purchase screen's result returns to
     * onActivityResult with this value.
     */
    static final int RC_REQUEST = 10001;

    /**
     * Set in onCreate. The static InAppBuyItem_U uses it as the activity and to reach the purchase
     * listener, so Unity must call in only after onCreate.
     */
    private static MainActivity s_instance;
    static final String SKU_COIN_1000 = "coin_1000"; //실제 인앱결제설정이름과 동일해야 함..

    /**
     * Static so the static entry point can reach it. It is null before onCreate and after
     * onDestroy.
     */
    public static IabHelper mIabHelper;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Log.d(LOG_TAG, "@@@ onQueryInventoryFinished. Result: " + result.toString());

            // A failed query ends here without reading inv.
            if (result.isFailure()) {
                Log.d(LOG_TAG, "@@@ onQueryInventoryFinished - 1");
                return;
            }

            // An owned coin purchase is consumed right away
            Purchase gemPurchase = inv.getPurchase(SKU_COIN_1000);
            // Only this one product is looked up. An owned, unconsumed coin purchase is consumed
            // here, so its consume result reaches Unity just as a new purchase would.
            if (gemPurchase == null)
                Log.d(LOG_TAG, "@@@ SKU_COIN_1000 젬을 구매한적이 없습니다");
            else
                mIabHelper.consumeAsync(inv.getPurchase(SKU_COIN_1000), mConsumeFinishedListener);

            Log.d(LOG_TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.d(LOG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Only a successful result that carries a purchase goes on to consumption. Any other
            // case sends Unity the numeric response code as a string. A purchase rejected by
            // verifyDeveloperPayload sends nothing to Unity.
            if (purchase != null && result.isSuccess()) {
                if (!verifyDeveloperPayload(purchase)) {
                    Log.d(LOG_TAG, "Error purchasing. Authenticity verificatino failed.");
                    return;
                }
                // Unity is not told of the purchase here; it hears only after consumption
                // succeeds, in mConsumeFinishedListener.
                mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);//결제 과금
            }
            else
            {
                UnityPlayer.UnitySendMessage("GoogleIABManager", "InAppBuyItemResult_J", String.valueOf(result.getResponse()));
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            // A failed consumption sends no message to Unity.
            if (result.isSuccess())
            {
                Log.d(LOG_TAG, "@@@ 결제 과금에 성공 해부렸으야~");
                Log.d(LOG_TAG, "@@@ OrderID : " + purchase.getOrderId());
                Log.d(LOG_TAG, "@@@ PackageName : " + purchase.getPackageName());
                Log.d(LOG_TAG, "@@@ PurchaseTime :" + purchase.getPurchaseTime());
                Log.d(LOG_TAG, "@@@ PurchaseState : " + purchase.getPurchaseState());
                Log.d(LOG_TAG, "@@@ developerPayload : " + purchase.getDeveloperPayload());
                Log.d(LOG_TAG, "@@@ PurchaseToken : " + purchase.getToken());
                Log.d(LOG_TAG, "@@@ Siginature : " + purchase.getSignature());

                JSONObject jsonObj = new JSONObject();
                try
                {
                    // The message has the keys Result, OrderID, Sku, purchaseData (the purchase's
                    // raw JSON) and signature. If a put throws, whatever was added so far is still
                    // sent.
                    jsonObj.put("Result", result.getResponse());
                    if( purchase != null)
                    {
                        jsonObj.put("OrderID", purchase.getOrderId());
                        jsonObj.put("Sku", purchase.getSku());
                        jsonObj.put("purchaseData", purchase.getOriginalJson());
                        jsonObj.put("signature", purchase.getSignature());
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                //포지티브일때. 결제성공
                UnityPlayer.UnitySendMessage("GoogleIABManager", "InAppConsumeResult_J", jsonObj.toString());
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "@@@ onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // The helper gets the result first. The base class handles it only when the helper does
        // not claim it.
        if (mIabHelper != null) {
            // Pass on the activity result to the helper for handling
            if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        s_instance = this;

        final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        Log.d(LOG_TAG, "@@@ Creating In-App-Billing helper.");
        mIabHelper = new IabHelper(s_instance, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mIabHelper.enableDebugLogging(true);

        Log.d(LOG_TAG, "@@@ Starting setup.");
        // Setup runs asynchronously, and the inventory query starts only from this callback after
        // setup succeeds. A failed setup stops here, with no message to Unity.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(LOG_TAG, "@@@ Setup finished.");

                if (!result.isSuccess()) {
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mIabHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(LOG_TAG, "@@@ Setup successful. Querying inventory.");
                mIabHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(LOG_TAG, "Destroying helper.");
        // Nulling the field lets a setup callback that arrives late see the helper is gone and
        // skip the inventory query.
        if (mIabHelper != null)
            mIabHelper.dispose();
        mIabHelper = null;
    }

    /**
     * Called from Unity with a store product id. It needs onCreate to have set s_instance and
     * mIabHelper. The outcome arrives later through onActivityResult and
     * mPurchaseFinishedListener.
     */
    public static void InAppBuyItem_U(String strItemId)
    {
        String payload = "";

        // A static method has no this, so the listener is read from the stored activity instance.
        mIabHelper.launchPurchaseFlow(s_instance, strItemId, RC_REQUEST, s_instance.mPurchaseFinishedListener, payload);
    }


    /** Payload verification is not implemented; every purchase is accepted. */
    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }
}
