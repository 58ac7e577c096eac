/*
 * Builds the signed charge-router request that confirms or cancels an order. calcSig wraps the
 * device fields, app key, hashed "dispatch" action, nonce and token in braces, joins them and
 * hashes the result into the signature. toPath sets that signature before calling pack(), then
 * appends uid, order id, the cancel flag and the fixed method name. toUrl puts the charge domain
 * and dispatch path in front.
 */
package com.ixnovio.platform.dashboard.recharge;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class OrderComfirmRequestModel extends BaseRequestModel {

	private String orderId;
	private String userid;
	private String token;
	/**
	 * Sent as cancel/1 when true and cancel/0 otherwise, so an untouched model asks for a confirm.
	 */
	private boolean isCancel = false;

	public boolean isCancel() {
		return isCancel;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Reads token at the moment toUrl runs; a null token is signed as the text "null".
	 */
	private void calcSig() {

		String oriSig = "{" + this.getImsi() + "}" + "{" + this.getImei() + "}"
				+ "{" + this.getMac() + "}" + "{" + this.getAppid() + "}"
				+ "{" + VariableManager.getInstance().getAppKey() + "}" + "{"
				+ SigHelper.MD5("dispatch".getBytes()) + "}" + "{"
				+ this.getNounce() + "}" + "{" + this.getToken() + "}";

		this.setSig(SigHelper.MD5(oriSig.getBytes()));
	}

	private String toPath() {
		calcSig();
		StringBuilder sb = new StringBuilder();
		return this.pack()
				+ sb.append("/uid/").append(this.userid).append("/orderid/")
						.append(this.getOrderId()).append("/cancel/")
						.append(this.isCancel ? "1" : "0").append("/method/")
						.append("comfirm_order").toString();
	}

	public String toUrl() {
		return Constants.CHARGE_DOMAIN + "/charge/router/" + "dispatch"
				+ this.toPath();
	}
}
