/*
 * Lists the ad networks that an AdsManager is initialised with.
 */
package com.ixterex.common;

/**
 * The ad networks an AdsManager can serve; PBNATIVE is the library's own ad server.
 */
public enum AdNetwork {
	PBNATIVE
}
