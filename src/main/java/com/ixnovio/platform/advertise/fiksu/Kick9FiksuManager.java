/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.ixnovio.platform.advertise.fiksu;

public class Kick9FiksuManager {

}
