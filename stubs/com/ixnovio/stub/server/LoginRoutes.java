package com.ixnovio.stub.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in's accounts and logins: an in-memory account store (8-character user ids, a
 * password, a nickname, an email or a phone number, a gender and an avatar) with each account's
 * login token and session. It answers sign-ups (by phone with a code, by email; the password
 * comes in a JSON body) and the profile upload, account, token, one-click, single sign-on and
 * channel logins, session updates and logouts, and sets the k9lg_cookie of the session on a
 * login; it plays the SMS and mail service too, keeping the codes it sends (a test reads them with
 * codeFor) and printing them.
 * It starts with one account, player@example.com / secret12.
 */
public class LoginRoutes {

    public static class Account {
        public final String uid;
        public volatile String password;
        public volatile String nickname;
        public volatile String email;
        public volatile String phone;
        public volatile boolean weak;
        /** 0 other, 1 male, 2 female. */
        public volatile int gender;
        public volatile byte[] avatar;
        public volatile String token;
        public volatile String session;
        /** The social network accounts bound to it: network pid to the user's id there. */
        public final Map<String, String> bound = new ConcurrentHashMap<String, String>();

        Account(String uid, String password, String nickname) {
            this.uid = uid;
            this.password = password;
            this.nickname = nickname;
        }
    }

    private static final AtomicInteger nextUid = new AtomicInteger(10000001);
    static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** The codes sent, by phone number or email. */
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

    static void install(StubServer server) {
        if (accounts.isEmpty()) {
            addAccount("player@example.com", "secret12", "Player One");
        }
        server.route("/api/lg/lg_np", call -> {
            Account account = find(call.param("username"));
            if (account == null || !account.password.equals(call.param("password"))) {
                return refuse(1, "The account or the password is wrong.");
            }
            return login(call, account, "Welcome back, " + account.nickname + "!");
        });
        server.route("/api/lg/lg_t", call -> {
            Account account = withToken(call.param("uid"), call.param("token"));
            if (account == null) {
                return refuse(2, "Your login has expired. Please log in again.");
            }
            return login(call, account, "Welcome back, " + account.nickname + "!");
        });
        server.route("/api/lg/sso_lg", call -> {
            Account account = withToken(call.param("uid"), call.param("logintoken"));
            if (account == null) {
                return refuse(2, "That account's login has expired. Please log in with your password.");
            }
            return login(call, account, "Welcome, " + account.nickname + "!");
        });
        server.route("/api/elg/easy_lg", call -> {
            Account account = create(UUID.randomUUID().toString(), null);
            account.nickname = "Guest " + account.uid;
            account.weak = true;
            return login(call, account, "Welcome, " + account.nickname + "! Sign up to keep your progress.");
        });
        server.route("/api/plg/lg", call -> {
            String key = call.param("pid") + ":" + call.param("puid");
            Account account = find(key);
            if (account == null) {
                account = create(UUID.randomUUID().toString(), call.param("puid"));
                account.email = key;
            }
            return login(call, account, "Welcome, " + account.nickname + "!");
        });
        server.route("/api/auth/update_session", call -> {
            Account account = withToken(call.param("uid"), call.param("token"));
            if (account == null) {
                return refuse(2, "Your login has expired. Please log in again.");
            }
            account.session = UUID.randomUUID().toString();
            call.setCookie = "k9lg_cookie=" + account.session + "; Path=/";
            return new JSONObject().put("status", new JSONObject().put("error", 0).put("msg", "")
                    .put("session_id", account.session).put("expire_t2", now() + 86400));
        });
        server.route("/api/reg/phone_reg", call -> {
            if (find(call.param("phone")) != null) {
                return refuse(1, "This phone number already has an account.");
            }
            sendCode(call.param("phone"));
            return new JSONObject().put("status", new JSONObject().put("error", 0)
                    .put("msg", "A code was sent to " + call.param("phone") + ".").put("interval", 60));
        });
        server.route("/api/reg/phone_verify", call -> {
            if (!checkCode(call.param("phone"), call.param("code"))) {
                return refuse(3, "The code is wrong or has expired.");
            }
            Account account = create(call.body.optString("password"), null);
            account.nickname = "Player " + account.uid;
            account.phone = call.param("phone");
            return login(call, account, "Welcome, " + account.nickname + "!");
        });
        server.route("/api/reg/email_reg", call -> {
            if (find(call.param("email")) != null) {
                return refuse(1, "This email already has an account.");
            }
            Account account = create(call.body.optString("password"), null);
            account.nickname = "Player " + account.uid;
            account.email = call.param("email");
            return login(call, account, "Welcome, " + account.nickname + "!");
        });
        // The profile, as a multipart form: nickname (URL-encoded), sex, and the avatar as thumb.
        server.route("/user/info_upload/upload", call -> {
            Account account = accounts.get(String.valueOf(call.param("uid")));
            if (account == null) {
                return new JSONObject().put("error", 1).put("msg", "No such user.");
            }
            JSONObject answer = new JSONObject().put("error", 0).put("msg", "Your profile is saved.");
            if (call.form.containsKey("nickname")) {
                account.nickname = java.net.URLDecoder.decode(call.form.get("nickname"), "UTF-8");
                account.gender = Integer.parseInt(call.form.get("sex"));
                answer.put("wel_msg", "Welcome, " + account.nickname + "!");
            }
            if (call.files.containsKey("thumb")) {
                account.avatar = call.files.get("thumb");
                answer.put("thumb", server.url() + "/user/avatar/" + account.uid + ".jpg");
            }
            return answer;
        });
        server.route("/user/avatar", call -> {
            Account account = accounts.get(call.path.substring(call.path.lastIndexOf('/') + 1).replace(".jpg", ""));
            if (account == null || account.avatar == null) {
                call.status = 404;
                return "";
            }
            call.contentType = "image/jpeg";
            return account.avatar;
        });
        server.route("/api/pwd/get_verify_code", call -> {
            if (find(call.param("name")) == null) {
                return refuse(1, "No account uses this phone number or email.");
            }
            sendCode(call.param("name"));
            return new JSONObject().put("status", new JSONObject().put("error", 0)
                    .put("msg", "A code was sent to " + call.param("name") + ".").put("interval", 60));
        });
        server.route("/api/pwd/reset_pwd", call -> {
            Account account = find(call.param("name"));
            if (account == null || !checkCode(call.param("name"), call.param("code"))) {
                return refuse(3, "The code is wrong or has expired.");
            }
            account.password = call.param("password");
            account.token = null;
            account.session = null;
            return new JSONObject().put("status", new JSONObject().put("error", 0).put("msg", "Your password is reset."));
        });
        server.route("/api/auth/logout", call -> {
            Account account = withToken(call.param("uid"), call.param("token"));
            if (account == null) {
                return refuse(2, "Not logged in.");
            }
            account.token = null;
            account.session = null;
            return new JSONObject().put("status", new JSONObject().put("error", 0).put("msg", "Logged out."));
        });
    }

