package com.ixnovio.platform.android.volley;

/**
 * 执行网络请求的接口。
 */
public interface Network {
    /**
     * 执行指定的请求。
     *
     * @param request 要执行的请求
     * @throws VolleyError 请求出错时抛出
     */
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
