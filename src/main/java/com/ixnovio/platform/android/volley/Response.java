/*
 * Holds one outcome of a request: either a parsed result with its cache entry, or a VolleyError.
 * The two private constructors keep these apart, so success and error are the only ways to build
 * one. isSuccess checks only whether error is null. A response built by success with a null result
 * therefore still counts as a success.
 */
package com.ixnovio.platform.android.volley;

/**
 * 封装传递解析响应并传递回。对象
 * @param <T>内容的类型
 */
public class Response<T> {

    /** Callback interface for delivering parsed responses. */
    public interface Listener<T> {
        /**回调*/
        public void onResponse(T response);
    }

    /**错误信息 */
    public interface ErrorListener {
        public void onErrorResponse(VolleyError error);
    }

    /**  返回一个成功返回类型的正确响应对象*/
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    /**
          返回一个错误Volley类型的失败的响应对象
     */
    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }

    /**
     * 解析后的响应结果，出错时为null。
     */
    public final T result;

    /** 此响应的缓存元数据*/
    public final Cache.Entry cacheEntry;

    /**  错误信息，成功时为null*/
    public final VolleyError error;

    /**  是否为中间响应*/
    public boolean intermediate = false;

    /** 	返回True此响应没有错误。 */
    public boolean isSuccess() {
        return error == null;
    }


    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
