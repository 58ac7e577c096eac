/*
 * Builds the signed URL that confirms a billing transaction by session id and transaction id.
 * toUrl runs toPath, which stores the signature first, appends uid, sid and billid, and then
 * inserts the pack() prefix at the front.
 */
package com.ixnovio.platform.api.requestmodel;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class ComfirmTransactionModel extends BaseRequestModel{
	private String uid;
	private String sessionId;
	private String transactionId;
	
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

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * Hashes the braced app id, app key, MD5 of the method word, nonce and session id, so the
	 * session id is both signed and sent as sid.
	 */
	private void calcSig() {
		String keyStr = "{" + getAppid() + "}{"
				+ VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5("comfirm_transaction".getBytes()) + "}{"
				+ getNounce() + "}{"
				+ getSessionId() + "}";
		setSig(SigHelper.MD5(keyStr.getBytes()));
	}

	private String toPath() {
		calcSig();
		final StringBuilder sb = new StringBuilder();
		sb.append("/uid/").append(getUid())
				.append("/sid/").append(getSessionId())
				.append("/billid/").append(getTransactionId());
		sb.insert(0, pack());
		return sb.toString();
	}

	public String toUrl() {
		return Constants.OPEN_PF_DOMAIN + "/billing/" + "comfirm_transaction" +
				toPath();
	}
}
