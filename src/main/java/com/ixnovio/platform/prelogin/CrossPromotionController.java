/*
 * Singleton that fetches the cross-promotion list, shows a non-cancelable loading dialog while the
 * request runs, and then either shows the promotions, moves on to the pre-login announcement, or
 * reports a retry. In the synchronous mode every outcome is sent as a message to the login
 * activity's handler. In asynchronous mode it shows CrossPromotionDialog itself or calls
 * PreLoginController directly, and errors are not reported. Automatic display is rationed by a
 * counter in preferences compared with the server's count, and by a per-image date check; manual
 * requests bypass both.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.KNPlatformLoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交叉推广接口
 *
 */
public class CrossPromotionController {
	
	private static final String TAG = "CrossPromotionController";
	
	private Activity activity;
	
	private CustomProgressDialog loadingDialog;
	
	/**
	 * Kept between calls and reused while its owner activity is unchanged.
	 */
	public CrossPromotionDialog crossPromotionDialog;
	
	private static CrossPromotionController instance;
	
	private CrossPromotionModel model;

	/**
	 * Replaced only by a non-null handler on a synchronous call; asynchronous calls keep whatever
	 * earlier call stored.
	 */
	private Handler handler;
	
	private Object list;
	
	private CrossPromotionController(){
		
	}
	
