package com.ixnovio.platform.android.volley;

/**
 * •交付响应和错误的接口。
 */
public interface ResponseDelivery {
    /**通过交付解析的响应 */
    public void postResponse(Request<?> request, Response<?> response);

    /**
     * Posts a parsed response; the runnable is run after delivery.
     */
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    /**
     * Posts an error for the given request.
     */
    public void postError(Request<?> request, VolleyError error);
}
