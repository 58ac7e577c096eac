/*
 * Builds the signed URL that applies a billing transaction for one BillingItem. toUrl runs toPath,
 * which stores a signature from calcSig and then writes the uid and item fields after the pack()
 * prefix. The item must be set before toUrl, or toPath fails on null.
 */
package com.ixnovio.platform.api.requestmodel;

import android.net.Uri;

import com.ixnovio.platform.api.transaction.BillingItem;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class ApplyTransactionModel extends BaseRequestModel{
	private String uid;
	private String sessionId;
	private BillingItem item;
	
	public String getSessionId() {
		return sessionId;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public BillingItem getItem() {
		return item;
	}

	public void setItem(BillingItem item) {
		this.item = item;
	}

	/**
	 * This signature covers only app id, app key, MD5 of the method word, nonce and session id,
	 * each in braces, with no device ids or token.
	 */
	private void calcSig() {
		String keyStr = "{" + getAppid() + "}{"
				+ VariableManager.getInstance().getAppKey() + "}{"
				+ SigHelper.MD5("apply_transaction".getBytes()) + "}{"
				+ getNounce() + "}{"
				+ getSessionId() + "}";
		setSig(SigHelper.MD5(keyStr.getBytes()));
	}

	private String toPath() {
		calcSig();
		final StringBuilder sb = new StringBuilder();
		sb.append("/uid/").append(getUid())
				.append("/quantity/").append(item.getQuantity())
				.append("/3rd_bill_id/").append(item.getThirdBillingId())
				.append("/productid/").append(Uri.encode(item.getProductId()))
				.append("/productname/").append(Uri.encode(item.getProductName()))
				.append("/description/").append(Uri.encode(item.getDescription()))
				.append("/unitprice/").append(item.getUnitPrice());
		sb.insert(0, pack());
		return sb.toString();
	}

	public String toUrl() {
		return Constants.OPEN_PF_DOMAIN + "/billing/" + "apply_transaction" +
				toPath();
	}
}
