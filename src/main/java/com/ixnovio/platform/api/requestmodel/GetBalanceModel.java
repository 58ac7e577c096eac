/*
 * Builds the signed URL that fetches the user's charge balance. toUrl runs toPath, which stores a
 * signature over the device ids, app id and key, hashed method word, nonce and token, then sends
 * only the uid after the pack() prefix.
 */
package com.ixnovio.platform.api.requestmodel;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class GetBalanceModel extends BaseRequestModel{
	private String uid;
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	private void calcSig() {
		String keyStr = "{" + getImsi() + "}{"
				+ getImei() + "}{"
				+ getMac() + "}{"
				+ getAppid() + "}{"
				+ VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5("get_balance".getBytes()) + "}{"
				+ getNounce() + "}{"
				+ getToken() + "}";
		setSig(SigHelper.MD5(keyStr.getBytes()));
	}

	private String toPath() {
		calcSig();
		final StringBuilder sb = new StringBuilder();
		// The token never appears in the path; it reaches the server only through the signature.
		sb.append("/uid/").append(getUid());
		sb.insert(0, pack());
		return sb.toString();
	}

	public String toUrl() {
		return Constants.CHARGE_DOMAIN + "/charge/balance/" + "get_balance" +
				toPath();
	}
}
