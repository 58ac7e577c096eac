/*
 * Uses the sign-up path with the phone method; the number is both the signature proof and the
 * phone parameter.
 */
package com.ixnovio.platform.login.model;

import com.ixnovio.platform.ads.helper.KNAdsConstants;

/**
 * Phone sign-up, first step: a code is sent to the number.
 */
public class PhoneSignUpModel extends LoginRequestModel {

	public PhoneSignUpModel() {
		super(KNAdsConstants.SIGN_UP_PATH, KNAdsConstants.PHONE_SIGN_UP_METHOD, null);
	}

	public void setPhone(String phone) {
		setProof(phone);
		put("phone", phone);
	}
}
