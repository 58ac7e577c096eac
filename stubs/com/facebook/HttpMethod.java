package com.facebook;

/**
 * Stand-in for Facebook's SDK (Facebook can't be had here): the method of a Graph request.
 */
public enum HttpMethod {
    /**
     * Unlike the SDK's enum, there is no DELETE.
     */
    GET, POST
}
