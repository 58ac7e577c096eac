/*
 * Builds the signed URL that applies a direct charge order. A caller sets the uid, third-party
 * order id, type, token and either a product id or a value, then calls toUrl. toUrl runs toPath,
 * which stores a fresh signature through calcSig first, then writes the order parameters and
 * inserts the pack() prefix at the front.
 */
package com.ixnovio.platform.api.requestmodel;

import android.text.TextUtils;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class ApplyDirectChargeModel extends BaseRequestModel{
	private String uid;
	private String thirdOrderId;
	private int type;
	private String token;
	private Long value;
	private String productId;
	
	public String getThirdOrderId() {
		return thirdOrderId;
	}

	public void setThirdOrderId(String thirdOrderId) {
		this.thirdOrderId = thirdOrderId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public Long getValue() {
		return value;
	}

	public void setValue(Long value) {
		this.value = value;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * The signature is the MD5 of eight braced fields in fixed order: imsi, imei, mac, app id, app
	 * key, MD5 of the method word, nonce and token, as in
	 * "{imsi}{imei}{mac}{appid}{key}{md5}{nonce}{token}"; a null field becomes the text null.
	 */
	private void calcSig() {
		String keyStr = "{" + getImsi() + "}{"
				+ getImei() + "}{"
				+ getMac() + "}{"
				+ getAppid() + "}{"
				+ VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5("dispatch".getBytes()) + "}{"
				+ getNounce() + "}{"
				+ getToken() + "}";
		setSig(SigHelper.MD5(keyStr.getBytes()));
	}

	private String toPath() {
		calcSig();
		final StringBuilder sb = new StringBuilder();
		sb.append("/uid/").append(getUid())
				.append("/type/").append(type)
				.append("/method/").append("apply_order")
				.append("/3rd_order_id/").append(getThirdOrderId());
		// A non-empty product id wins, giving "/product_id/p1"; only a null or empty product id
		// sends the value instead, such as "/value/100".
		if(!TextUtils.isEmpty(getProductId())) {
			sb.append("/product_id/").append(getProductId());
		} else {
			sb.append("/value/").append(getValue());
		}
		sb.insert(0, pack());
		return sb.toString();
	}

	public String toUrl() {
		return Constants.CHARGE_DOMAIN + "/charge/router/" + "dispatch" +
				toPath();
	}
}
