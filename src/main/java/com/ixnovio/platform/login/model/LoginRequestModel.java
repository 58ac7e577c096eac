/*
 * Each model fills its device fields on construction and collects URL parameters and body values
 * in insertion order. It signs itself only when toUrl runs, so the setters may be called in any
 * order before that. The URL is the login domain, the path, the method and the packed base fields,
 * followed by the parameters.
 */
package com.ixnovio.platform.login.model;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A request of LoginController: a path and method of the login server, signed with the value
 * that proves the user (the name, the login token), then its own "/key/value" pairs. A value put
 * in the body (a password) is for a POST's JSON body, toBody, and stays out of the URL, which
 * servers and proxies log.
 */
public class LoginRequestModel extends BaseRequestModel {

	private final String path;
	private final String method;
	private String proof;
	/**
	 * Insertion order is URL order; putting a key again replaces its value but keeps its first
	 * position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, String> body = new LinkedHashMap<String, String>();

	public LoginRequestModel(String path, String method, String proof) {
		this.path = path;
		this.method = method;
		this.proof = proof;
		setBasicParams();
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void putBody(String key, String value) {
		body.put(key, value);
	}

	public JSONObject toBody() {
		// Built from the body map, so an empty body gives {}.
		return new JSONObject(body);
	}

	protected void setProof(String proof) {
		this.proof = proof;
	}

	private void calcSig() {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getImsi()).append("}");
		sb.append("{").append(getImei()).append("}");
		sb.append("{").append(getMac()).append("}");
		sb.append("{").append(getAppid()).append("}");
		sb.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sb.append("{").append(SigHelper.MD5(method.getBytes())).append("}");
		sb.append("{").append(getNounce()).append("}");
		// A proof that was never set is appended as "null" by StringBuilder.
		sb.append("{").append(proof).append("}");
		setSig(SigHelper.MD5(sb.toString().getBytes()));
	}

	public String toUrl() {
		calcSig();
		StringBuilder sb = new StringBuilder(Constants.PF_LOGIN_DOMAIN);
		sb.append(path).append(method).append(pack());
		for (Map.Entry<String, String> param : params.entrySet()) {
			// String.valueOf turns a null value into "null" before encoding.
			sb.append("/").append(param.getKey()).append("/").append(Uri.encode(String.valueOf(param.getValue())));
		}
		return sb.toString();
	}
}
