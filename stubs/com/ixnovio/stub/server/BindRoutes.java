package com.ixnovio.stub.server;

import org.json.JSONObject;

/**
 * The stand-in's social network binding (/api/bind/save_tp_info): a logged-in user's request
 * binds the network account it names (pid, the network's id; puid, the user's id there) to the
 * user's account in LoginRoutes' store.
 */
public class BindRoutes {

    static void install(StubServer server) {
        server.route("/api/bind/save_tp_info", call -> {
            LoginRoutes.Account account = CoinRoutes.signedIn(call);
            if (account == null) {
                return LoginRoutes.refuse(2, "Your login has expired. Please log in again.");
            }
            String pid = call.form.get("pid");
            String puid = call.form.get("puid");
            if (pid == null || puid == null || puid.isEmpty()) {
                return LoginRoutes.refuse(3, "No account to bind.");
            }
            account.bound.put(pid, puid);
            return new JSONObject().put("status", new JSONObject().put("error", 0).put("msg", "The account is bound."));
        });
    }
}
