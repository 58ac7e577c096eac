/*
 * The task RequestQueue submits for each request. The cache and the delivery are shared with the
 * queue.
 */
package com.ixnovio.platform.android.volley;

/**
 * Runs one request on a worker thread: performs it, parses the answer and posts the result.
 */
class NetworkDispatcher implements Runnable {
    final Request<?> request;
    private final Network network;
    private final Cache cache;
    private final ResponseDelivery delivery;

    NetworkDispatcher(Request<?> request, Network network, Cache cache, ResponseDelivery delivery) {
        this.request = request;
        this.network = network;
        this.cache = cache;
        this.delivery = delivery;
    }

    @Override
    public void run() {
        // A request canceled while waiting for a worker is dropped without any delivery.
        if (request.isCanceled()) {
            return;
        }
        try {
            NetworkResponse networkResponse = network.performRequest(request);
            Response<?> response = request.parseNetworkResponse(networkResponse);
            // A parser that returns null is reported as a ParseError carrying the raw answer.
            if (response == null) {
                delivery.postError(request, new ParseError(networkResponse));
                return;
            }
            // Caching happens before delivery, and only when the request allows it and the parser
            // produced a cache entry.
            if (request.shouldCache() && response.cacheEntry != null) {
                cache.put(request.getCacheKey(), response.cacheEntry);
            }
            delivery.postResponse(request, response);
        } catch (VolleyError error) {
            delivery.postError(request, error);
        } catch (Exception e) {
            VolleyLog.e(e, "Unhandled exception for %s", request.getUrl());
            delivery.postError(request, new VolleyError(e));
        }
    }
}
