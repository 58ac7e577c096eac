package com.ixnovio.platform.android.volley;

/**
 *接口超时的问题并确定如何处理它。
 */
public interface RetryPolicy {

    /**
     * 返回当前的超时（用于日志记录）。
     */
    public int getCurrentTimeout();

    /**
     * 返回当前重试计数（用于日志记录）。
     */
    public int getCurrentRetryCount();

    /**
     * Prepares for the next retry.
     * @param error The error code of the last attempt.
     * @throws VolleyError 不再重试时抛出.
     */
    public void retry(VolleyError error) throws VolleyError;
}
