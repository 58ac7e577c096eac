/*
 * Holds the uid and login token for the system data request and turns them, with the base request
 * fields, into a signed GET URL. Set the uid and token before calling toUrl(): the signature uses
 * the token and the path uses the uid.
 */
package com.ixnovio.platform.poll;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class PullRequestModel extends BaseRequestModel {
	
	private String uid;
	private String token;
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	/**
	 * Each field is wrapped in braces, the method name is MD5-hashed, and then the whole string is
	 * hashed again.
	 */
	private void calcSig(){
		// signature base: {IMSI}{IMEI}{MAC}{AppId}{AppKey}{MD5(method)}{Nonce}{Token}
		String baseString = "{"+this.getImsi()+"}{"+this.getImei()+"}{"+this.getMac()+"}{"+this.getAppid()+"}{"+VariableManager.getInstance().getAppKey()+"}{"+SigHelper.MD5("get".getBytes())+"}"+"{"+this.getNounce()+"}{"+this.getToken()+"}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}
	/**
	 * calcSig runs first so the signature is set before pack() builds the parameters; "/uid/<uid>"
	 * is appended after them.
	 */
	private String toPath(){
		calcSig();
		StringBuilder sb=new StringBuilder();
		sb.append("/uid/").append(uid);
		return pack() + sb;
	}
	public String toUrl(){
		return Constants.PF_DOMAIN + "/sys/data/" + "get" + toPath();
	}
	
	public String getPath(){
		return Constants.PF_DOMAIN + "/sys/data/" + "get";
	}
	
}
