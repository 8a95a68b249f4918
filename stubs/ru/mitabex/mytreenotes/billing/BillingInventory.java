// STAND-IN for the Play in-app billing helper's inventory (Play billing is not served here).
// It holds only what a test put in with BillingClient.setTestPurchase; otherwise it is empty (unpaid).
package ru.mitabex.mytreenotes.billing;

import java.util.HashMap;
import java.util.Map;

public class BillingInventory {
    private final Map<String, PurchaseInfo> purchases;

    BillingInventory(Map<String, PurchaseInfo> purchases) {
        this.purchases = new HashMap<>(purchases);
    }

    /** The purchase of sku, or null when it is not owned. */
    public PurchaseInfo getPurchaseInfo(String sku) { return purchases.get(sku); }
}
