/*
 * Runs the activity under Robolectric against an in-process billing service and checks the first
 * message it logs under the "Unity" tag, plus the unbinding on destroy. One test uses a store that
 * reports an owned coin and expects a consume result, one buys from the default store and expects
 * its response, and one checks that destroying the activity unbinds a service connection.
 */
package com.ixrodex.purchaselib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    // Paid, as only a test may make it
    static class PaidStore extends IInAppBillingService
    {
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = super.getPurchases(apiVersion, packageName, type, continuationToken);
            // This record has no purchaseToken, so consuming it sends getToken's default for a
            // missing key.
            owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"orderId\":\"A1\",\"productId\":\"coin_1000\"}");
            // Adds a signature so both lists keep the same length, which queryInventoryAsync
            // relies on when pairing entries by index.
            owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("");
            return owned;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return 0;
        }
    }

    void start(IInAppBillingService store) {
        // Makes bindService connect to this store object, which onServiceConnected then casts to
        // IInAppBillingService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, store);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    String sentToUnity() {
        return ShadowLog.getLogsForTag("Unity").get(0).msg;
    }

    @Test
    public void startConsumesOwnedCoin() {
        start(new PaidStore());
        // The first 83 characters are exactly the expected text, so anything the message holds
        // after the Sku value is not checked.
        assertEquals("GoogleIABManager.InAppConsumeResult_J: {\"Result\":0,\"OrderID\":\"A1\",\"Sku\":\"coin_1000\"", sentToUnity().substring(0, 83));
    }

    @Test
    public void buyUnpaidReportsResponse() {
        start(new IInAppBillingService());
        // The default store answers the buy request with 1, so launchPurchaseFlow reports that
        // code without launching anything.
        MainActivity.InAppBuyItem_U("coin_1000");
        assertEquals("GoogleIABManager.InAppBuyItemResult_J: 1", sentToUnity());
    }

    @Test
    public void shutdownUnbindsStore() {
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // Expects exactly one connection to be unbound after destroy.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
