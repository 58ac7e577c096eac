/*
 * Mutable pair of one purchase's product id and order id; both are null until set.
 */
package com.ixnovio.platform.dashboard.recharge;

/**
 * A product being bought: the store's product id and the platform's order id for it.
 */
public class ProductItemModel {

    private String id;
    private String orderId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
