/*
 * Builds the signed URL that registers a device's push registration ID with the add_token device
 * endpoint before any user has logged in. toUrl signs first, then appends the packed base
 * parameters and the registerid segment.
 */
package com.ixnovio.platform.gcm;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class GCMTokenRequestModel extends BaseRequestModel {

	private String registerId;

	public String getRegisterId() {
		return registerId;
	}

	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}

	private void calcSig() {
		// Unlike the logged-in request models, the signed string ends at the nonce and has no
		// token.
		String baseString = "{" + getImsi() + "}{" + getImei() + "}{"
				+ getMac() + "}{" + getAppid() + "}{"
				+ VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5("add_token".getBytes()) +"}{" + getNounce()
				+ "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	private String toPath() {
		calcSig();
		StringBuilder sb = new StringBuilder();
		return (pack() 
				+ sb.append("/registerid/").append(getRegisterId()));
	}

	public String toUrl() {
		return Constants.PF_DOMAIN + "/sys/device/" + "add_token" + toPath();
	}

}
