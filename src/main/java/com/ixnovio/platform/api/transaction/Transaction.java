/*
 * Runs a two-step purchase against the server. purchaseItem refreshes the session first if the
 * last session request failed, then _purchaseItem sends an apply request; a returned bill_id leads
 * to a confirmation dialog, and accepting it sends the confirm request in comfirmTransaction. Both
 * steps read the server's "error" field the same way: 0 is success, 1–19 shows the message and
 * logs out on dismiss, and other codes go to the listener. Locally built errors use -2 for a
 * malformed reply, -3 for a failed request and -4 for a failed session refresh. The listener and
 * the first progress dialog are kept in static fields shared by all these methods.
 */
package com.ixnovio.platform.api.transaction;

import android.app.Activity;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.api.requestmodel.ApplyTransactionModel;
import com.ixnovio.platform.api.requestmodel.ComfirmTransactionModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 计费
 */
public class Transaction {
	private static final String TAG = "Transaction";


	/**
	 * Assigned inside a UI-thread runnable in _purchaseItem and dismissed from that method's
	 * response handlers.
	 */
	static CustomProgressDialog loadingDialog;

	/**
	 * Starts a purchase, refreshing the session first if the last session request failed.
	 * @param item the item to buy
	 * @param listener_ receives the transaction result
	 */
	public static void purchaseItem(final BillingItem item, final ApplyTransacationListener listener_) {
		// _purchaseItem reads the session id from VariableManager, so the refresh must finish
		// before it runs.
		if(!LoginController.getInstance().isSessionRequestFailed()) {
			_purchaseItem(item, listener_);
		} else {
			LoginController.getInstance().updateSessionId(new  LoginController.UpdateSessionIdListener() {

				@Override
				public void onComplete() {
					_purchaseItem(item, listener_);
				}

				@Override
				public void onError() {
					Error error = new Error();
					error.setCode(-4);
					error.setMessage(
							KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(),"k9_openapi_session_udpate_failed"));
					listener_.onError(error);
				}
			});
		}
	}
	
	/**
	 * Holds the listener from the most recent _purchaseItem call. The dialog and request callbacks
	 * read it at the time they fire, so starting a new purchase redirects any pending callbacks to
	 * the new listener.
	 */
	static ApplyTransacationListener listener;
	
	private static void _purchaseItem(final BillingItem item, ApplyTransacationListener listener_) {
		
		// Stored statically because continueTransaction, cancelTransactionByInsuffientBalance and
		// comfirmTransaction take no listener parameter.
		listener = listener_;
		
		ApplyTransactionModel model = new ApplyTransactionModel();
		// Basic params, item, uid and session id all travel in the URL built by toUrl; the params
		// map passed to the request stays empty.
		model.setBasicParams();
		model.setItem(item);
		String uid = VariableManager.getInstance().getUserId();
		String sid = VariableManager.getInstance().getSessionId();
		model.setUid(uid);
		model.setSessionId(sid);

		KLog.d(TAG, model.toUrl());
		
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		

		// Posted to the UI thread because Android dialogs must be created and shown there; a
		// failure to show is only logged.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				loadingDialog = new CustomProgressDialog(activity);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
				try {
					loadingDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// The error path dismisses through the UI thread, while onResponse dismisses the
				// dialog directly.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							loadingDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				error.printStackTrace();
				Error e = new Error();
				e.setCode(-3);
				e.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(),"k9_openapi_bad_response"));
				listener.onError(e);
			}
		};
		
		Map<String, String> params = new HashMap<String, String>();
		
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				KLog.d(TAG, response.toString());
				// A reply without an "error" field is reported as -2 with the unknown-response
				// message.
				if(response.has("error")) {
					int errorCode = response.optInt("error");
					// error == 0: success
					if(errorCode > 0 && errorCode < 20) {
						String msg = response.optString("msg");	
						CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
							@Override
							public void callback() {
								LoginController.getInstance().logout(activity, null);
							}
						}, false);
					}	else if(errorCode == 0) {
						if(response.has("bill_id")) {
							String transactionId = response.optString("bill_id");
							continueTransaction(transactionId, item);
						} else {
							Error e = new Error();
							e.setCode(-2);
							e.setMessage(response.optString("msg"));																			
							listener.onError(e);						
						}
					} else if(errorCode == 152) {
						// Code 152 is not forwarded as an error; the user chooses between
						// recharging and cancelling instead.
						cancelTransactionByInsuffientBalance();
					} else {
						// Negative codes, and codes of 20 or more other than 152, are passed on
						// unchanged together with the server msg.
						Error e = new Error();
						e.setCode(response.optInt("error"));
						e.setMessage(response.optString("msg"));
						listener.onError(e);
					}
				} else {
					Error e = new Error();
					e.setCode(-2);
					e.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), 
							"k9_openapi_unknown_response"));
					listener.onError(e);
				}
			}
			
		}, errorListener);
		
		// A new queue is built for each request from the application context; start begins
		// dispatching the added request.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}
	
	/**
	 * OK opens the recharge center and notifies no listener; Cancel reports onCancel.
	 */
	static void cancelTransactionByInsuffientBalance() {
		String button1 = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_transaction_ok");
		String button2 = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_transaction_cancel");
		
		String message = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_transaction_insuffient_money");
		CommonDialog dialog = new CommonDialog(KNPlatform.getInstance().getRootActivity(), button1, 
				button2, message, true) {
			
			@Override
			public void onSecond() {
				listener.onCancel();
			}
			
			@Override
			public void onFirst() {
				Dashboard.launchRechargeCenter();
			}
		};
		dialog.show();
	}
	
	static void continueTransaction(final String transactionId, final BillingItem info) {
		String button1 = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_transaction_ok");
		String button2 = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_transaction_cancel");

		String txtbegin = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_transaction_comfirm_buy");
		String txtcenter = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_transaction_comfirm_price");
		String txtend = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_transaction_coin_unit");
		// Price shown to the user, e.g. quantity 3 at unit price 10.0 gives 30.0. Because amount
		// is a double, the message shows "30.0", joined as begin + quantity + " " + name + center
		// + amount + end.
		double amount = info.getQuantity() * info.getUnitPrice();
		CommonDialog dialog = new CommonDialog(KNPlatform.getInstance().getRootActivity(), button1, 
				button2, txtbegin + info.getQuantity() + " " + info.getProductName() + txtcenter + amount + txtend, true) {
			
			@Override
			public void onSecond() {
				listener.onCancel();
			}
			
			@Override
			public void onFirst() {
				// Cancel reports onCancel and nothing here sends the bill id anywhere else; only
				// OK passes it on to the confirm request.
				comfirmTransaction(transactionId);
			}
		};
		dialog.show();
	}



	/**
	 * 第一次请求交易的返回，取得交易单号后再次确定交易
	 * @param transactionId
	 */
	private static void comfirmTransaction(final String transactionId) {
		ComfirmTransactionModel model = new ComfirmTransactionModel();
		model.setBasicParams();
		String uid = VariableManager.getInstance().getUserId();
		String sid = VariableManager.getInstance().getSessionId();
		model.setUid(uid);
		model.setSessionId(sid);
		model.setTransactionId(transactionId);
		
		KLog.d(TAG, model.toUrl());
		
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		
		// This local dialog shadows the static field and is shown on the calling thread without
		// runOnUiThread.
		final CustomProgressDialog loadingDialog = new CustomProgressDialog(activity);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		try {
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				error.printStackTrace();
				Error e = new Error();
				e.setCode(-3);
				e.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(),"k9_openapi_bad_response"));
				listener.onError(e);
			}
		};
		
		Map<String, String> params = new HashMap<String, String>();
		
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				KLog.d(TAG, response.toString());
				if(response.has("error")) {
					int errorCode = response.optInt("error");
					// error == 0: success
					if(errorCode > 0 && errorCode < 20) {
						String msg = response.optString("msg");	
						CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
							@Override
							public void callback() {
								LoginController.getInstance().logout(activity, null);	
							}
						}, false);
					} else if(errorCode == 0) {
						if(response.has("bill_id")) {
							// The listener gets the bill id from the apply step; the confirm reply
							// only has to contain a bill_id key.
							listener.onComplete(transactionId);
						} else {
							Error e = new Error();
							e.setCode(-2);
							e.setMessage(response.optString("msg"));																			
							listener.onError(e);						
						}
					} else {
						Error e = new Error();
						e.setCode(response.optInt("error"));
						e.setMessage(response.optString("msg"));
						listener.onError(e);
					}
				} else {
					Error e = new Error();
					e.setCode(-2);
					e.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), 
							"k9_openapi_unknown_response"));
					listener.onError(e);
				}
			}
			
		}, errorListener);
		
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}
	
	/**
	 * Error codes are either negative local codes or the server's own codes; onCancel comes from
	 * the Cancel button of either dialog.
	 */
	public interface ApplyTransacationListener {
		public void onError(Error error);
		public void onComplete(String transactionId);
		public void onCancel();
	}
}
