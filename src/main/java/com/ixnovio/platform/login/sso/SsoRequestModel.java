/*
 * Builds the signed GET URL for the single sign-on login call, which carries the other app's id,
 * its user id and its login token on top of the base request parameters.
 */
package com.ixnovio.platform.login.sso;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class SsoRequestModel extends BaseRequestModel {

    private String appid1;
    private String uid;
    private String loginToken;

    public String getAppid1() {
        return appid1;
    }

    public void setAppid1(String appid1) {
        this.appid1 = appid1;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The URL is the login domain, then the /api/lg/sso_lg action, then the packed base parameters
     * and the three SSO fields as key/value path segments, ending for example in
     * /logintoken/t1/uid/42/appid1/app2.
     */
    public String toUrl() {
        StringBuilder sb = new StringBuilder(Constants.PF_LOGIN_DOMAIN);
        sb.append("/api/lg/").append("sso_lg");
        sb.append(toPath());
        return sb.toString();
    }

    /**
     * Signs brace-wrapped values in a fixed order: the device ids, this app's id and key, the MD5
     * of the action name, the nonce and the login token. The order and the braces are part of the
     * signed text, so changing either changes the signature.
     */
    private void calcSig() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(getImsi());
        sb.append("}");
        sb.append("{");
        sb.append(getImei());
        sb.append("}");
        sb.append("{");
        sb.append(getMac());
        sb.append("}");
        sb.append("{");
        sb.append(getAppid());
        sb.append("}");
        sb.append("{");
        sb.append(VariableManager.getInstance().getAppKey());
        sb.append("}");
        sb.append("{");
        sb.append(SigHelper.MD5("sso_lg".getBytes()));
        sb.append("}");
        sb.append("{");
        sb.append(getNounce());
        sb.append("}");
        sb.append("{");
        sb.append(loginToken);
        sb.append("}");
        setSig(SigHelper.MD5(sb.toString().getBytes()));
    }

    private String toPath() {
        StringBuilder sb = new StringBuilder();
        // The signature is set first so it is already present when pack() runs.
        calcSig();
        sb.append(pack());
        sb.append("/logintoken/");
        sb.append(loginToken);
        sb.append("/uid/");
        sb.append(uid);
        sb.append("/appid1/");
        sb.append(getAppid1());
        return sb.toString();
    }

}
