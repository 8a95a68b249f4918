/*
 * Parses one purchase record from a JSON string into fields and keeps the raw JSON, its type label
 * and the signature with them. The constructor does all the work, and the getters only read back
 * what it stored. Missing keys do not fail, because org.json's opt methods give an empty string,
 * zero or false instead.
 */
package ru.mitabex.mytreenotes.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {
    String purchaseType;
    String purchaseData;
    String orderId;
    String mPackageName;
    String productId;
    long purchaseTime;
    int purchaseState;
    String developerPayload;
    String purchaseToken;
    boolean autoRenewing;
    String signature;

    public PurchaseInfo(String purchaseType, String purchaseData, String signature) throws JSONException {
        this.purchaseType = purchaseType;
        this.purchaseData = purchaseData;
        // Malformed purchaseData throws JSONException here, so the constructor fails before any
        // parsed field is set.
        JSONObject o = new JSONObject(purchaseData);
        orderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        productId = o.optString("productId");
        // Read as a long with no unit conversion; an absent key gives 0.
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // "token" takes precedence, "purchaseToken" is the fallback
        purchaseToken = o.optString("token", o.optString("purchaseToken"));
        autoRenewing = o.optBoolean("autoRenewing");
        this.signature = signature;
    }

    public String getPackageName() { return mPackageName; }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + purchaseType + "):" + purchaseData;
    }

    public String getPurchaseType() {
        return this.purchaseType;
    }

    public long getPurchaseTime() {
        return this.purchaseTime;
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    public String getProductId() {
        return productId;
    }
}
