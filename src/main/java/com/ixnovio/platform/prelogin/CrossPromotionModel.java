/*
 * Builds the GET URL for a cross-promotion request. toUrl joins a domain constant and a fixed
 * "/sys/cross_promotion/get" prefix with toPath, which first computes the signature, then appends
 * pack() and the package name and manual flag as path segments.
 */
package com.ixnovio.platform.prelogin;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class CrossPromotionModel extends BaseRequestModel {
	private boolean manual;
	private String packageName;

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * 计算规约sig
	 */
	private void calcSig() {
		StringBuilder sigBaseStringBuilder = new StringBuilder();
		// The signature base is seven brace-wrapped values in fixed order, the method name "get"
		// entering as its own MD5; any change of order, wrapping or value gives a different sig.
		sigBaseStringBuilder.append("{").append(getImsi()).append("}");
		sigBaseStringBuilder.append("{").append(getImei()).append("}");
		sigBaseStringBuilder.append("{").append(getMac()).append("}");
		sigBaseStringBuilder.append("{").append(getAppid()).append("}");
		sigBaseStringBuilder.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sigBaseStringBuilder.append("{").append(SigHelper.MD5("get".getBytes())).append("}");
		sigBaseStringBuilder.append("{").append(getNounce()).append("}");

		setSig(SigHelper.MD5(sigBaseStringBuilder.toString().getBytes()));
	}

	private String toPath() {
		// calcSig runs before pack() is called, so any sig that pack() reads is the one just
		// computed.
		calcSig();
		StringBuilder builder = new StringBuilder();
		builder.append(pack());
		// manual becomes "1" or "0"; a null packageName is appended as the text "null".
		builder.append("/pkg/").append(packageName).append("/manual/").append(manual ? "1" : "0");
		return builder.toString();
	}

	public String toUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append(Constants.PF_DOMAIN).append("/sys/cross_promotion/").append("get").append(toPath());
		return builder.toString();
	}


}
