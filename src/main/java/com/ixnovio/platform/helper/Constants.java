/*
 * The fields are not final, so an assignment reaches only code that reads them afterwards; a URL
 * already built from the old value keeps it.
 */
package com.ixnovio.platform.helper;

/**
 * Base addresses of the platform's servers, with no trailing "/"; the paths are in KNAdsConstants.
 * They are settings: a host points them at its servers.
 */
public class Constants {

    public static String PF_DOMAIN = "http://pf.example";
    public static String PF_LOGIN_DOMAIN = "http://login.pf.example";
    public static String CHARGE_DOMAIN = "http://charge.pf.example";
    public static String OPEN_PF_DOMAIN = "http://open.pf.example";
    public static String CHAT_DOMAIN = "http://chat.pf.example";
}
