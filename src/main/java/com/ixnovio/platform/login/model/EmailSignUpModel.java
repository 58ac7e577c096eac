/*
 * Fixes the sign-up path and the email method. setEmail makes the email both the signature proof
 * and a URL parameter, while the password goes only into the JSON body.
 */
package com.ixnovio.platform.login.model;

import com.ixnovio.platform.ads.helper.KNAdsConstants;

/**
 * Email sign-up: the email and a password make the account.
 */
public class EmailSignUpModel extends LoginRequestModel {

	public EmailSignUpModel() {
		super(KNAdsConstants.SIGN_UP_PATH, KNAdsConstants.EMAIL_SIGN_UP_METHOD, null);
	}

	public void setEmail(String email) {
		setProof(email);
		put("email", email);
	}

	public void setPassword(String password) {
		putBody("password", password);
	}
}
