package com.ixnovio.stub.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's store orders (/charge/router/dispatch). apply_order records a logged-in user's
 * order of a store product for the game's own order id (3rd_order_id) and answers the intent that
 * opens the charge activity for the in-app purchase; comfirm_order settles the order when the
 * store's purchase data it carries is a purchase of that product for that order, and answers the
 * game's order id.
 */
public class ChargeRoutes {

    /** An order: uid, the game's order id, the product, and whether it is settled. */
    private static class Order {
        String uid;
        String thirdOrderId;
        String productId;
        volatile boolean settled;
    }

    private static final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();

    static void install(StubServer server) {
        server.route("/charge/router/dispatch", call -> {
            LoginRoutes.Account account = CoinRoutes.signedIn(call);
            if (account == null) {
                return new JSONObject().put("error", 1).put("msg", "Your session has expired. Please log in again.")
                        .put("message", "Your session has expired. Please log in again.");
            }
            if ("apply_order".equals(call.param("method"))) {
                if (call.param("product_id") == null) {
                    return new JSONObject().put("error", 21).put("msg", "Only store products are sold here.");
                }
                Order order = new Order();
                order.uid = account.uid;
                order.thirdOrderId = call.param("3rd_order_id");
                order.productId = call.param("product_id");
                String orderId = UUID.randomUUID().toString().replace("-", "");
                orders.put(orderId, order);
                return new JSONObject().put("error", 0).put("orderid", orderId).put("intent",
                        "#Intent;component=<packagename>/com.ixnovio.platform.dashboard.activity.KNPlatformChannelActivity;"
                                + "S.type=iab;S.productid=" + order.productId + ";S.orderid=" + orderId + ";end");
            }
            if ("comfirm_order".equals(call.param("method"))) {
                Order order = orders.get(String.valueOf(call.param("orderid")));
                if (order == null || !order.uid.equals(account.uid)) {
                    return new JSONObject().put("error", 31).put("message", "No such order.");
                }
                String data = call.form.get("purchase_data");
                JSONObject purchase = data == null ? new JSONObject() : new JSONObject(data);
                if (!call.param("orderid").equals(purchase.optString("developerPayload"))
                        || !order.productId.equals(purchase.optString("productId")) || purchase.optInt("purchaseState", -1) != 0) {
                    return new JSONObject().put("error", 32).put("message", "The order has not been paid.");
                }
                order.settled = true;
                return new JSONObject().put("error", 0).put("orderid", call.param("orderid")).put("3rd_orderid", order.thirdOrderId);
            }
            return new JSONObject().put("error", 40).put("msg", "No such method.");
        });
    }

    /** Whether the user's order with this game order id is settled. */
    public static boolean settled(String uid, String thirdOrderId) {
        for (Order order : orders.values()) {
            if (order.uid.equals(uid) && order.thirdOrderId.equals(thirdOrderId)) {
                return order.settled;
            }
        }
        return false;
    }
}
