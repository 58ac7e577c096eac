/*
 * Keeps no state of its own: each request scans every in-memory account, and sent ids with no
 * bound account are left out of "k9ids" rather than reported.
 */
package com.ixnovio.stub.server;

import com.ixnovio.platform.KNInitConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The stand-in's Facebook look-up (/api/fb/get_k9ids): a logged-in user (uid and session cookie)
 * sends Facebook user ids, the multipart field content (Uri-encoded Base64 of a JSON array), and
 * gets back, under "k9ids", the platform id of each of those Facebook users whose account is bound
 * to Facebook (LoginRoutes' store).
 */
public class ShareRoutes {

    static void install(StubServer server) {
        server.route("/api/fb/get_k9ids", call -> {
            if (CoinRoutes.signedIn(call) == null) {
                return LoginRoutes.refuse(2, "Your login has expired. Please log in again.");
            }
            String content = URLDecoder.decode(call.form.get("content"), StandardCharsets.UTF_8).replaceAll("\\s", "");
            JSONArray facebookIds = new JSONArray(new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8));
            JSONObject k9ids = new JSONObject();
            for (LoginRoutes.Account account : LoginRoutes.accounts.values()) {
                String facebookId = account.bound.get(KNInitConfiguration.facebookPid);
                for (int i = 0; facebookId != null && i < facebookIds.length(); i++) {
                    if (facebookId.equals(facebookIds.getString(i))) {
                        k9ids.put(facebookId, account.uid);
                    }
                }
            }
            return new JSONObject().put("status", new JSONObject().put("error", 0).put("msg", "")).put("k9ids", k9ids);
        });
    }
}
