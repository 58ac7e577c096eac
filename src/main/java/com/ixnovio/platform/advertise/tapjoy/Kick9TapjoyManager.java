/*
 * Declares a public class with no members, so it holds no state.
 */
package com.ixnovio.platform.advertise.tapjoy;

public class Kick9TapjoyManager {
}
