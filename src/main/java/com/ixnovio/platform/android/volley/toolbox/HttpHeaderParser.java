/*
 * Reads values from a response's header map: the charset used to decode text bodies, and the
 * fields of a Cache.Entry. parseCacheHeaders calls parseDateAsEpoch for the Date header and
 * derives ttl from Cache-Control. Lookups use fixed header spellings and depend on the map given
 * by BasicNetwork ignoring case.
 */
package com.ixnovio.platform.android.volley.toolbox;

import com.ixnovio.platform.android.volley.Cache;
import com.ixnovio.platform.android.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Helpers that read HTTP response headers.
 */
public class HttpHeaderParser {
    /**
     * Returned whenever no charset parameter is found, including when headers is null or
     * Content-Type is absent.
     */
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    /** Returns the charset named in the Content-Type header, or ISO-8859-1. */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers != null ? headers.get("Content-Type") : null;
        if (contentType != null) {
            // Example: "text/html; charset=\"UTF-8\"" splits into "text/html" and "
            // charset=\"UTF-8\"", the second gives the pair charset and "UTF-8" in quotes, and the
            // quotes are stripped to give UTF-8. The first charset parameter wins, and parameters
            // with no '=' are skipped.
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim().replace("\"", "");
                }
            }
        }
        return DEFAULT_CHARSET;
    }

    /**
     * Builds a cache entry from the response: body, headers, Date, ETag, and expiry times from
     * Cache-Control max-age (0 when absent).
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;

        // Stays 0 when the Date header is missing, and parseDateAsEpoch also returns 0 when it
        // cannot parse, so the two cases look the same.
        long serverDate = 0;
        String date = headers.get("Date");
        if (date != null) {
            serverDate = parseDateAsEpoch(date);
        }

        // An absolute time in epoch milliseconds, not a duration.
        long ttl = 0;
        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                // The match is exact and case-sensitive: "max-age = 60" or "Max-Age=60" are not
                // seen. A later max-age token overwrites an earlier one.
                if (token.startsWith("max-age=")) {
                    try {
                        long maxAge = Long.parseLong(token.substring("max-age=".length()));
                        // Example: now = 1,000,000 and max-age=60 give ttl = 1,000,000 + 60 * 1000
                        // = 1,060,000. A max-age of 0 or below, or a value that is not a number,
                        // leaves ttl at 0.
                        if (maxAge > 0) {
                            ttl = now + maxAge * 1000;
                        }
                    } catch (NumberFormatException ignored) {
                        // leave ttl at 0
                    }
                }
            }
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = headers;
        entry.serverDate = serverDate;
        entry.etag = headers.get("ETag");
        entry.ttl = ttl;
        // The soft and hard expiry are always the same time here.
        entry.softTtl = ttl;
        return entry;
    }

    /** Parses an RFC 1123 date into epoch milliseconds, or 0 if it cannot be read. */
    public static long parseDateAsEpoch(String date) {
        // A new formatter on each call, since SimpleDateFormat keeps state while parsing and
        // cannot be shared across threads. Locale.US makes English day and month names parse
        // whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        // Only a default for parsing; the zone written in the string, matched by zzz, takes
        // priority when it is present.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // Callers must pass a non-null string, as parseCacheHeaders does.
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
