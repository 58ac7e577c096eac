/*
 * Signs and builds the pre-login URL. The signature covers seven braced values: the device fields,
 * the app key, the MD5 of the method and the nounce, with no user proof. The URL goes to PF_DOMAIN
 * rather than the login domain, followed by the packed fields and the package name.
 */
package com.ixnovio.platform.prelogin;

import com.ixnovio.platform.ads.helper.KNAdsConstants;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * The pre-login request: the game's announcement and update notice.
 */
public class PreLoginModel extends BaseRequestModel {
	private String packageName;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	private void calcSig() {
		StringBuilder sigBaseStringBuilder = new StringBuilder();
		sigBaseStringBuilder.append("{").append(getImsi()).append("}");
		sigBaseStringBuilder.append("{").append(getImei()).append("}");
		sigBaseStringBuilder.append("{").append(getMac()).append("}");
		sigBaseStringBuilder.append("{").append(getAppid()).append("}");
		sigBaseStringBuilder.append("{").append(VariableManager.getInstance().getAppKey()).append("}");
		sigBaseStringBuilder.append("{").append(SigHelper.MD5(KNAdsConstants.PRE_LOG_METHOD.getBytes())).append("}");
		sigBaseStringBuilder.append("{").append(getNounce()).append("}");

		setSig(SigHelper.MD5(sigBaseStringBuilder.toString().getBytes()));
	}

	public String toUrl() {
		// Signing first puts the sig into pack(); the package name comes after it and is outside
		// the signature.
		calcSig();
		StringBuilder builder = new StringBuilder();
		builder.append(Constants.PF_DOMAIN).append(KNAdsConstants.PRE_LG_PATH).append(KNAdsConstants.PRE_LOG_METHOD);
		builder.append(pack());
		// Appended as given, without Uri.encode; if it was never set, it reads "null".
		builder.append("/pkg/").append(packageName);
		return builder.toString();
	}
}
