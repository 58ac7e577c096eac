/*
 * Reports login state and passes through the current session id from VariableManager.
 */
package com.ixnovio.platform.api.session;

import android.app.Activity;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.login.VariableManager;

public class Session {
    /**
     * is user logged?
     *
     */
    public static boolean isValid() {
        // Returns true only when the root activity exists, is not finishing and holds a non-empty
        // stored login_token. A null or finishing activity counts as logged out even when a token
        // is saved.
        boolean valid = false;
        Activity activity = KNPlatform.getInstance().getRootActivity();
        if (activity != null && !activity.isFinishing()) {
        	String loginToken = PreferenceUtils.loadString(activity, "login_token", ""); // check if a login token is stored
			if (!TextUtils.isEmpty(loginToken)) {
				valid = true;
				return valid;
			}
        }
        return valid;
    }
    
    public static String getSessionId() {
		return VariableManager.getInstance().getSessionId();
	}
}
