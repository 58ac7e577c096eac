/*
 * A plain holder, filled field by field through its setters and read back through its getters;
 * nothing is checked or derived. Every field starts null. servermode has a setter but no getter,
 * so a value set there cannot be read from outside the class.
 */
package com.ixnovio.platform.login.sso;

/**
 * An account another app on the device serves for single sign-on: the app's package and id, and
 * the user's id, name and login token there.
 */
public class SsoModel {

    private String packageName;
    private String appid;
    private String userid;
    private String username;
    private String logintoken;
    private String servermode;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLogintoken() {
        return logintoken;
    }

    public void setLogintoken(String logintoken) {
        this.logintoken = logintoken;
    }

    public void setServermode(String servermode) {
        this.servermode = servermode;
    }
}
