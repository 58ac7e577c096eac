/*
 * Holds the device and app values shared by all platform requests and turns them into a URL path.
 * setBasicParams copies them from KNPlatform. A subclass then builds its signature from the
 * getters and stores it with setSig. pack emits the twelve fields in a fixed order and sends the
 * sig as it stands, so signing has to come before packing.
 */
package com.ixnovio.platform.login.model;

import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;

import java.util.Random;

/**
 * The device and app fields every platform request carries. Subclasses sign their request with
 * setSig, then append pack() after the method name and their own "/key/value" pairs after it.
 */
public class BaseRequestModel {

    private String imei;
    private String imsi;
    private String androidId;
    private String mac;
    private String osVer;
    private String ver;
    private String appid;
    private String chcode;
    private String deviceid;
    private String devicename;
    private String nounce;
    private String sig;

    /**
     * Fills the fields from the device and the configuration, with a fresh nounce.
     */
    public void setBasicParams() {
        KNPlatform platform = KNPlatform.getInstance();
        setImei(platform.getDeviceId());
        setImsi(platform.getIMSI());
        setAndroidId(platform.getAndroidId());
        setMac(platform.getMacAddress());
        setOsVer(platform.getOsver());
        setVer(String.valueOf(platform.getAppVer()));
        setAppid(platform.getAppId());
        setChcode(platform.getChcode());
        // deviceid repeats the value given to imei; both come from getDeviceId.
        setDeviceid(platform.getDeviceId());
        setDevicename(platform.getDeviceName());
        // The millisecond time with a random 0 to 9999 appended as text, not padded: time
        // 1234567890123 and 42 give "123456789012342". Calling this again after signing changes
        // the nounce that the sig was built from.
        nounce = String.valueOf(System.currentTimeMillis()) + new Random().nextInt(10000);
    }

    /**
     * "/key/value" for each field, the sig last; an empty field is sent as "null".
     */
    public String pack() {
        StringBuilder sb = new StringBuilder();
        // The order of these calls is the order of the fields on the URL.
        append(sb, "imei", imei);
        append(sb, "imsi", imsi);
        append(sb, "androidid", androidId);
        append(sb, "mac", mac);
        append(sb, "osver", osVer);
        append(sb, "ver", ver);
        append(sb, "appid", getAppid());
        append(sb, "chcode", chcode);
        append(sb, "deviceid", deviceid);
        append(sb, "devicename", devicename);
        append(sb, "nounce", nounce);
        // Until setSig runs, sig is null and goes out as "null".
        append(sb, "sig", sig);
        return sb.toString();
    }

    /**
     * Values are Uri-encoded, so a slash or a space in a device name cannot split the /key/value
     * layout; keys are written as given.
     */
    private static void append(StringBuilder sb, String key, String value) {
        sb.append('/').append(key).append('/')
                .append(TextUtils.isEmpty(value) ? "null" : android.net.Uri.encode(value));
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setChcode(String chcode) {
        this.chcode = chcode;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getNounce() {
        return nounce;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }
}
