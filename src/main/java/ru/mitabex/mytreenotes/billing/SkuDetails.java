/*
 * Parses a product-details JSON string into immutable fields and keeps the raw string for
 * toString. Absent keys become empty strings or 0 through org.json's opt methods, while malformed
 * JSON makes the constructor throw JSONException.
 */
package ru.mitabex.mytreenotes.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String skuType;
    private final String skuDetailsJson;
    private final String productId;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;

    public SkuDetails(String skuType, String skuDetailsJson) throws JSONException {
        this.skuType = skuType;
        this.skuDetailsJson = skuDetailsJson;
        JSONObject o = new JSONObject(skuDetailsJson);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        // The price is kept in micros as stored, so 1990000 would mean 1.99 of the currency;
        // nothing converts it here.
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + skuDetailsJson;
    }

    public String getProductId() {
        return productId;
    }
}
