/*
 * Read-only view of one entry of the store's product details list. Each field is read with
 * optString, so a missing key does not throw.
 */
package com.ixnovio.platform.iab.v3;

import org.json.JSONObject;

/**
 * A store product's details, as the store's billing service gives them.
 */
public class ProductDetail {

    private final String productId;
    private final String title;
    private final String description;
    private final String price;

    public ProductDetail(JSONObject json) {
        productId = json.optString("productId");
        title = json.optString("title");
        description = json.optString("description");
        price = json.optString("price");
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The price as the store shows it, with its currency. */
    public String getPrice() {
        // Display text as the store formats it, not a number to compute with.
        return price;
    }
}
