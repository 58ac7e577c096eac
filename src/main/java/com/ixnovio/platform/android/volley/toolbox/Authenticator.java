package com.ixnovio.platform.android.volley.toolbox;

import com.ixnovio.platform.android.volley.AuthFailureError;

/**
 *身份验证认证接口。
 */
public interface Authenticator {
    /**
     * 进行身份验证
     *
     * @return 有效的authtoken凭证
     * @throws AuthFailureError 如果验证出错。
     */
    public String getAuthToken() throws AuthFailureError;

    /**
     * 令牌验证
     *
     * @param authToken 指定的AuthToken。
     */
    public void invalidateAuthToken(String authToken);
}