	/**
	 * 获取单例模式
	 * 
	 * @return CrossPromotionController
	 */
	public static synchronized CrossPromotionController getInstance() {

		// The method is synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			instance = new CrossPromotionController();
		}
		return instance;
	}
	
	/** 获取交叉推广 */
	public void getCrossPromotionAnnounce(final Activity context,final Handler handler, final boolean isAsyncLogin, final boolean bManual) {
		KLog.d(TAG, "getCrossPromotionAnnounce");
		this.activity = context;
		if(handler!=null&&!isAsyncLogin){
			this.handler = handler;
		}
		model = new CrossPromotionModel();
		model.setBasicParams();
		model.setManual(bManual);//设置手动 cp直接弹出
		model.setPackageName(KNPlatform.getInstance().getPackageName());
		String requestURL = model.toUrl();
		KLog.d(TAG,requestURL);
		
		// runOnUiThread makes the dialog work run on the main thread whichever thread calls this
		// method.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				loadingDialog = new CustomProgressDialog(activity);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
			}
		});
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the synchronous flow reports errors; both flows dismiss the loading dialog.
				if(!isAsyncLogin){
					handler.sendEmptyMessage(KNPlatformLoginActivity.HIDE_PROGRESS_DIALOG);
					KLog.w(TAG, error.toString());
					// A 401 status leads to the timed-retry message; no response or any other
					// status leads to the ordinary retry.
					if (error.networkResponse == null) {
						dispatcheCrossPromotionError();
					} else if (error.networkResponse.statusCode == 401) {
						dispatcheCrossPromotionError(error.networkResponse.statusCode);
					} else {
						dispatcheCrossPromotionError();
					}
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						loadingDialog.dismiss();
					}
				});
			}
		};
		
		Map<String, String> params = new HashMap<String, String>();

		CustomVolleyRequest announceRequest = new CustomVolleyRequest(
				requestURL, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						KLog.d(TAG, response.toString());
						if(!isAsyncLogin){
							handler.sendEmptyMessage(KNPlatformLoginActivity.HIDE_PROGRESS_DIALOG);
						}
						parseCrossPromotionResponse(response, isAsyncLogin, bManual);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								loadingDialog.dismiss();
							}
						});
						
					}
				}, errorListener);
		// A queue is built for each call from the root activity's application context, and start()
		// begins dispatching the request.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(announceRequest);
		mQueue.start();
		if(handler != null){
			// The handler's own progress indicator is requested here, and the response listeners
			// send HIDE_PROGRESS_DIALOG on a synchronous call.
			handler.sendEmptyMessage(KNPlatformLoginActivity.SHOW_PROGRESS_DIALOG);
		}
	}
	
	/** 解析响应体 */
	private void parseCrossPromotionResponse(JSONObject response, final boolean isAsyncLogin, final boolean bManual){
		// As in the error listener, an asynchronous call has no handler to show an error on.
		if(!response.has("list")){
			if(!isAsyncLogin){
				dispatcheCrossPromotionError();
			}
		} else {
			try {
				// The server's threshold, 0 when absent.
				int count = response.optInt("count", 0);
				
				int spcount = PreferenceUtils.loadInt(activity, "cpcount", 0);
				
				if(!bManual){
					KLog.d(TAG, "count=" + count + ",spcount="+spcount);
					// Each automatic call increments and saves the counter, and this method never
					// resets it. With count 2, the first two calls see 1 and 2 and skip, and the
					// third sees 3 and shows the promotions.
					spcount++;
					
					PreferenceUtils.saveInt(activity, "cpcount", spcount);
				}
				
				if(bManual || spcount > count){
					list = response.get("list");
					
					ArrayList<String> proList = new ArrayList<String>();
					
					if(list != null){
						JSONArray arr = (JSONArray) list;
						int len = arr.length();
						for(int i = 0 ; i < len; i++){
							JSONObject item = arr.optJSONObject(i);
							String image = item.optString("image");
							String today = AppHelper.formatDate();
							// Entries whose image key in preferences holds today's date from
							// AppHelper.formatDate are skipped unless the request is manual.
							if(bManual || !(today.equals(PreferenceUtils.loadString(activity, image, "")))){
								JSONObject json = new JSONObject();
								json.put("title", item.optString("title"));
								json.put("image", image);
								json.put("type", item.optInt("type"));
								json.put("url", item.optString("url"));
								// Each entry is stored as a JSON string with four fields so the
								// list can travel in a Bundle.
								proList.add(json.toString());
							}
						}
					}
					Bundle bundle = new Bundle();
					if(!isAsyncLogin){
						// An empty result moves straight to the pre-login request; otherwise the
						// list goes out under "cp" with SHOW_CROSS_PROMOTION.
						if(proList.size() == 0){
							handler.sendEmptyMessage(KNPlatformLoginActivity.DO_PRELOGIN_REUEST);
						} else {
							bundle.putStringArrayList("cp", proList);
							Message msg = handler.obtainMessage();
							msg.what = KNPlatformLoginActivity.SHOW_CROSS_PROMOTION;
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					} else {
						// A manual asynchronous request with nothing to show does nothing further.
						if(!bManual && proList.size() == 0){
							PreLoginController.getInstance().getPreLoginAnnounce(KNPlatform.getInstance().getRootActivity(),null,true);
						} else if(proList.size() != 0){
							if(crossPromotionDialog == null || crossPromotionDialog.getOwnerActivity() != activity){
								crossPromotionDialog = new CrossPromotionDialog(activity, handler);
								crossPromotionDialog.setOwnerActivity(activity);
							}
							// show() must come first. It runs onCreate on first display, and
							// onCreate builds the container and the sizes that
							// showCrossPromotionView relies on. The dialog is reused while its
							// activity is the same.
							crossPromotionDialog.show();
							crossPromotionDialog.showCrossPromotionView(proList,isAsyncLogin, bManual);
						}
					}
				} else {
					// The counter has not yet passed the threshold, so promotions are skipped for
					// this call.
					if(!isAsyncLogin){
						handler.sendEmptyMessage(KNPlatformLoginActivity.DO_PRELOGIN_REUEST);
					} else {
						PreLoginController.getInstance().getPreLoginAnnounce(KNPlatform.getInstance().getRootActivity(),null,true);
					}
				}
			} catch (JSONException e) {
				if(!isAsyncLogin){
					dispatcheCrossPromotionError();
				}
				e.printStackTrace();
			}
		
		}
	}
	private void dispatcheCrossPromotionError() {
		Message msg = handler.obtainMessage(KNPlatformLoginActivity.SHOW_RETRY);
		// Both error messages carry arg1 = 1; the status code only selects this overload and is
		// not put in the message.
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}
	
	private void dispatcheCrossPromotionError(int status_code) {
		Message msg = handler.obtainMessage(KNPlatformLoginActivity.SHOW_TIME_RETRY);
		msg.arg1 = 1;
		handler.sendMessage(msg);
	}
}
