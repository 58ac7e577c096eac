/*
 * The three setters write the DEBUG, INFO and VERBOSE switches inherited from KNAdsLog. These are
 * static fields of the parent, so a change made through KLog holds for every caller of KNAdsLog
 * too.
 */
package com.ixnovio.platform.helper;

import com.ixnovio.platform.ads.helper.KNAdsLog;

/**
 * The platform's log: KNAdsLog's levels and switches, with setters for the switches.
 */
public class KLog extends KNAdsLog {

    public static void setDEBUG(boolean debug) {
        DEBUG = debug;
    }

    public static void setINFO(boolean info) {
        INFO = info;
    }

    public static void setVERBOSE(boolean verbose) {
        VERBOSE = verbose;
    }
}
