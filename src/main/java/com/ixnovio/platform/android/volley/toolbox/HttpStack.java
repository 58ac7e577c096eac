package com.ixnovio.platform.android.volley.toolbox;

import com.ixnovio.platform.android.volley.AuthFailureError;
import com.ixnovio.platform.android.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 处理HTTP请求的一个接口。
 */
public interface HttpStack {
    /**
     * 使用附加的请求头执行指定的请求。
     *
     * @param request 请求
     * @param additionalHeaders 附加的HTTP请求头
     */
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;

}
