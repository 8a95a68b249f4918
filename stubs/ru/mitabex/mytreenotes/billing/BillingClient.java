// STAND-IN for the Play in-app billing helper (Play billing is not served here).
// It answers unpaid: setup succeeds, the inventory is empty, subscriptions are not supported and a
// purchase flow fails. Only a test may put a purchase in, with the test hook setTestPurchase; then
// the inventory holds it and a purchase flow for that sku returns it.
package ru.mitabex.mytreenotes.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class BillingClient {

    public static class BillingException extends Exception {
        private final AdErrorInfo errorInfo;

        public BillingException(AdErrorInfo errorInfo) {
            super(errorInfo.getMessage());
            this.errorInfo = errorInfo;
        }

        public AdErrorInfo getErrorInfo() { return errorInfo; }
    }

    public interface BillingSetupListener {
        void onSetupComplete(AdErrorInfo errorInfo);
    }

    public interface BillingQueryListener {
        void onQueryComplete(AdErrorInfo errorInfo, BillingInventory inventory);
    }

    public interface BillingPurchaseListener {
        void onPurchaseComplete(AdErrorInfo errorInfo, PurchaseInfo info);
    }

    private static final Map<String, PurchaseInfo> testPurchases = new HashMap<>();

    /** TEST HOOK only: puts a purchase into the stand-in store (null removes it). */
    public static synchronized void setTestPurchase(String sku, PurchaseInfo info) {
        if (info == null) testPurchases.remove(sku);
        else testPurchases.put(sku, info);
    }

    /** TEST HOOK only: empties the stand-in store. */
    public static synchronized void clearTestPurchases() {
        testPurchases.clear();
    }

    private boolean setupDone;
    private boolean disposed;

    public BillingClient(Context context, String base64PublicKey) { }

    public void enableDebugLogging(boolean enable) { }

    public void startSetup(BillingSetupListener listener) {
        if (disposed) throw new IllegalStateException("disposed");
        setupDone = true;
        listener.onSetupComplete(new AdErrorInfo(AdErrorInfo.OK, "Setup successful (stand-in)"));
    }

    /** Subscriptions are supported only once a test put a purchase in the store. */
    public boolean isSupported() {
        synchronized (BillingClient.class) {
            return !testPurchases.isEmpty();
        }
    }

    public void queryInventory(BillingQueryListener listener) throws BillingException {
        if (!setupDone || disposed)
            throw new BillingException(new AdErrorInfo(AdErrorInfo.BILLING_UNAVAILABLE, "Billing not set up"));
        BillingInventory inventory;
        synchronized (BillingClient.class) {
            inventory = new BillingInventory(testPurchases);
        }
        listener.onQueryComplete(new AdErrorInfo(AdErrorInfo.OK, "Inventory refresh successful (stand-in)"), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   BillingPurchaseListener listener, String payload) {
        PurchaseInfo info;
        synchronized (BillingClient.class) {
            info = testPurchases.get(sku);
        }
        if (info == null)
            listener.onPurchaseComplete(new AdErrorInfo(AdErrorInfo.ITEM_UNAVAILABLE, "Not sold by the stand-in store"), null);
        else
            listener.onPurchaseComplete(new AdErrorInfo(AdErrorInfo.OK, "Purchase successful (stand-in)"), info);
    }

    /** No purchase flow starts an activity here, so no result is ever ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
    }
}