    /** Sends a new code to the phone number or email, as a text message or a mail. */
    static String sendCode(String name) {
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        codes.put(name, code);
        System.out.println("StubServer: " + (name.contains("@") ? "mail" : "text message") + " to " + name + ": your code is " + code);
        return code;
    }

    /** Whether the code is the one last sent to the name; a right code is used up. */
    static boolean checkCode(String name, String code) {
        return code != null && codes.remove(name, code);
    }

    public static String codeFor(String name) {
        return codes.get(name);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The account with this user id, email or phone number. */
    static Account find(String name) {
        if (name == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (name.equals(account.uid) || name.equalsIgnoreCase(String.valueOf(account.email)) || name.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private static Account withToken(String uid, String token) {
        Account account = uid == null ? null : accounts.get(uid);
        return account != null && token != null && token.equals(account.token) ? account : null;
    }

    static Account create(String password, String nickname) {
        Account account = new Account(String.valueOf(nextUid.getAndIncrement()), password, nickname);
        accounts.put(account.uid, account);
        return account;
    }

    static JSONObject refuse(int error, String msg) throws Exception {
        return new JSONObject().put("status", new JSONObject().put("error", error).put("msg", msg));
    }

    /** Starts a session for the account, with a new login token, and answers the login fields. */
    static JSONObject login(StubServer.Call call, Account account, String msg) throws Exception {
        account.token = UUID.randomUUID().toString().replace("-", "");
        account.session = UUID.randomUUID().toString().replace("-", "");
        call.setCookie = "k9lg_cookie=" + account.session + "; Path=/";
        return new JSONObject().put("status", new JSONObject().put("error", 0).put("msg", msg)
                .put("uid", account.uid).put("nickname", account.nickname)
                .put("login_token", account.token).put("expire_t1", now() + 30 * 86400)
                .put("session_id", account.session).put("expire_t2", now() + 86400)
                .put("isweak", account.weak ? 1 : 0));
    }

    /** An account that signs in with its email; answers its user id. */
    public static String addAccount(String email, String password, String nickname) {
        Account account = create(password, nickname);
        account.email = email;
        return account.uid;
    }

    /** A login token for the account, as a login on another device would give it. */
    public static String issueToken(String uid) {
        Account account = accounts.get(uid);
        account.token = UUID.randomUUID().toString().replace("-", "");
        return account.token;
    }

    public static Account account(String uid) {
        return accounts.get(uid);
    }
}
