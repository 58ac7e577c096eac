/*
 * Builds the signed request for a user's unread activity: calcSig hashes the device fields, app
 * key, hashed action name and nonce into the signature, toPath sets it and appends the uid to
 * pack(), and toUrl adds the chat domain and action path in front.
 */
package com.ixnovio.platform.dashboard.home;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class GetActivityRequestModel extends BaseRequestModel {

	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	private void calcSig() {

		String oriSig = "{" + this.getImsi() + "}" + "{" + this.getImei() + "}"
				+ "{" + this.getMac() + "}" + "{" + this.getAppid() + "}"
				+ "{" + VariableManager.getInstance().getAppKey() + "}" + "{"
				+ SigHelper.MD5("get_unread_activity".getBytes()) + "}" + "{"
				+ this.getNounce() + "}";

		this.setSig(SigHelper.MD5(oriSig.getBytes()));
	}

	/**
	 * calcSig runs before pack() so the fresh signature is set first; a null uid is appended as
	 * the text "null".
	 */
	private String toPath() {
		calcSig();
		StringBuilder sb = new StringBuilder();
		return this.pack() + sb.append("/uid/").append(uid).toString();
	}

	public String toUrl() {
		return Constants.CHAT_DOMAIN + "/activity/" + "get_unread_activity"
				+ this.toPath();
	}
	
	/**
	 * Returns the same base as toUrl but without the signed path, so it neither computes a
	 * signature nor reads uid.
	 */
	public String getPath(){
		return Constants.CHAT_DOMAIN + "/activity/" + "get_unread_activity";
	}

}
