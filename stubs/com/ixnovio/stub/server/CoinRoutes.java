package com.ixnovio.stub.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's open platform for a logged-in user: users' profiles (/user/get, from the account
 * store), each user's coin balance (credited by the host, a test or the start: that is not a
 * purchase), and the transactions a game applies and confirms, which lower it. A request is the
 * user's when it carries the session cookie of the user's login.
 */
public class CoinRoutes {

    private static final Map<String, Long> balances = new ConcurrentHashMap<String, Long>();
    /** Applied, not yet confirmed: bill id to { uid, amount }. */
    private static final Map<String, String[]> bills = new ConcurrentHashMap<String, String[]>();

    /** Users whose profile is answered without bind_info, as a test sets. */
    public static final Set<String> withoutBindInfo = ConcurrentHashMap.newKeySet();

    static void install(final StubServer server) {
        server.route("/user/get", call -> {
            LoginRoutes.Account account = signedIn(call);
            if (account == null) {
                return expired();
            }
            LoginRoutes.Account user = "me".equals(call.param("val")) ? account : LoginRoutes.account(call.param("val"));
            if (user == null) {
                return new JSONObject().put("error", 21).put("msg", "No such user.");
            }
            return new JSONObject().put("error", 0).put("user", new JSONObject()
                    .put("user_id", user.uid).put("nickname", user.nickname)
                    .put("sex", String.valueOf(user.gender)).put("birthday", "")
                    .put("thumb", user.avatar == null ? "" : server.url() + "/user/avatar/" + user.uid + ".jpg")
                    .put("bind_info", withoutBindInfo.contains(user.uid) ? null : new JSONObject().put("fb", user.bound.containsKey("1") ? 1 : 0)
                            .put("gplus", user.bound.containsKey("2") ? 1 : 0)
                            .put("twitter", user.bound.containsKey("3") ? 1 : 0)));
        });
        server.route("/charge/balance/get_balance", call -> {
            LoginRoutes.Account account = signedIn(call);
            if (account == null) {
                return expired();
            }
            return new JSONObject().put("error", 0).put("balance", balance(account.uid));
        });
        server.route("/billing/apply_transaction", call -> {
            LoginRoutes.Account account = signedIn(call);
            if (account == null) {
                return expired();
            }
            long amount = Long.parseLong(call.param("quantity")) * Long.parseLong(call.param("unitprice"));
            if (balance(account.uid) < amount) {
                return new JSONObject().put("error", 152).put("msg", "Not enough coins.");
            }
            String billId = UUID.randomUUID().toString().replace("-", "");
            bills.put(billId, new String[] { account.uid, String.valueOf(amount) });
            return new JSONObject().put("error", 0).put("bill_id", billId);
        });
        server.route("/billing/comfirm_transaction", call -> {
            LoginRoutes.Account account = signedIn(call);
            if (account == null || !call.param("sid").equals(account.session)) {
                return expired();
            }
            String[] bill = bills.get(call.param("billid"));
            if (bill == null || !bill[0].equals(account.uid)) {
                return new JSONObject().put("error", 31).put("msg", "No such bill.");
            }
            long amount = Long.parseLong(bill[1]);
            if (balance(account.uid) < amount) {
                return new JSONObject().put("error", 152).put("msg", "Not enough coins.");
            }
            bills.remove(call.param("billid"));
            balances.put(account.uid, balance(account.uid) - amount);
            return new JSONObject().put("error", 0).put("bill_id", call.param("billid"));
        });
    }

    /** The account whose login session the request's cookie carries, if it is the uid's. */
    static LoginRoutes.Account signedIn(StubServer.Call call) {
        LoginRoutes.Account account = LoginRoutes.account(call.param("uid"));
        String cookie = call.cookie == null ? "" : call.cookie;
        return account != null && account.session != null && cookie.contains("k9lg_cookie=" + account.session)
                ? account : null;
    }

    private static JSONObject expired() throws Exception {
        return new JSONObject().put("error", 1).put("msg", "Your session has expired. Please log in again.");
    }

    public static long balance(String uid) {
        Long balance = balances.get(uid);
        return balance == null ? 0 : balance;
    }

    /** The host's part: coins put on an account. */
    public static void credit(String uid, long coins) {
        balances.put(uid, balance(uid) + coins);
    }
}
