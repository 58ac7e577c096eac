/*
 * Robolectric tests for the platform's Volley-based request classes, run against routes that each
 * test registers on StubServer. send puts a request on a queue built for the game and polls until
 * either the answer listener or the error listener has filled its AtomicReference. Both references
 * keep their values across sends within a test, so a test that sends twice clears the used one
 * first; otherwise the next wait would end at once on the old value. The tests cover JSON answers
 * with their status, server and parse errors, cookies sent back, and multipart uploads that carry
 * the cookies as form fields.
 */
package com.ixnovio.platform.helper.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixnovio.platform.android.volley.Request;
import com.ixnovio.platform.android.volley.ServerError;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.Screen;

/** The platform's own request classes against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private StubServer server;
    private Activity game;
    /**
     * The listeners store results here through method references, and send's wait polls them; a
     * value left over from an earlier send ends the next wait at once.
     */
    private final AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
    private final AtomicReference<VolleyError> error = new AtomicReference<VolleyError>();

    @Before
    public void setUp() {
        server = StubServer.get();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    private void send(Request<?> request) throws Exception {
        // newRequestQueue is called on every send, so each request runs on its own queue.
        Volley.getInstance().newRequestQueue(game).add(request);
        // Ends on either outcome, so a test checks afterwards which reference was filled.
        Screen.waitFor(() -> answer.get() != null || error.get() != null);
    }

    private CustomVolleyRequest get(String path) {
        // Uses an empty header map, and each listener stores its result straight into answer or
        // error.
        return new CustomVolleyRequest(server.url() + path, new HashMap<String, String>(),
                answer::set, error::set);
    }

    @Test
    public void anAnswerReachesTheListenerWithItsStatus() throws Exception {
        // The route reads the path segment after "name", so the path /test/hello/name/ann puts
        // "ann" in the answer.
        server.route("/test/hello", call -> new JSONObject().put("error", 0).put("name", call.param("name")));
        send(get("/test/hello/name/ann"));
        assertNull(error.get());
        assertEquals("ann", answer.get().getString("name"));
        // The route's JSON has no status_code, so the value seen here was added on the client side
        // before reaching the listener.
        assertEquals(200, answer.get().getInt("status_code"));
    }

    @Test
    public void aServerErrorAndANonJsonAnswerReachTheErrorListener() throws Exception {
        server.route("/test/broken", call -> {
            // A 503 with a JSON body still goes to the error listener as a ServerError, and
            // networkResponse keeps that status.
            call.status = 503;
            return new JSONObject().put("error", 1);
        });
        send(get("/test/broken"));
        assertNull(answer.get());
        assertTrue(error.get() instanceof ServerError);
        assertEquals(503, error.get().networkResponse.statusCode);

        // Cleared so the next send waits for a new error instead of returning on this one.
        error.set(null);
        // A plain-text body cannot be parsed as JSON, which gives a ParseError.
        server.route("/test/text", call -> "not json");
        send(get("/test/text"));
        assertNull(answer.get());
        assertTrue(error.get() instanceof com.ixnovio.platform.android.volley.ParseError);
    }

    @Test
    public void theCookieIsKeptAndSentBack() throws Exception {
        server.route("/test/login", call -> {
            // The login route sets a cookie, and whoami echoes the Cookie header it receives,
            // which shows the client stored the cookie and sent it back.
            call.setCookie = "k9pf_cookie=session42";
            return new JSONObject().put("error", 0);
        });
        server.route("/test/whoami", call -> new JSONObject().put("cookie", call.cookie));
        send(get("/test/login"));
        answer.set(null);
        send(get("/test/whoami"));
        assertEquals("k9pf_cookie=session42", answer.get().getString("cookie"));
    }

    @Test
    public void aMultipartFormArrivesWholeWithTheCookiesAsFields() throws Exception {
        server.route("/test/login", call -> {
            // The value ends in "==", so the token field below checks that the value is cut only
            // at the first "=", giving "lg9==".
            call.setCookie = "k9lg_cookie=lg9==";
            return new JSONObject().put("error", 0);
        });
        send(get("/test/login"));
        answer.set(null);
        server.route("/test/profile", call -> {
            call.setCookie = "k9pf_cookie=pf7";
            return new JSONObject().put("error", 0);
        });
        send(get("/test/profile"));
        answer.set(null);

        // A one-element array lets the route lambda store what it received, since a captured local
        // must be effectively final.
        final JSONObject[] received = new JSONObject[1];
        server.route("/api/bind/save_tp_info", call -> {
            // The uploaded file arrives as the part named "thumb", although the file is
            // avatar.jpg, and is decoded as UTF-8 for the asserts.
            received[0] = new JSONObject(call.form).put("thumb", new String(call.files.get("thumb"), "UTF-8"));
            return new JSONObject().put("error", 0).put("cookie", call.cookie);
        });
        File file = new File(game.getCacheDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("picture bytes".getBytes("UTF-8"));
        }
        HashMap<String, String> fields = new HashMap<String, String>();
        // A non-ASCII nickname checks that form text keeps its UTF-8 encoding on the way to the
        // server.
        fields.put("nickname", "Zoë 安");
        fields.put("sex", "2");
        send(new MultipartRequest(server.url() + "/api/bind/save_tp_info/uid/1", answer::set, error::set,
                new File[] { file }, fields));

        assertNull(error.get());
        assertEquals("Zoë 安", received[0].getString("nickname"));
        assertEquals("2", received[0].getString("sex"));
        assertEquals("picture bytes", received[0].getString("thumb"));
        // Each cookie's value also arrives as its own form field: k9lg_cookie as k9lg_token and
        // k9pf_cookie as k9pf_token.
        assertEquals("lg9==", received[0].getString("k9lg_token"));
        assertEquals("pf7", received[0].getString("k9pf_token"));
        // The Cookie header carries both cookies, joined with "; " in the order they were set.
        assertEquals("k9lg_cookie=lg9==; k9pf_cookie=pf7", answer.get().getString("cookie"));
    }
}
