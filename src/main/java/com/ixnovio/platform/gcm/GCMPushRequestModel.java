/*
 * Builds the signed URL that reports a logged-in user's push registration ID to the platform's
 * push update endpoint. PushUtil fills the base fields, user ID, login token and registration ID,
 * then calls toUrl. toUrl signs the request and appends the packed base parameters, then the
 * appid, uid and registerid segments.
 */
package com.ixnovio.platform.gcm;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class GCMPushRequestModel extends BaseRequestModel {

	private String userId;
	private String token;
	private String registerId;

	/**
	 * getAppid and setAppid are overridden to use this field, so both the signature and the path
	 * read the appid from here.
	 */
	private String appid;

	@Override
	public String getAppid() {
		return appid;
	}

	@Override
	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRegisterId() {
		return registerId;
	}

	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}

	private void calcSig() {
		// Uses the same brace-joined scheme as the other request models, with the MD5 of "update"
		// as the action and the login token last. userId and registerId are not signed.
		String baseString = "{" + getImsi() + "}{" + getImei() + "}{"
				+ getMac() + "}{" + getAppid() + "}{"
				+ VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5("update".getBytes()) +"}{" + getNounce()
				+ "}{" + getToken() + "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	private String toPath() {
		calcSig();
		StringBuilder sb = new StringBuilder();
		return (pack() + 
				sb.append("/appid/").append(getAppid())
				.append("/uid/").append(userId)
				.append("/registerid/").append(getRegisterId()));
	}

	public String toUrl() {
		return Constants.PF_DOMAIN + "/push/push/" + "update" + toPath();
	}
	
}
