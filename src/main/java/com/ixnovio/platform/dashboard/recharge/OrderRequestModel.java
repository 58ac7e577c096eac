/*
 * Builds the signed charge-router request that applies for a new order. The signature is made
 * exactly as for the order confirmation: device fields, app key, hashed "dispatch", nonce and
 * token, each in braces, hashed together. toPath sets it before calling pack(), then appends uid,
 * third-party order id, type, item id and the fixed method apply_order. toUrl puts the charge
 * domain and dispatch path in front.
 */
package com.ixnovio.platform.dashboard.recharge;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class OrderRequestModel extends BaseRequestModel {

	private String userid;
	private String token;
	/**
	 * Sent as a decimal number in the type segment; it stays 0 when never set, so the request then
	 * carries type/0.
	 */
	private int type;
	private String thirdOrderId;
	private String item_id;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getThirdOrderId() {
		return thirdOrderId;
	}

	public void setThirdOrderId(String thirdOrderId) {
		this.thirdOrderId = thirdOrderId;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	private void calcSig() {

		String oriSig = "{" + this.getImsi() + "}" + "{" + this.getImei() + "}"
				+ "{" + this.getMac() + "}" + "{" + this.getAppid() + "}"
				+ "{" + VariableManager.getInstance().getAppKey() + "}" + "{"
				+ SigHelper.MD5("dispatch".getBytes()) + "}" + "{"
				+ this.getNounce() + "}" + "{" + this.getToken() + "}";

		this.setSig(SigHelper.MD5(oriSig.getBytes()));
	}

	/**
	 * calcSig covers the token but none of the uid, order, type or item values appended here.
	 */
	private String toPath() {
		calcSig();
		StringBuilder sb = new StringBuilder();
		return this.pack()
				+ sb.append("/uid/").append(this.getUserid())
						.append("/3rd_order_id/").append(this.getThirdOrderId())
						.append("/type/").append(this.getType())
						.append("/item_id/").append(this.getItem_id())
						.append("/method/").append("apply_order").toString();
	}

	public String toUrl() {
		return Constants.CHARGE_DOMAIN + "/charge/router/" + "dispatch"
				+ this.toPath();
	}
}
