/*
 * Bound service that gives other processes the saved login, joined into one colon-separated
 * string, through ISso.
 */
package com.ixnovio.platform.login.sso;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ixnovio.platform.helper.KLog;

/**
 * ssotoken 验证的Remote Service
 *
 */

public class ISsoService extends Service {

    private static final String logTag = "ISsoService";
    /**
     * On each call, reads the private com.ixnovio.platform preferences. When login_token is
     * non-empty, it joins token, app_id, user_id, nickname, pid and server_mode with colons, for
     * example t:a:u:n:p:e, and any absent key appears as the text null. Otherwise it returns null.
     */
    private ISso.Stub mBinder = new ISso.Stub() {

        @Override
        public String getSsoToken() throws RemoteException {

            SharedPreferences sp = getSharedPreferences(
                    "com.ixnovio.platform", Context.MODE_PRIVATE);
            String sso;
            String token = sp.getString("login_token", "null");
            KLog.d(logTag, "token present:" + !TextUtils.isEmpty(token));

            if (!TextUtils.isEmpty(token)) {
                String appId = sp.getString("app_id", "null");
                String userId = sp.getString("user_id", "null");
                String nickname = sp.getString("nickname", "null");
                String pid = sp.getString("pid", "null");
                String env = sp.getString("server_mode", "null");
                sso = token + ":"
                        + appId + ":"
                        + userId + ":"
                        + nickname + ":"
                        + pid + ":"
                        + env;
                KLog.d(logTag, "return value built");
            } else {
                sso = null;
            }

            return sso;
        }

    };


    @Override
    public IBinder onBind(Intent intent) {

        KLog.d(logTag, "binding...");
        // Every bind receives the same stub instance, created along with the service.
        return mBinder;
    }


}
