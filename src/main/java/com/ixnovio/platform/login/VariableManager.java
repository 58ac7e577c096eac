/*
 * Holds the session in memory, in one lazily made instance with no persistence. LoginController
 * writes the user id, token, session id and expiry at login and nulls them at logout, and every
 * reader sees the same values. The app id and key are not stored here: each call reads them from
 * KNPlatform's configuration, so they follow it.
 */
package com.ixnovio.platform.login;

import com.ixnovio.platform.KNPlatform;

/**
 * What the platform knows of the game and of the logged-in user while the app runs.
 */
public class VariableManager {

    private static VariableManager instance;

    /**
     * Null until a login is saved, and null again after logout.
     */
    private String userId;
    private String token;
    private String nickname;
    /**
     * Replaced by updateSessionId without touching userId or token.
     */
    private String sessionId;
    private long sessionExpireTime;
    private boolean weakAccount;
    private int userStat;
    private String email;
    private long msgNum;
    private long csNum;
    private int csType;

    public static synchronized VariableManager getInstance() {
        if (instance == null) {
            instance = new VariableManager();
        }
        return instance;
    }

    /**
     * Read through on every call rather than stored; LoginController copies it into preferences at
     * each login.
     */
    public String getAppId() {
        return KNPlatform.getInstance().getConfiguration().getAppId();
    }

    public String getAppKey() {
        return KNPlatform.getInstance().getConfiguration().getAppKey();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionExpireTime(long sessionExpireTime) {
        this.sessionExpireTime = sessionExpireTime;
    }

    public void setWeakAccount(boolean weakAccount) {
        this.weakAccount = weakAccount;
    }

    public void setUserStat(int userStat) {
        this.userStat = userStat;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(long msgNum) {
        this.msgNum = msgNum;
    }

    public long getCsNum() {
        return csNum;
    }

    public void setCsNum(long csNum) {
        this.csNum = csNum;
    }

    public void setCsType(int csType) {
        this.csType = csType;
    }
}
