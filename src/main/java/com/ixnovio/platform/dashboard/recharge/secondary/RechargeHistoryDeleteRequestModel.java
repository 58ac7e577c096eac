/*
 * Builds the signed request URL that deletes one order from the recharge history on the charge
 * domain. Callers set orderId, uid and token along with the inherited base fields, then call
 * toUrl. getPath returns the same endpoint with no parameters.
 */
package com.ixnovio.platform.dashboard.recharge.secondary;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class RechargeHistoryDeleteRequestModel extends BaseRequestModel {
	
	String orderId;
	private String uid;
	private String token;
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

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
	
	private void calcSig() {
		// The signed string joins, in braces and in a fixed order, the device IDs, appid, the app
		// key from VariableManager, the MD5 of the action name, the nonce and the token; uid and
		// orderId are not signed.
		String baseString = "{" + getImsi() + "}{" + getImei() + "}{"
				+ getMac() + "}{" + getAppid() + "}{"
				+ VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5("del_history_item".getBytes()) + "}{" + getNounce()
				+ "}{" + getToken() + "}";
		setSig(SigHelper.MD5(baseString.getBytes()));
	}

	private String toPath() {
		// calcSig runs before pack(), so any signature that pack() writes out is computed from the
		// current field values.
		calcSig();
		StringBuilder sb = new StringBuilder();
		return pack() + sb.append("/uid/").append(getUid())
				.append("/orderid/").append(getOrderId());
	}

	public String toUrl() {
		return Constants.CHARGE_DOMAIN + "/charge/order/" + "del_history_item"
				+ toPath();
	}
	
	public String getPath(){
		return Constants.CHARGE_DOMAIN +"/charge/order/" + "del_history_item";
	}

}
