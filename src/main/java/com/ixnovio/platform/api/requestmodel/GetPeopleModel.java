/*
 * Builds the signed URL that looks up another user by kuid, which is sent as val. toUrl runs
 * toPath, which stores a session-based signature and then appends uid and val after the pack()
 * prefix.
 */
package com.ixnovio.platform.api.requestmodel;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class GetPeopleModel extends BaseRequestModel{
	private String uid;
	private String kuid;
	private String sessionId;
	
	public String getSessionId() {
		return sessionId;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getKuid() {
		return kuid;
	}

	public void setKuid(String kuid) {
		this.kuid = kuid;
	}	

	/**
	 * The hashed method word is just get. The session id is signed but left out of the path, so it
	 * must be set before toUrl.
	 */
	private void calcSig() {
		String keyStr = "{" + getAppid() + "}{"
				+ VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5("get".getBytes()) + "}{"
				+ getNounce() + "}{"
				+ getSessionId() + "}";
		setSig(SigHelper.MD5(keyStr.getBytes()));
	}

	private String toPath() {
		calcSig();
		final StringBuilder sb = new StringBuilder();
		sb.append("/uid/").append(getUid())
				.append("/val/").append(getKuid());
		sb.insert(0, pack());
		return sb.toString();
	}

	public String toUrl() {
		return Constants.OPEN_PF_DOMAIN + "/user/" + "get" +
				toPath();
	}
}
