/*
 * Immutable value for one line of a coin sale. Every field is set once in the constructor and only
 * read afterwards. Nothing is checked, so zero or negative numbers and null strings are kept as
 * given.
 */
package com.ixnovio.platform.api.transaction;

/**
 * What a game sells for the platform's coins: a quantity of one product at a unit price in
 * coins, with the game's own bill id.
 */
public class BillingItem {

    private final int quantity;
    private final int unitPrice;
    private final String thirdBillingId;
    private final String productId;
    private final String productName;
    private final String description;

    /**
     * No total is stored; a caller wanting one multiplies quantity by unitPrice, e.g. 3 items at
     * 20 coins is 60 coins, in int arithmetic.
     */
    public BillingItem(int quantity, int unitPrice, String thirdBillingId, String productId,
            String productName, String description) {
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.thirdBillingId = thirdBillingId;
        this.productId = productId;
        this.productName = productName;
        this.description = description;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public String getThirdBillingId() {
        return thirdBillingId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getDescription() {
        return description;
    }
}
