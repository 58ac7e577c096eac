/*
 * Marks a request failure as a server error, optionally keeping the NetworkResponse it received.
 */
package com.ixnovio.platform.android.volley;

/**
 *指示服务器响应错误时执行Volley请求。
 */
@SuppressWarnings("serial")
public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) {
        super(response);
    }

    public ServerError() {
        super();
    }
}
