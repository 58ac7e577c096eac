/*
 * Holds, unchanged after construction, the game's order id and the store's product id for one
 * charge.
 */
package com.ixnovio.platform.api.charge;

/**
 * What a game charges for with the store: the game's own order id and the store's product id.
 */
public class ChargeItem {

    private final String orderId;
    private final String productId;

    public ChargeItem(String orderId, String productId) {
        this.orderId = orderId;
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }
}
