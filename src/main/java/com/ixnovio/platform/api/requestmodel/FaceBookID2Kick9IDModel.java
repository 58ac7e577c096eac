/*
 * Builds the signed URL that asks the login service to map social ids for the current user. toUrl
 * runs toPath, which computes the signature, appends uid, method, type and a fixed pid of 2000,
 * and prepends the pack() prefix. The ids themselves travel in the request body built by
 * FaceBookID2Kick9ID.
 */
package com.ixnovio.platform.api.requestmodel;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class FaceBookID2Kick9IDModel extends BaseRequestModel {
	private String uid;
	private int type;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Uses the same eight braced fields as the other token-signed requests, with the method word
	 * hashed in sixth place.
	 */
	private void calcSig() {
		String keyStr = "{" + getImsi() + "}{"
				+ getImei() + "}{"
				+ getMac() + "}{"
				+ getAppid() + "}{"
				+ VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5("get_k9ids".getBytes()) + "}{"
				+ getNounce() + "}{"
				+ getToken() + "}";
		setSig(SigHelper.MD5(keyStr.getBytes()));
	}

	private String toPath() {
		calcSig();
		final StringBuilder sb = new StringBuilder();
		sb.append("/uid/").append(getUid())
				.append("/method/").append("get_k9ids")
				.append("/type/").append(getType())
				.append("/pid/").append(2000);
		sb.insert(0, pack());
		return sb.toString();
	}

	public String toUrl() {
		return Constants.PF_LOGIN_DOMAIN + "/api/fb/" + "get_k9ids" +
				toPath();
	}
}
