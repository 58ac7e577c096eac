/*
 * Same sign-up path with the verify method. The phone signs the request, the phone and code go on
 * the URL, and the password goes only into the JSON body.
 */
package com.ixnovio.platform.login.model;

import com.ixnovio.platform.ads.helper.KNAdsConstants;

/**
 * Phone sign-up, second step: the code and a password make the account.
 */
public class PhoneVerifyModel extends LoginRequestModel {

	public PhoneVerifyModel() {
		super(KNAdsConstants.SIGN_UP_PATH, KNAdsConstants.PHONE_VERIFY_METHOD, null);
	}

	public void setPhone(String phone) {
		setProof(phone);
		put("phone", phone);
	}

	public void setPassword(String password) {
		putBody("password", password);
	}

	public void setVerifyCode(String verifyCode) {
		put("code", verifyCode);
	}
}
