/*
 * Sends login, registration and purchase events to the MdotM postback endpoint as HTTP GET
 * requests, each on its own background thread. onCreate stores the context and reads the enable
 * flag, and while the flag is false every event method does nothing. Each event URL is built from
 * the package name and the public id fields, which callers may set before events fire. onDestry
 * clears the context, so an enabled event call after it fails on the null context.
 */
package com.ixnovio.platform.advertise.mdotm;

import android.content.Context;

import com.ixnovio.advertise.helper.KALog;

import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Kick9MdotmManager {
	
	private static final String TAG = "Kick9MdotmManager";
	
	private static Kick9MdotmManager manager = null;
	private boolean isMdotmEnable = false;
    private Context context;

    private Kick9MdotmManager() {
    }

	public static Kick9MdotmManager getInstance() {
		if(manager == null) manager = new Kick9MdotmManager();
		return manager;
	}
	
	public void onCreate(Context con) {
        context = con;
        int id = con.getResources().getIdentifier("k9_mdotm_enable", "string", con.getPackageName());
		// A missing resource yields id 0, so events stay off unless the string exists and equals
		// 1.
		if(id>0&&con.getString(id).equals("1"))
		{
		    isMdotmEnable=true;
        }
	}
    public void onDestry(Context con)
    {
        context=null;
    }

    /**
     * Where the events are posted back; a setting, so a host can point it elsewhere.
     */
    public static String POSTBACK_URL = "https://ads.mdotm.com/ads/receiver.php";

    public String loginPostUrl="";
    public String registerPostUrl="";
    public String payPostUrl="";

    /**
     * Defaults sent when a caller never sets these ids; a default device id goes out as
     * deviceid=0.
     */
    public String deviceId = "0";
    public String androidId = "0";
    public String gaid = "";
    public String ate = "";

    public void onLogin(HashMap<String, Object> hashMap) {
        if(isMdotmEnable)
        {
            // The package, gaid and ids are URL-encoded with the default charset, ate is appended
            // as is, and eventID marks the event as login. With the default ids the query ends in
            // deviceid=0&androidid=0&eventID=login.
            loginPostUrl=
                    POSTBACK_URL + "?package=" + URLEncoder.encode(context.getPackageName()) +
                            "&gaid=" + URLEncoder.encode(gaid) + "&ate=" + ate +
                            "&deviceid=" + URLEncoder.encode(deviceId) + "&androidid=" + URLEncoder.encode(androidId)+"&eventID="+ URLEncoder.encode("login");;
            // Keeps the network request off the caller's thread, which Android requires when the
            // caller is the main thread.
            Thread tr = new Thread() {
                public void run() {
                    try {
                        HttpClient client = new DefaultHttpClient();
                        HttpGet get = new HttpGet(loginPostUrl);
                        // Any failure of the request is dropped silently; the warning is logged
                        // only after execute returns.
                        client.execute(get);
                        client.getConnectionManager().shutdown();
                        KALog.w(TAG, "sending login event data...");
                    } catch (Exception e) {
                    }
                }
            };
            tr.start();
        }
	}

	public void onRegister(HashMap<String, Object> hashMap) {
        if(isMdotmEnable)
        {
            // Same query as login, with eventID=register.
            registerPostUrl=
                    POSTBACK_URL + "?package=" + URLEncoder.encode(context.getPackageName()) +
                            "&gaid=" + URLEncoder.encode(gaid) + "&ate=" + ate +
                            "&deviceid=" + URLEncoder.encode(deviceId) + "&androidid=" + URLEncoder.encode(androidId)+"&eventID="+ URLEncoder.encode("register");;
            Thread tr = new Thread() {
                public void run() {
                    try {
                        HttpClient client = new DefaultHttpClient();
                        HttpGet get = new HttpGet(registerPostUrl);
                        client.execute(get);
                        client.getConnectionManager().shutdown();
                        KALog.w(TAG, "sending register event data...");
                    } catch (Exception e) {
                    }
                }
            };
            tr.start();
        }
	}

	public void onPay(HashMap<String, Object> hashMap) {
        if(isMdotmEnable)
        {
            // Same query again, with eventID=pay.
            payPostUrl=
                    POSTBACK_URL + "?package=" + URLEncoder.encode(context.getPackageName()) +
                            "&gaid=" + URLEncoder.encode(gaid) + "&ate=" + ate +
                            "&deviceid=" + URLEncoder.encode(deviceId) + "&androidid=" + URLEncoder.encode(androidId)+"&eventID="+ URLEncoder.encode("pay");;
            Thread tr = new Thread() {
                public void run() {
                    try {
                        HttpClient client = new DefaultHttpClient();
                        HttpGet get = new HttpGet(payPostUrl);
                        client.execute(get);
                        client.getConnectionManager().shutdown();
                        KALog.w(TAG, "sending pay event data...");
                    } catch (Exception e) {
                    }
                }
            };
            tr.start();
        }
	}

}
