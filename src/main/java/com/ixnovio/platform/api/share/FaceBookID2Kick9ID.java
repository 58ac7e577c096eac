/*
 * Turns a list of Facebook ids into platform ids for the current user in one asynchronous call.
 * getK9IdsFromFacebookIds builds a FaceBookID2Kick9IDModel from the stored uid and token, packs
 * the ids into a Base64 JSON body, shows a blocking progress dialog on the UI thread and queues a
 * MultipartRequest. The Volley callbacks close the dialog and report to the listener.
 */
package com.ixnovio.platform.api.share;

import android.app.Activity;
import android.net.Uri;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.requestmodel.FaceBookID2Kick9IDModel;
import com.ixnovio.platform.helper.Base64;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceBookID2Kick9ID {
	public static final String TAG = "FaceBookID2Kick9ID";
	/**
	 * This field is shared by every call. Each new show replaces it, and both callbacks dismiss
	 * whatever instance is stored here.
	 */
	private static CustomProgressDialog loadingDialog;

	public static void getK9IdsFromFacebookIds(
			ArrayList<String> fbIdList, final Share.FindKick9IDsFromFaceBookIDsListener listener) {
		KLog.d(TAG, fbIdList.toString());

		final FaceBookID2Kick9IDModel model = new FaceBookID2Kick9IDModel();
		model.setBasicParams();
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				loadingDialog.dismiss();
				listener.onComplete(response.toString());
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Every Volley failure maps to code -3, with a localized bad-response message
				// looked up through the root activity.
				final com.ixnovio.platform.api.Error platformError = new com.ixnovio.platform.api.Error();
				platformError.setCode(-3);
				platformError.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.
						getInstance().getRootActivity(),
						"k9_openapi_bad_response"));
				listener.onError(platformError);
			}
		};
		final String uid = VariableManager.getInstance().getUserId();
		final String token = VariableManager.getInstance().getToken();
		model.setUid(uid);
		model.setToken(token);
		model.setType(3);

		// Each toUrl call recomputes the signature, so the logged URL and the one sent later are
		// built separately.
		KLog.d(TAG, model.toUrl());

		// For ids a and b the body starts as the JSON text ["a","b"], is Base64-encoded and is
		// then passed through Uri.encode. An empty list sends the encoding of [].
		JSONArray jsonArray = new JSONArray();
		try {
			for(int i = 0; i < fbIdList.size(); i++) {
				jsonArray.put(fbIdList.get(i));
			}
		} catch(Exception e) {}
		byte[] buf = Base64.encode(jsonArray.toString().trim().getBytes(), 0);
		String urlString = Uri.encode(new String(buf), "UTF-8");
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		// The dialog is built on the UI thread, and show is wrapped so that a window failure does
		// not stop the request. The root activity must be non-null here.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog = new CustomProgressDialog(activity);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
				try {
					loadingDialog.show();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("content", urlString);

		MultipartRequest request = new MultipartRequest(model.toUrl(),
				responseListener, errorListener, null, param);

		// Creates and starts a new queue on every call.
		RequestQueue mQueue = Volley.getInstance()
				.newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}
}
